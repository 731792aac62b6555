/*
 * Plain stand-in for the game framework com.jarbull.efw.manager, which no registry serves: only
 * the members that the game calls.
 */
package com.jarbull.efw.manager;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.GameState;

/**
 * The game's canvas: paints through a(Graphics) and ticks a_2() at their own periods, and hands
 * each key press to b(int) as a framework key code.
 */
public abstract class t extends GameCanvas {

    private int paintPeriod = 50;
    private int tickPeriod = 50;
    private Timer timer;

    protected t() {
        super(false);
    }

    /** Period of the painting call, in ms. */
    public void c(int ms) {
        paintPeriod = ms;
    }

    /** Period of the tick a_2(), in ms. */
    public void d(int ms) {
        tickPeriod = ms;
    }

    /** The key states: 2 up, 4 left, 32 right, 64 down, 256 fire. */
    public int a() {
        return getKeyStates();
    }

    /** Sets the mode: 0 the level list, 1 playing. */
    public void a(int mode) {
        GameState.getInstance().setMode(mode);
    }

    public abstract void a(Graphics g);

    public abstract void a_2();

    /** Up 221, key 2 202; down 222, key 8 208; fire 225, key 5 205; left soft key -203. */
    public abstract void b(int key);

    public void paint(Graphics g) {
        a(g);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -6) {
            b(-203);
        } else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            b(200 + keyCode - KEY_NUM0);
        } else if (getGameAction(keyCode) == UP) {
            b(221);
        } else if (getGameAction(keyCode) == DOWN) {
            b(222);
        } else if (getGameAction(keyCode) == FIRE) {
            b(225);
        }
    }

    void run() {
        timer = new Timer();
        // Both calls share one thread, so a tick never runs while a frame is painted.
        timer.schedule(new TimerTask() {
            public void run() {
                repaint();
                serviceRepaints();
            }
        }, 0, paintPeriod);
        timer.schedule(new TimerTask() {
            public void run() {
                a_2();
            }
        }, 0, tickPeriod);
    }

    void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
