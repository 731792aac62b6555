package unnamed;

/**
 * Turns level data and numbers into the forms the layers take.
 */
public final class DataUtil {

    /** A new grid of rows of cells, so a level's grid can be changed without changing its data. */
    public static int[][] toGrid(int[][] levelData) {
        int[][] grid = new int[levelData.length][];
        for (int i = 0; i < levelData.length; i++) {
            grid[i] = levelData[i].clone();
        }
        return grid;
    }

    /** The decimal digits of a number that is 0 or more, first digit first. */
    public static int[] toDigits(int number) {
        String text = Integer.toString(number);
        int[] digits = new int[text.length()];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = text.charAt(i) - '0';
        }
        return digits;
    }
}
