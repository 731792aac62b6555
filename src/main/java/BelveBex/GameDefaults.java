package BelveBex;

import unnamed.GameState;

/**
 * Fixed layout values read by GameCanvas when it loads a level.
 */
public final class GameDefaults {

    public GameDefaults() {
        // position of the level number on the panel
        GameState.digitsX = 40;
        GameState.digitsY = 150;
    }
}
