package BelveBex;

import com.jarbull.efw.manager.EMidlet;
import com.jarbull.efw.manager.t;

import java.util.TimerTask;

/**
 * Runs once the end screen has shown for its time: brings the level list back through the
 * MIDlet's start().
 */
public final class EndGameTask extends TimerTask {

    public EndGameTask(t canvas) {
    }

    public void run() {
        cancel();
        EMidlet.getInstance().start();
    }
}
