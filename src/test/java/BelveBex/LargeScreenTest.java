/*
 * Runs every JobsTest test on MicroEmulator's default device, with no screen arguments, and
 * expects LevelScreen with its own field names.
 */
package BelveBex;

/** The jobs on the 176x220 screen, LevelScreen. */
public class LargeScreenTest extends JobsTest {

    String[] device() {
        return new String[0];
    }

    String[] names() {
        return new String[]{"bombSprite", "currentLevel", "levelWon", "timerBar", "plots", "explosionActive", "bombStartY"};
    }

    Class<?> screen() {
        return LevelScreen.class;
    }
}
