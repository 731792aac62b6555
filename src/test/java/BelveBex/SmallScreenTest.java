/*
 * Runs every JobsTest test on a resizable 128 by 160 device and expects GameCanvas, whose fields
 * for the same roles carry other names.
 */
package BelveBex;

/** The jobs on the 128x160 screen, GameCanvas. */
public class SmallScreenTest extends JobsTest {

    String[] device() {
        return new String[]{"--resizableDevice", "128", "160"};
    }

    String[] names() {
        return new String[]{"ballSprite", "level", "levelComplete", "timeCounter", "plotSprites", "exploding", "ballStartY"};
    }

    Class<?> screen() {
        return GameCanvas.class;
    }
}
