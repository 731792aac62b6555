package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in MIDP's own fonts. A font handle is a MIDP font face; the phone has no named fonts,
 * so every name gives the system face.
 */
public final class TextRenderer {

    private static final TextRenderer instance = new TextRenderer();
    private int color;
    private int face = Font.FACE_SYSTEM;

    public static TextRenderer getInstance() {
        return instance;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getFont(String name) {
        return Font.FACE_SYSTEM;
    }

    public void setFont(int font) {
        face = font;
    }

    /** Draws the text with its top-left corner at x, y. */
    public void drawString(Graphics g, String text, int x, int y) {
        g.setColor(color);
        g.setFont(Font.getFont(face, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
