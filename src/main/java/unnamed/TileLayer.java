package unnamed;

import javax.microedition.lcdui.game.TiledLayer;

/**
 * A tiled layer over a cached image.
 */
public final class TileLayer extends TiledLayer {

    public TileLayer(int cols, int rows, String path, int tileWidth, int tileHeight) {
        super(cols, rows, ImageCache.getInstance().getImage(path), tileWidth, tileHeight);
    }
}
