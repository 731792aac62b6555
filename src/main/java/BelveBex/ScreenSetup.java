package BelveBex;

import unnamed.GameGlobals;

/**
 * Sets the HUD digit position that LevelScreen.loadLevel reads.
 */
public final class ScreenSetup {

    public ScreenSetup() {
        GameGlobals.digitsX = 60;
        GameGlobals.digitsY = 209;
    }
}
