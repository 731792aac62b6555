package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite cut from a cached strip image into frames of the given size.
 */
public class AnimatedSprite extends Sprite {

    public AnimatedSprite(String path, int frameWidth, int frameHeight) {
        super(squareFrames(ImageCache.getInstance().getImage(path), frameWidth, frameHeight), frameWidth, frameHeight);
    }

    /**
     * The frames of the strip laid out in as many rows as columns. MicroEmulator's pixel-level
     * collision finds a frame's column by the row count, so in a strip any frame past the first
     * lies outside the image; in a square both counts agree.
     */
    private static Image squareFrames(Image strip, int frameWidth, int frameHeight) {
        int frames = strip.getWidth() / frameWidth;
        int side = 1;
        while (side * side < frames) {
            side++;
        }
        int[] frame = new int[frameWidth * frameHeight];
        int[] square = new int[side * frameWidth * side * frameHeight];
        for (int f = 0; f < frames; f++) {
            strip.getRGB(frame, 0, frameWidth, f * frameWidth, 0, frameWidth, frameHeight);
            for (int y = 0; y < frameHeight; y++) {
                System.arraycopy(frame, y * frameWidth, square,
                        ((f / side) * frameHeight + y) * side * frameWidth + (f % side) * frameWidth, frameWidth);
            }
        }
        return Image.createRGBImage(square, side * frameWidth, side * frameHeight, true);
    }
}
