package BelveBex;

import com.jarbull.efw.manager.EMidlet;
import com.jarbull.efw.manager.ag;
import com.jarbull.efw.manager.t;

import unnamed.GameState;
import unnamed.ScreenSize;

/**
 * unlockedLevels holds the number of unlocked levels: the level menu only allows indices 0 to
 * unlockedLevels - 1.
 */
public class PMMidlet extends EMidlet {

    int unlockedLevels = 1;
    private t gameCanvas;

    public PMMidlet() {}

    public void start() {
        ag set = getSettings();

        String level = set.a("lastlevel");
        try {
            // A missing or non-numeric "lastlevel" value leaves unlockedLevels at 1, so only the
            // first level is selectable.
            unlockedLevels = Integer.parseInt(level);
        } catch (Exception e) {
        }


        // the level screen that fits the screen: LevelScreen from 176x220 on, GameCanvas below
        if (ScreenSize.getInstance().isLarge()) {
            gameCanvas = new LevelScreen();
        } else {
            gameCanvas = new GameCanvas();
        }
        gameCanvas.d(50);
        gameCanvas.c(50);
        setUserCanvas(gameCanvas);
    }

    public void pause() {
        GameState.paused = true;
    }

    public void resume() {
        GameState.paused = false;
    }

    public void destroy() {

    }
}
