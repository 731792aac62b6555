package unnamed;

/**
 * Cell helpers for tiled layers.
 */
public final class LayerUtil {

    /** Shows the digits from the first cell on, digit d as tile d + 1; the other cells are blank. */
    public static void setDigits(TileLayer layer, int[] digits) {
        for (int i = 0; i < layer.getColumns(); i++) {
            layer.setCell(i, 0, i < digits.length ? digits[i] + 1 : 0);
        }
    }

    /** The {x, y} of the cell's top-left corner. */
    public static int[] cellToPixel(int row, int col, int tileWidth, int tileHeight) {
        return new int[]{col * tileWidth, row * tileHeight};
    }
}
