/*
 * An AnimatedSprite that also carries an int goal type, set by LevelScreen: 0 for ship goals, 1
 * for bomb goals.
 */
package BelveBex;

import unnamed.AnimatedSprite;

public final class PlotAnimation extends AnimatedSprite {

    private int type;

    public PlotAnimation(String path, int w, int h) {
        super(path, w, h);
    }

    public final void setType(int val) {
        type = val;
    }

    public final int getType() {
        return type;
    }
}
