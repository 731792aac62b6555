/*
 * Plain stand-in for the game framework com.jarbull.efw.manager, which no registry serves: only
 * the members that the game calls.
 */
package com.jarbull.efw.manager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base: hands the phone's start, pause and end to start(), pause(), resume() and
 * destroy(), and shows the game's canvas.
 */
public abstract class EMidlet extends MIDlet {

    private static EMidlet instance;
    private ag settings;
    private t userCanvas;
    private boolean started;

    protected EMidlet() {
        instance = this;
    }

    public static EMidlet getInstance() {
        return instance;
    }

    public ag getSettings() {
        if (settings == null) {
            settings = new ag();
        }
        return settings;
    }

    /**
     * Shows the canvas full screen at mode 0 and runs its timed calls, stopping the canvas it
     * replaces.
     */
    public void setUserCanvas(t canvas) {
        if (userCanvas != null) {
            userCanvas.stop();
        }
        userCanvas = canvas;
        canvas.a(0);
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.run();
    }

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    protected void startApp() {
        if (started) {
            resume();
        } else {
            started = true;
            start();
        }
    }

    protected void pauseApp() {
        pause();
    }

    protected void destroyApp(boolean unconditional) {
        destroy();
    }
}
