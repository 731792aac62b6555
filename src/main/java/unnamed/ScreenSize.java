package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The size of the device's full screen.
 */
public final class ScreenSize {

    private static ScreenSize instance;
    private final int width;
    private final int height;

    private ScreenSize() {
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        canvas.setFullScreenMode(true);
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    public static ScreenSize getInstance() {
        if (instance == null) {
            instance = new ScreenSize();
        }
        return instance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** True from 176x220 on: the screen that takes the 176x220 version and its art. */
    public boolean isLarge() {
        return width >= 176 && height >= 220;
    }
}
