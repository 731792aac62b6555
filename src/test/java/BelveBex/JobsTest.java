/*
 * Drives PMMidlet inside a headless MicroEmulator and checks each job of the game by pressing keys
 * on the emulated phone and reading the shown canvas's private fields through reflection. Before
 * each test, the emulator's home folder is emptied and the MIDlet is launched anew. A subclass
 * supplies the device arguments, the canvas class it expects and the names of that class's fields,
 * so the same tests cover both screen classes. The helpers wait by polling a condition rather than
 * sleeping for fixed times. listRows and listRowYs paint the list into a recording Graphics to
 * learn what it draws.
 */
package BelveBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jarbull.efw.manager.EMidlet;
import com.jarbull.efw.manager.af;
import com.jarbull.efw.manager.ag;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameState;
import unnamed.ImageCache;
import unnamed.SettingEntry;
import unnamed.TimeCounter;

/**
 * The jobs of the game, played as a player plays them: PMMidlet in MicroEmulator, keys pressed on
 * the phone. Each subclass runs them on one screen size, in a JVM of its own.
 */
public abstract class JobsTest {

    // key codes of MicroEmulator's default device
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;

    // indexes into names()
    static final int BALL = 0;
    static final int LEVEL = 1;
    static final int WON = 2;
    static final int CLOCK = 3;
    static final int GOALS = 4;
    static final int EXPLODING = 5;
    static final int BALL_START_Y = 6;

    /** The emulator's arguments that pick the screen. */
    abstract String[] device();

    /** The canvas's fields: ball, level, won, clock, goals, exploding, ball start y. */
    abstract String[] names();

    /**
     * The canvas class this device's screen is expected to get; field() looks names up in it, so
     * every entry of names() must be declared there.
     */
    abstract Class<?> screen();

    /**
     * Points user.home at target/home and deletes the emulator's .microemulator folder under it,
     * so nothing the emulator stored in an earlier test is there when the MIDlet launches.
     */
    @Before
    public void start() throws Exception {
        File home = new File("target/home");
        System.setProperty("user.home", home.getAbsolutePath());
        deleteAll(new File(home, ".microemulator"));
        launch();
    }

    /**
     * The level sixteen test swaps in an af whose a_3() gives 1, and statics live on between tests
     * in one JVM, so a plain af, giving 0, is put back after every test.
     */
    @After
    public void activationOff() throws Exception {
        setStatic(af.class, "instance", new af());
    }

    /**
     * Right after launch, the shown canvas must be this device's screen class in mode 0, the list,
     * with just level 1 unlocked.
     */
    @Test
    public void startShowsTheLevelListOfTheScreenThatFits() {
        assertEquals(screen(), canvas().getClass());
        assertEquals(0, GameState.getInstance().getMode());
        assertEquals(1, midlet().unlockedLevels);
    }

    /**
     * A lastlevel that is not a number must still leave exactly one level unlocked once a restart
     * has read the settings.
     */
    @Test
    public void lastLevelThatIsNotANumberUnlocksOneLevel() throws Exception {
        settings().a(new SettingEntry("lastlevel", "two"));
        restart();
        assertEquals(1, midlet().unlockedLevels);
    }

    /**
     * A row's text is the image name followed by every string drawn after it. As the following
     * tests bear out, 3.png marks the selection, 2.png another unlocked level and 1.png a locked
     * one. From level 4 on, the text ends in BUY rather than a score.
     */
    @Test
    public void listShowsSixteenLevelsWithBuyFromLevelFour() {
        midlet().unlockedLevels = 2;
        List<String> rows = listRows();
        assertEquals(16, rows.size());
        assertEquals("3.png Level 1 - 0", rows.get(0));
        assertEquals("2.png Level 2 - 0", rows.get(1));
        assertEquals("1.png Level 3 - 0", rows.get(2));
        assertEquals("1.png Level 4 - BUY", rows.get(3));
        assertEquals("1.png Level 16 - BUY", rows.get(15));
    }

    /**
     * Eight DOWN presses move the selection from level 1 to level 9, which is row index 8. The
     * list must then have scrolled so that row 0 lies above the top and row 8's y is within 7
     * pixels of half the canvas height.
     */
    @Test
    public void listScrollsToKeepTheSelectionNearTheMiddle() {
        midlet().unlockedLevels = 16;
        for (int i = 0; i < 8; i++) {
            press(DOWN);
        }
        waitFor(() -> {
            int[] y = listRowYs();
            return y[0] < 0 && Math.abs(y[8] - canvas().getHeight() / 2) <= 7;
        });
    }

    /**
     * With three levels unlocked, DOWN selects level 2. Then '8' followed by DOWN goes to 3 and
     * wraps to 1, UP wraps from 1 to 3, and '2' moves up to 2. So '8' and '2' act as DOWN and UP.
     */
    @Test
    public void selectionMovesAndWrapsWithinTheUnlockedLevels() {
        midlet().unlockedLevels = 3;
        press(DOWN);
        assertEquals("3.png Level 2 - 0", listRows().get(1));
        press('8');
        press(DOWN);
        assertEquals("3.png Level 1 - 0", listRows().get(0));
        press(UP);
        assertEquals("3.png Level 3 - 0", listRows().get(2));
        press('2');
        assertEquals("3.png Level 2 - 0", listRows().get(1));
    }

    /**
     * FIRE on the second row must switch the mode to 1 and load level 2, whose goal vector holds
     * two sprites.
     */
    @Test
    public void fireStartsTheSelectedLevel() {
        midlet().unlockedLevels = 2;
        press(DOWN);
        press(FIRE);
        waitFor(() -> GameState.getInstance().getMode() == 1);
        assertEquals(2, field(names()[LEVEL]));
        assertEquals(2, ((Vector<?>) field(names()[GOALS])).size());
    }

    /**
     * UP wraps the selection from level 1 to level 4, the first BUY row. The left soft key then
     * shows a screen titled activationscreen, and the mode stays at 0.
     */
    @Test
    public void levelFourOpensTheActivationScreenFromTheList() {
        midlet().unlockedLevels = 4;
        press(UP);
        press(SOFT_LEFT);
        waitFor(() -> "activationscreen".equals(current().getTitle()));
        assertEquals(0, GameState.getInstance().getMode());
    }

    /**
     * Goal frames must change within 600 ms while the clock still reads 0. Holding LEFT until the
     * ship has moved 24 pixels must move the ball the same distance the other way, in even steps.
     * The ship must have a nine-frame sequence, and the clock must have counted at least one unit
     * by then.
     */
    @Test
    public void arrowsMoveShipAndBallInMirrorImageOnceTheClockRuns() throws Exception {
        playLevelOne();
        Sprite ship = sprite("shipSprite");
        Sprite ball = sprite(names()[BALL]);
        int shipX = ship.getX();
        int ballX = ball.getX();
        Sprite goal = (Sprite) ((Vector<?>) field(names()[GOALS])).get(0);
        int goalFrame = goal.getFrame();
        Thread.sleep(600);
        assertTrue(goal.getFrame() != goalFrame);
        assertEquals(0, clock().getTime());
        holdUntil(LEFT, () -> ship.getX() <= shipX - 24);
        Thread.sleep(200);
        assertEquals(shipX - ship.getX(), ball.getX() - ballX);
        assertEquals(0, (shipX - ship.getX()) % 2);
        assertEquals(9, ship.getFrameSequenceLength());
        assertTrue(clock().getTime() >= 1);
    }

    /**
     * Holding DOWN until both sprites hide must raise the exploding flag. Once both show again,
     * the flag must be down and each sprite must be back at its start y.
     */
    @Test
    public void crashBlowsBothUpAndBringsThemBackToTheirStarts() {
        playLevelOne();
        Sprite ship = sprite("shipSprite");
        Sprite ball = sprite(names()[BALL]);
        holdUntil(DOWN, () -> !ship.isVisible() && !ball.isVisible());
        assertTrue((Boolean) field(names()[EXPLODING]));
        waitFor(() -> ship.isVisible() && ball.isVisible());
        assertFalse((Boolean) field(names()[EXPLODING]));
        assertEquals(field("shipStartY"), ship.getY());
        assertEquals(field(names()[BALL_START_Y]), ball.getY());
    }

    /**
     * Holding UP wins level 1. After FIRE has loaded level 2, scorelevel1 must be 1000 minus ten
     * per unit of time used, so a win at time 3 stores "970".
     */
    @Test
    public void winningUnlocksAndFireLoadsTheNextLevelAndKeepsTheScore() {
        winLevelOne();
        assertTrue((Boolean) field(names()[WON]));
        int time = clock().getTime();
        nextLevel();
        assertFalse((Boolean) field(names()[WON]));
        assertEquals(2, field(names()[LEVEL]));
        assertEquals(Integer.toString(1000 - time * 10), settings().a("scorelevel1"));
    }

    /**
     * A level one win scores at most 1000, at time 0, so a stored best of 5000 must stay as it
     * was.
     */
    @Test
    public void aScoreIsKeptOnlyWhenItBeatsTheBest() {
        settings().a(new SettingEntry("scorelevel1", "5000"));
        winLevelOne();
        nextLevel();
        assertEquals(2, field(names()[LEVEL]));
        assertEquals("5000", settings().a("scorelevel1"));
    }

    /**
     * The level 2 clock starts at 10 used units, and DOWN is held until gameOver is set; the clock
     * must then read -2. FIRE shows gameoverscreen. The highscore must then equal the level 1
     * score, the only level won, and the screen's OK command leads back to the list with two
     * levels unlocked.
     */
    @Test
    public void timeOutShowsGameOverOnceAndFireHandsTheScoreToTheBoard() throws Exception {
        winLevelOne();
        nextLevel();
        clock().setTime(10);
        holdUntil(DOWN, () -> (Boolean) field("gameOver"));
        assertEquals(-2, clock().getTime());
        press(FIRE);
        waitFor(() -> "gameoverscreen".equals(current().getTitle()));
        assertEquals(settings().a("scorelevel1"), settings().a("highscore"));
        choose();
        assertEquals(0, GameState.getInstance().getMode());
        assertEquals(2, midlet().unlockedLevels);
    }

    /**
     * UP wraps the selection to level 3, '5' starts it, and holding RIGHT must end on the
     * activation screen with lastlevel stored as "4".
     */
    @Test
    public void winningLevelThreeOpensTheActivationScreen() {
        midlet().unlockedLevels = 3;
        press(UP);
        press('5');
        holdUntil(RIGHT, () -> "activationscreen".equals(current().getTitle()));
        assertEquals("4", settings().a("lastlevel"));
    }

    /**
     * Swaps in an af whose a_3() gives 1 instead of 0 (not activated), then starts level 16.
     * Holding RIGHT must show endGame and then the list screen again. The highscore must be the
     * sum of the 900 stored for level 1 and the level 16 best, so a best of 15200 gives "16100".
     */
    @Test
    public void winningLevelSixteenEndsTheGameAndBringsTheListBack() throws Exception {
        setStatic(af.class, "instance", new af() {
            public int a_3() {
                return 1;
            }
        });
        settings().a(new SettingEntry("scorelevel1", "900"));
        midlet().unlockedLevels = 16;
        press(UP);
        press(FIRE);
        waitFor(() -> GameState.getInstance().getMode() == 1);
        assertEquals(16, field(names()[LEVEL]));
        holdUntil(RIGHT, () -> "endGame".equals(current().getTitle()));
        waitFor(() -> current() != null && current().getClass() == screen());
        assertEquals(0, GameState.getInstance().getMode());
        int best = Integer.parseInt(settings().a("scorelevel16"));
        assertTrue(best > 15000);
        assertEquals(Integer.toString(900 + best), settings().a("highscore"));
    }

    /**
     * After pauseApp, a LEFT key held for 500 ms must leave the ship where it is. After startApp,
     * the same key, still held, must move it. The key is released last.
     */
    @Test
    public void pausedPlayStopsAndGoesOnWhenResumed() throws Exception {
        playLevelOne();
        Sprite ship = sprite("shipSprite");
        int x = ship.getX();
        MIDletBridge.getMIDletAccess().pauseApp();
        phone().keyPressed(LEFT);
        Thread.sleep(500);
        assertEquals(x, ship.getX());
        MIDletBridge.getMIDletAccess().startApp();
        waitFor(() -> ship.getX() < x);
        phone().keyReleased(LEFT);
    }

    /**
     * Progress is kept only in the settings records, since launch zeroes the screen's static
     * highest level. Unlocked levels and the level 1 score must therefore come back from the
     * settings after a restart.
     */
    @Test
    public void progressSurvivesARestart() throws Exception {
        winLevelOne();
        nextLevel();
        String score = settings().a("scorelevel1");
        restart();
        assertEquals(2, midlet().unlockedLevels);
        assertEquals("3.png Level 1 - " + score, listRows().get(0));
    }

    /**
     * Calls start() again, as EndGameTask and the commands of a do, to leave the played canvas.
     * Playing level 1 a second time must give it both of its goals again.
     */
    @Test
    public void aReplayedLevelGetsItsGoalsBack() {
        playLevelOne();
        Displayable played = current();
        midlet().start();
        waitFor(() -> current() != played);
        playLevelOne();
        assertEquals(2, ((Vector<?>) field(names()[GOALS])).size());
    }

    /**
     * Level 2 is entered and its clock set to -2, then the same canvas object is put back into
     * mode 0. FIRE from that list must load a level with two goals and store no level 1 score.
     */
    @Test
    public void aLevelEnteredAgainOnTheSameScreenKeepsNoGoalOrClockOfTheLastOne() {
        midlet().unlockedLevels = 2;
        press(DOWN);
        press(FIRE);
        waitFor(() -> GameState.getInstance().getMode() == 1);
        clock().setTime(-2);
        // back to the list on the same screen, as the framework shows a canvas
        ((com.jarbull.efw.manager.t) current()).a(0);
        nextLevel();
        assertEquals(2, ((Vector<?>) field(names()[GOALS])).size());
        assertEquals(null, settings().a("scorelevel1"));
    }

    // --- the phone ---

    private void launch() throws Exception {
        // a new run: the highest level won lives in a static of the screen
        setStatic(screen(), screen() == GameCanvas.class ? "maxLevelReached" : "maxReachedLevel", 0);
        // The device's screen arguments come first, then file record stores and the system class
        // loader, so the GameState and af statics this test reads and sets are the ones the game
        // uses; last comes the MIDlet class to run.
        List<String> args = new ArrayList<>(List.of(device()));
        args.addAll(List.of("--rms", "file", "--appclassloader", "system", "BelveBex.PMMidlet"));
        Headless.main(args.toArray(new String[0]));
        // The first screen shown in a JVM sets up the fonts, which is slow on a machine just started.
        waitFor(() -> current() != null && current().getClass() == screen(), 60000);
    }

    /**
     * Ends the MIDlet through destroyApp and launches it again in the same JVM; only what the
     * record store holds carries across.
     */
    private void restart() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        launch();
    }

    /** Starts level 1, from the list. */
    private void playLevelOne() {
        // Level 1 is selected when the list first shows, so FIRE alone starts it.
        press(FIRE);
        waitFor(() -> GameState.getInstance().getMode() == 1);
    }

    private void winLevelOne() {
        playLevelOne();
        // The game storing lastlevel "2" marks the win, so UP is held until that value appears.
        holdUntil(UP, () -> "2".equals(settings().a("lastlevel")));
    }

    /** Fire after a win, or on the list, until the level it starts is loaded. */
    private void nextLevel() {
        // Each loaded level gets a new clock object, so a change of reference tells that FIRE has
        // loaded the next level.
        Object clock = clock();
        press(FIRE);
        waitFor(() -> clock() != clock);
    }

    private DisplayAccess phone() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private Displayable current() {
        return phone().getCurrent();
    }

    private javax.microedition.lcdui.Canvas canvas() {
        return (javax.microedition.lcdui.Canvas) current();
    }

    private PMMidlet midlet() {
        return (PMMidlet) EMidlet.getInstance();
    }

    private ag settings() {
        return EMidlet.getInstance().getSettings();
    }

    private void press(int key) {
        try {
            phone().keyPressed(key);
            // The 150 ms hold and the 150 ms gap after release give the canvas time to see the key
            // down and then up, so back-to-back presses stay apart.
            Thread.sleep(150);
            phone().keyReleased(key);
            Thread.sleep(150);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void holdUntil(int key, BooleanSupplier done) {
        phone().keyPressed(key);
        try {
            // The key is released in finally, so a timeout does not leave it held for the next
            // test.
            waitFor(done);
        } finally {
            phone().keyReleased(key);
        }
    }

    private static void waitFor(BooleanSupplier done) {
        waitFor(done, 10000);
    }

    private static void waitFor(BooleanSupplier done, long timeout) {
        // Polls every 20 ms and fails with "timed out" once the deadline passes. The condition is
        // checked before the deadline, so a condition that is already true returns at once.
        long end = System.currentTimeMillis() + timeout;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Carries out the one command of the screen on show. */
    private void choose() throws Exception {
        // Reaches Displayable's declared getCommands through reflection and fires the first
        // command of the shown screen through the display, as a key press on it would. It then
        // waits until the expected screen class shows again.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Displayable screen = current();
        phone().commandAction((Command) ((Vector<?>) commands.invoke(screen)).get(0), screen);
        waitFor(() -> current() != null && current().getClass() == screen());
    }

    private Object field(String name) {
        try {
            // Looks the name up among the screen class's declared fields and reads it from
            // whatever canvas is shown now; a name that class lacks ends in a RuntimeException.
            Field f = screen().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(current());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private Sprite sprite(String name) {
        return (Sprite) field(name);
    }

    private TimeCounter clock() {
        return (TimeCounter) field(names()[CLOCK]);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // The object argument is null because the field is static; setAccessible lets this reach
        // private fields.
        f.set(null, value);
    }

    private static void deleteAll(File file) {
        // Children are removed before the folder itself, because File.delete leaves a folder that
        // is not empty. A path that does not exist gives null children, and the call then does
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** The rows that one paint of the list draws: each row's image and its text. */
    private List<String> listRows() {
        List<String> rows = new ArrayList<>();
        paintList(rows, new ArrayList<>());
        return rows;
    }

    private int[] listRowYs() {
        List<Integer> ys = new ArrayList<>();
        paintList(new ArrayList<>(), ys);
        return ys.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Calls the shown canvas's a(Graphics) with a Graphics that records only the three row images,
     * each with its y. Every drawString appends its text to the last recorded row. The other calls
     * overridden here draw nothing.
     */
    private void paintList(List<String> rows, List<Integer> ys) {
        String[] names = {"1.png", "2.png", "3.png"};
        ((com.jarbull.efw.manager.t) current()).a(new Graphics() {
            public void drawImage(Image image, int x, int y, int anchor) {
                for (String name : names) {
                    // getImage gives back the cached object, so == matches only when the list drew
                    // that same Image from the cache; every other image is ignored.
                    if (image == ImageCache.getInstance().getImage("/pictures/" + name)) {
                        rows.add(name);
                        ys.add(y);
                    }
                }
            }

            public void drawString(String text, int x, int y, int anchor) {
                rows.set(rows.size() - 1, rows.get(rows.size() - 1) + " " + text);
            }

            public void setColor(int rgb) {
            }

            public void setFont(javax.microedition.lcdui.Font font) {
            }

            public void fillRect(int x, int y, int width, int height) {
            }
        });
    }
}
