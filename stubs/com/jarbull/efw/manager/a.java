/*
 * Plain stand-in for the game framework com.jarbull.efw.manager, which no registry serves: only
 * the members that the game calls.
 */
package com.jarbull.efw.manager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import unnamed.GameState;

/**
 * A framework command on a canvas: "SETCURRENTLEVEL" "next" moves the canvas to its next mode,
 * "OPENMENU" stops the canvas and shows the named screen, which leads back to the game through the
 * MIDlet's start().
 */
public class a implements CommandListener {

    private final t canvas;
    private final String command;
    private final String param;

    public a(t canvas, String command, String param) {
        this.canvas = canvas;
        this.command = command;
        this.param = param;
    }

    public void a() {
        if (command.equals("SETCURRENTLEVEL")) {
            canvas.a(GameState.getInstance().getMode() + 1);
        } else if (command.equals("OPENMENU")) {
            canvas.stop();
            Form screen = new Form(param);
            screen.addCommand(new Command("OK", Command.OK, 1));
            screen.setCommandListener(this);
            Display.getDisplay(EMidlet.getInstance()).setCurrent(screen);
        }
    }

    public void commandAction(Command c, Displayable d) {
        EMidlet.getInstance().start();
    }
}
