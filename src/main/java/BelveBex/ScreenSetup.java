/*
 * Its constructor sets the level-digit position in GameState to (60, 209).
 */
package BelveBex;

import unnamed.GameState;

public final class ScreenSetup {

    public ScreenSetup() {
        GameState.digitsX = 60;
        GameState.digitsY = 209;
    }
}
