package unnamed;

/**
 * State shared by the screens: the mode (0 the level list, 1 playing), the flags and score of the
 * level, the panel position of the level digits, and the score board.
 */
public final class GameState {

    public static boolean paused;
    public static boolean levelCleared;
    public static int score;
    public static int digitsX;
    public static int digitsY;

    private static final GameState instance = new GameState();
    private final ScoreBoard scoreBoard = new ScoreBoard();
    private int mode;

    public static GameState getInstance() {
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ScoreBoard getScoreBoard(int index) {
        return scoreBoard;
    }
}
