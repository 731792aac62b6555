package unnamed;

/**
 * Counts the time a level has used: every ticksPerUnit update() calls while not paused add step.
 * Its digit layer shows the time left on the panel, left of the level number.
 */
public final class TimeCounter {

    private final int ticksPerUnit;
    private final int step;
    private final int limit;
    private final TileLayer layer;
    private int ticks;
    private int time;
    private boolean paused;

    public TimeCounter(int ticksPerUnit, int step, int digitWidth, int digitHeight, int limit) {
        this.ticksPerUnit = ticksPerUnit;
        this.step = step;
        this.limit = limit;
        // the digit image of the screen's version, chosen as PMMidlet chooses the screen
        String digits = ScreenSize.getInstance().isLarge()
                ? "/pictures/cifri_176-220.png" : "/pictures/cifri128x160.png";
        layer = new TileLayer(4, 1, digits, digitWidth, digitHeight);
        layer.setPosition(GameState.digitsX - 4 * digitWidth, GameState.digitsY);
        show();
    }

    public void update() {
        if (paused || time < 0) {
            return;
        }
        ticks++;
        if (ticks == ticksPerUnit) {
            ticks = 0;
            time += step;
            // -1 tells that the time limit has passed
            if (time > limit) {
                time = -1;
            }
            show();
        }
    }

    /** The time used, or -1 once it passes the limit. */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
        show();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public TileLayer getLayer() {
        return layer;
    }

    private void show() {
        LayerUtil.setDigits(layer, DataUtil.toDigits(time < 0 ? 0 : limit - time));
    }
}
