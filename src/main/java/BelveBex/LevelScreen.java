/*
 * Runs the play screen, in which each input moves two sprites in opposite directions, and, in mode
 * 0, a scrolling list for choosing among 16 levels. a(1) resets play state, builds the sprites and
 * runs ScreenSetup so GameState holds the digit position, then calls loadLevel. loadLevel scores
 * any level just finished, builds the water, object and HUD layers, sets start points and turns
 * marked map cells into PlotAnimation goals. Each paint in a(Graphics) draws the level and calls
 * runFrame, which reads input, detects goals and crashes, and reloads after a win on fire. a_2
 * drives the tick animations, the explosion reset and the timeout, and scores persist in the
 * settings store under one scorelevel key per level.
 */
package BelveBex;

import com.jarbull.efw.manager.EMidlet;
import com.jarbull.efw.manager.af;
import com.jarbull.efw.manager.ag;
import com.jarbull.efw.manager.t;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;

import unnamed.AnimatedSprite;
import unnamed.DataUtil;
import unnamed.EarlyLevels;
import unnamed.GameState;
import unnamed.ImageCache;
import unnamed.LayerUtil;
import unnamed.LevelTwelve;
import unnamed.Levels13To16;
import unnamed.MiddleLevels;
import unnamed.ScreenSize;
import unnamed.SettingEntry;
import unnamed.TextRenderer;
import unnamed.TileLayer;
import unnamed.TimeCounter;

/**
 * Paint, tick and key callbacks share state through these fields. Play-mode painting uses sprites
 * and layers that only a(1) creates, so a(1) must run before them.
 */
public final class LevelScreen extends t {

    /**
     * Every cell holds the single animated tile waterTile, so a_2 changes the whole background by
     * retargeting that one tile.
     */
    private TileLayer waterLayer;
    /**
     * Built from the level map and checked for overlap with ship and bomb to detect crashes.
     * Levels 13 to 16 use the ice image instead.
     */
    private TileLayer objectLayer;
    /**
     * Four cells across showing the digits of currentLevel, placed at GameState.digitsX and
     * digitsY.
     */
    private TileLayer digitLayer;
    /**
     * Holds the goal sprites in front, then objectLayer, then waterLayer at the back. Each
     * loadLevel builds a new one.
     */
    private LayerManager worldGroup;
    private LayerManager hudGroup;
    /**
     * Rows index y and columns index x, so cell [i][j] goes to setCell(j, i). Goal cells are set
     * to 0 once their sprite exists.
     */
    private int[][] levelMap;
    private int[][] backgroundMap;

    private int[] levelData = null;

    /**
     * Static, so it outlives any one screen instance. It holds the highest level won, and the
     * level after it is saved as lastlevel.
     */
    private static int maxReachedLevel = 0;

    private int[] directionOrder;
    private int[] directionCounts;

    /**
     * Each image index appears three times, so it holds for three nextFrame calls. Ship sequences
     * use sheet frames 0 to 11 and bomb sequences use 12 to 23 of the same 24-frame sheet.
     */
    private int[] shipLeftFrames;
    private int[] shipRightFrames;
    private int[] shipUpFrames;
    private int[] shipDownFrames;
    private int[] bombLeftFrames;
    private int[] bombRightFrames;
    private int[] bombUpFrames;
    private int[] bombDownFrames;

    /**
     * Water cycle of four images, each held for four ticks of a_2, for 16 steps in all.
     */
    private int[] sequenceFrames;

    /**
     * Index into cycleFrames; a_2 wraps it to 0 after cycleLength - 1.
     */
    private int[] cycleFrames;
    private int cycleIndex;
    private int cycleLength;
    private int waterTile;

    /**
     * Zero-based row in the level list. a(1) turns it into the one-based currentLevel.
     */
    private int selectedLevel;
    /**
     * False while a(1) builds the level, so a_2 skips ticks until waterLayer and timerBar exist.
     */
    private boolean ready;

    private int[][] frameSequences;

    private int objectMapWidth;
    private int objectMapHeight;

    /**
     * Object tiles are 7 by 7 pixels, and goal positions are computed from cell indices at this
     * size.
     */
    private int tileSize;

    private int shipStartX;
    private int shipStartY;
    private int bombStartX;
    private int bombStartY;

    private AnimatedSprite shipSprite;
    private AnimatedSprite bombSprite;
    private AnimatedSprite shipExplosion;
    private AnimatedSprite bombExplosion;

    /**
     * Pixels each sprite moves on a frame with input: 2 normally and 0 while an explosion plays,
     * so input cannot move the hidden pair.
     */
    private int moveStep;
    /**
     * The ship offsets (1) and bomb offsets (2) are set opposite in every direction branch, so the
     * bomb mirrors the ship.
     */
    private int deltaX1;
    private int deltaY1;
    private int deltaX2;
    private int deltaY2;

    /**
     * One-based. It is raised as soon as a goal is reached, so during the well-done screen it
     * already names the next level; 17 means level 16 was won.
     */
    private int currentLevel;
    private boolean levelWon;

    /**
     * PlotAnimation goals of the loaded level. They are emptied before each load because loadLevel
     * only appends to this vector.
     */
    private Vector plots;

    private TimeCounter timerBar;
    private int levelTimeLimit;

    /**
     * Direction of the last frame sequences set: 2 left, 3 right, 1 up, 0 down, -1 none. runFrame
     * passes it to b.a before it switches sequences.
     */
    private int lastDirection;
    private boolean explosionActive;
    /**
     * Cleared when a crash is detected and set again when a_2 resets the pair, so one crash starts
     * one explosion.
     */
    private boolean collisionArmed;

    private int mapWidth;
    private int mapHeight;

    /**
     * Set by a_2 on timeout to show the game-over image. Fire in runFrame moves it into
     * gameOverPending, which a_2 then handles once.
     */
    private boolean gameOver;
    private boolean gameOverPending;

    /**
     * Vertical offset of the level list. It starts at 0 and moves in steps of 7, only back up to
     * 0, so it stays at 0 or a negative multiple of 7.
     */
    private int menuScroll;
    private Image menuBackground;
    private boolean endGame;

    /**
     * Play frames to ignore after a(1), counted down in runFrame from 10.
     */
    private int startDelay;

    /**
     * Fills the frame tables. The plots vector is created only here and is emptied on each load.
     */
    public LevelScreen() {
        directionOrder = new int[]{1, 0, 2, 3};
        directionCounts = new int[]{2, 2, 2, 2};
        shipLeftFrames = new int[]{6, 6, 6, 7, 7, 7, 8, 8, 8};
        shipRightFrames = new int[]{9, 9, 9, 10, 10, 10, 11, 11, 11};
        shipUpFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
        shipDownFrames = new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5};
        bombLeftFrames = new int[]{18, 18, 18, 19, 19, 19, 20, 20, 20};
        bombRightFrames = new int[]{21, 21, 21, 22, 22, 22, 23, 23, 23};
        bombUpFrames = new int[]{12, 12, 12, 13, 13, 13, 14, 14, 14};
        bombDownFrames = new int[]{15, 15, 15, 16, 16, 16, 17, 17, 17};
        sequenceFrames = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4};

        frameSequences = new int[][]{sequenceFrames};

        int total = 0;
        int[][] grouped = new int[directionOrder.length][];
        int[][] arranged = new int[directionOrder.length][];

        for (int i = 0; i < directionOrder.length; i++) {
            grouped[i] = new int[directionCounts[i]];
            for (int j = 0; j < directionCounts[i]; j++) {
                grouped[i][j] = total++;
            }
        }

        for (int i = 0; i < directionOrder.length; i++) {
            arranged[i] = grouped[directionOrder[i]];
        }

        plots = new Vector();
    }

    /**
     * When i is 1, resets play state and builds the four sprites before loading currentLevel.
     * Every value is then passed on to super.a.
     */
    public final void a(int i) {
        if (i == 1) {
            lastDirection = -1;
            ready = false;
            GameState.levelCleared = false;
            explosionActive = false;
            // Restores movement in case the screen was left while an explosion had set it to 0.
            moveStep = 2;
            currentLevel = selectedLevel + 1;
            cycleFrames = sequenceFrames;
            cycleIndex = 0;
            startDelay = 10;
            cycleLength = cycleFrames.length;
            // Must run before loadLevel, which reads the digit position that this writes into
            // GameState.
            new ScreenSetup();

            // Frame width is the sheet width / 24. Ship and bomb share the sheet and differ only
            // in start frame (0 and 13) and in their later sequences.
            shipSprite = new AnimatedSprite(
                    "/pictures/shipSprite176x220.png",
                    ImageCache.getInstance().getImage("/pictures/shipSprite176x220.png").getWidth() / 24,
                    ImageCache.getInstance().getImage("/pictures/shipSprite176x220.png").getHeight());
            shipSprite.setFrame(0);

            bombSprite = new AnimatedSprite(
                    "/pictures/shipSprite176x220.png",
                    ImageCache.getInstance().getImage("/pictures/shipSprite176x220.png").getWidth() / 24,
                    ImageCache.getInstance().getImage("/pictures/shipSprite176x220.png").getHeight());
            bombSprite.setFrame(13);

            // Frame width is the sheet width / 8. The sequence shows frames 0 to 5, each for two
            // ticks, for 12 steps.
            shipExplosion = new AnimatedSprite(
                    "/pictures/Explosion176x220.png",
                    ImageCache.getInstance().getImage("/pictures/Explosion176x220.png").getWidth() / 8,
                    ImageCache.getInstance().getImage("/pictures/Explosion176x220.png").getHeight());
            int[] explosionFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
            shipExplosion.setFrameSequence(explosionFrames);

            bombExplosion = new AnimatedSprite(
                    "/pictures/Explosion176x220.png",
                    ImageCache.getInstance().getImage("/pictures/Explosion176x220.png").getWidth() / 8,
                    ImageCache.getInstance().getImage("/pictures/Explosion176x220.png").getHeight());
            int[] explosionFrames2 = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
            bombExplosion.setFrameSequence(explosionFrames2);

            // Goals and timer of a level played before on this screen go first: loadLevel
            // appends goals, and scores the previous level with a timer it finds.
            plots.removeAllElements();
            timerBar = null;
            loadLevel();
            // Only from here may a_2 animate, since the layers and timer now exist.
            ready = true;
        }
        super.a(i);
    }

    /**
     * Builds every layer for currentLevel from scratch and needs the sprites made in a(1). A level
     * outside 1 to 16 falls through the switch and keeps level1's map and the previous start
     * points and time limit.
     */
    private void loadLevel() {
        // Rearms crash detection for the new level. GameState.paused is cleared so runFrame
        // processes frames again.
        collisionArmed = true;
        GameState.paused = false;
        try {
            // Skipped on entry: a(1) drops the timer. After a win currentLevel already points to
            // the next level, so this scores the one just finished. Finishing level 3 with the
            // timer at 12 gives (4 - 1) * 1000 - 12 * 10 = 2880.
            if (timerBar != null) {
                GameState.score = (currentLevel - 1) * 1000 - timerBar.getTime() * 10;
                saveScore(currentLevel - 1, GameState.score);
            }
        } catch (Exception e) {
        }

        // background
        backgroundMap = DataUtil.toGrid(EarlyLevels.water);
        // Width comes from the first row, so every background row is expected to be the same
        // length.
        mapWidth = backgroundMap[0].length;
        mapHeight = backgroundMap.length;
        worldGroup = new LayerManager();
        hudGroup = new LayerManager();

        waterLayer = new TileLayer(mapWidth, mapHeight, "/pictures/Sprite-Water18pix.png", 18, 18);
        tileSize = 7;
        // The object layer's size is taken from level1 before the switch picks the real map. Every
        // level map must therefore have level1's rows and columns, or the setCell loop runs
        // outside the layer.
        levelMap = DataUtil.toGrid(EarlyLevels.level1);

        objectMapWidth = levelMap[0].length;
        objectMapHeight = levelMap.length;

        objectLayer = new TileLayer(objectMapWidth, objectMapHeight, "/pictures/object7_7.png", tileSize, tileSize);
        if (currentLevel >= 13 && currentLevel <= 16) {
            objectLayer = new TileLayer(objectMapWidth, objectMapHeight, "/pictures/iceLayer7x7.png", tileSize, tileSize);
        }

        // Four cells, one per digit, with the sheet split into ten equal frames.
        digitLayer = new TileLayer(4, 1, "/pictures/cifri_176-220.png",
                ImageCache.getInstance().getImage("/pictures/cifri_176-220.png").getWidth() / 10,
                ImageCache.getInstance().getImage("/pictures/cifri_176-220.png").getHeight());
        levelData = DataUtil.toDigits(currentLevel);
        digitLayer.setPosition(GameState.digitsX, GameState.digitsY);
        LayerUtil.setDigits(digitLayer, levelData);
        waterTile = waterLayer.createAnimatedTile(1);

        // background
        for (int i = 0; i < backgroundMap.length; i++) {
            for (int j = 0; j < backgroundMap[i].length; j++) {
                waterLayer.setCell(j, i, backgroundMap[i][j]);
            }
        }
        // Overwrites each cell with the animated tile, so only the background map's size matters
        // here.
        for (int i = 0; i < backgroundMap.length; i++) {
            for (int j = 0; j < backgroundMap[i].length; j++) {
                waterLayer.setCell(j, i, waterTile);
            }
        }

        // level
        switch (currentLevel) {
            case 1:
                levelTimeLimit = 10;
                levelMap = DataUtil.toGrid(EarlyLevels.level1);
                shipStartX = 77;
                shipStartY = 49;
                bombStartX = 77;
                bombStartY = 147;
                break;
            case 2:
                levelTimeLimit = 10;
                levelMap = DataUtil.toGrid(EarlyLevels.level2);
                shipStartX = 77;
                shipStartY = 92;
                bombStartX = 77;
                bombStartY = 104;
                break;
            case 3:
                levelTimeLimit = 30;
                levelMap = DataUtil.toGrid(EarlyLevels.level3);
                shipStartX = 7;
                shipStartY = 7;
                bombStartX = 147;
                bombStartY = 189;
                break;
            case 4:
                levelTimeLimit = 80;
                levelMap = DataUtil.toGrid(EarlyLevels.level4);
                shipStartX = 7;
                shipStartY = 7;
                bombStartX = 147;
                bombStartY = 189;
                break;
            case 5:
                levelTimeLimit = 50;
                levelMap = DataUtil.toGrid(EarlyLevels.level5);
                shipStartX = 7;
                shipStartY = 7;
                bombStartX = 147;
                bombStartY = 189;
                break;
            case 6:
                levelTimeLimit = 70;
                levelMap = DataUtil.toGrid(MiddleLevels.level6);
                shipStartX = 147;
                shipStartY = 91;
                bombStartX = 7;
                bombStartY = 105;
                break;
            case 7:
                levelTimeLimit = 70;
                levelMap = DataUtil.toGrid(MiddleLevels.level7);
                shipStartX = 147;
                shipStartY = 91;
                bombStartX = 7;
                bombStartY = 105;
                break;
            case 8:
                levelTimeLimit = 60;
                levelMap = DataUtil.toGrid(MiddleLevels.level8);
                shipStartX = 28;
                shipStartY = 49;
                bombStartX = 128;
                bombStartY = 149;
                break;
            case 9:
                levelTimeLimit = 70;
                levelMap = DataUtil.toGrid(MiddleLevels.level9);
                shipStartX = 7;
                shipStartY = 7;
                bombStartX = 148;
                bombStartY = 190;
                break;
            case 10:
                levelTimeLimit = 120;
                levelMap = DataUtil.toGrid(MiddleLevels.level10);
                shipStartX = 7;
                shipStartY = 7;
                bombStartX = 148;
                bombStartY = 190;
                break;
            case 11:
                levelTimeLimit = 100;
                levelMap = DataUtil.toGrid(MiddleLevels.level11);
                shipStartX = 7;
                shipStartY = 7;
                bombStartX = 148;
                bombStartY = 190;
                break;
            case 12:
                levelTimeLimit = 80;
                levelMap = DataUtil.toGrid(LevelTwelve.level12);
                shipStartX = 78;
                shipStartY = 106;
                bombStartX = 77;
                bombStartY = 91;
                break;
            case 13:
                levelTimeLimit = 50;
                levelMap = DataUtil.toGrid(Levels13To16.level13);
                shipStartX = 84;
                shipStartY = 98;
                bombStartX = 71;
                bombStartY = 99;
                break;
            case 14:
                levelTimeLimit = 100;
                levelMap = DataUtil.toGrid(Levels13To16.level14);
                shipStartX = 147;
                shipStartY = 7;
                bombStartX = 8;
                bombStartY = 190;
                break;
            case 15:
                levelTimeLimit = 100;
                levelMap = DataUtil.toGrid(Levels13To16.level15);
                shipStartX = 7;
                shipStartY = 84;
                bombStartX = 148;
                bombStartY = 113;
                break;
            case 16:
                levelTimeLimit = 60;
                levelMap = DataUtil.toGrid(Levels13To16.level16);
                shipStartX = 7;
                shipStartY = 7;
                bombStartX = 148;
                bombStartY = 190;
                break;
        }

        shipSprite.setPosition(shipStartX, shipStartY);
        bombSprite.setPosition(bombStartX, bombStartY);

        // Created paused. The first frame with input in runFrame unpauses it, so time does not run
        // before the player moves.
        timerBar = new TimeCounter(10, 1,
                ImageCache.getInstance().getImage("/pictures/cifri_176-220.png").getWidth() / 10,
                ImageCache.getInstance().getImage("/pictures/cifri_176-220.png").getHeight(),
                levelTimeLimit);
        timerBar.setPaused(true);

        // Copies each cell to the object layer and turns goal cells into sprites: values 1 and 2
        // below level 13, and 22 and 23 from level 13 on. The first value of a pair makes a type 0
        // goal for the ship with frames 10 to 19, and the second a type 1 goal for the bomb with
        // frames 0 to 9, each frame held three ticks.
        for (int i = 0; i < levelMap.length; i++) {
            for (int j = 0; j < levelMap[i].length; j++) {
                objectLayer.setCell(j, i, levelMap[i][j]);
                if (currentLevel < 13) {
                    if (levelMap[i][j] == 1 || levelMap[i][j] == 2) {
                        PlotAnimation plotAnim = new PlotAnimation(
                                "/pictures/animacPlot176x220.png",
                                ImageCache.getInstance().getImage("/pictures/animacPlot176x220.png").getWidth() / 20,
                                ImageCache.getInstance().getImage("/pictures/animacPlot176x220.png").getHeight());
                        plots.addElement(plotAnim);
                        int[] pos = LayerUtil.cellToPixel(i, j, tileSize, tileSize);
                        if (levelMap[i][j] == 1) {
                            plotAnim.setType(0);
                            plotAnim.setPosition(pos[0], pos[1]);
                            plotAnim.setFrameSequence(new int[]{10, 10, 10, 11, 11, 11, 12, 12, 12, 13, 13, 13, 14, 14, 14,
                                    15, 15, 15, 16, 16, 16, 17, 17, 17, 18, 18, 18, 19, 19, 19});
                        } else {
                            plotAnim.setType(1);
                            plotAnim.setPosition(pos[0], pos[1]);
                            plotAnim.setFrameSequence(new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4,
                                    5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9});
                        }
                        // Clearing the cell leaves the goal shown only by its sprite.
                        levelMap[i][j] = 0;
                        objectLayer.setCell(j, i, levelMap[i][j]);
                        // LayerManager.insert removes a layer it already holds before placing it
                        // at index 0, which paints over every higher index. Each new goal
                        // therefore ends up in front of the layers added later.
                        worldGroup.append(plotAnim);
                        worldGroup.insert(plotAnim, 0);
                    }
                } else if (currentLevel > 12 && (levelMap[i][j] == 22 || levelMap[i][j] == 23)) {
                    PlotAnimation plotAnim = new PlotAnimation(
                            "/pictures/animacPlot176x220.png",
                            ImageCache.getInstance().getImage("/pictures/animacPlot176x220.png").getWidth() / 20,
                            ImageCache.getInstance().getImage("/pictures/animacPlot176x220.png").getHeight());
                    plots.addElement(plotAnim);
                    int[] pos = LayerUtil.cellToPixel(i, j, tileSize, tileSize);
                    if (levelMap[i][j] == 22) {
                        plotAnim.setType(0);
                        plotAnim.setPosition(pos[0], pos[1]);
                        plotAnim.setFrameSequence(new int[]{10, 10, 10, 11, 11, 11, 12, 12, 12, 13, 13, 13, 14, 14, 14,
                                15, 15, 15, 16, 16, 16, 17, 17, 17, 18, 18, 18, 19, 19, 19});
                    } else {
                        plotAnim.setType(1);
                        plotAnim.setPosition(pos[0], pos[1]);
                        plotAnim.setFrameSequence(new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4,
                                5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9});
                    }
                    levelMap[i][j] = 0;
                    objectLayer.setCell(j, i, levelMap[i][j]);
                    worldGroup.append(plotAnim);
                    worldGroup.insert(plotAnim, 0);
                }
            }
        }

        hudGroup.append(timerBar.getLayer());
        hudGroup.append(digitLayer);
        // Appended after the goals, so objectLayer paints in front of the water and behind the
        // goals.
        worldGroup.append(objectLayer);
        worldGroup.append(waterLayer);
    }

    /**
     * Acts only in mode 0, the level list. Codes -203, 205 and 225 act on the selection, 208 and
     * 222 step forward and 202 and 221 step back, wrapping within the unlocked levels.
     */
    public final void b(int i) {
        if (GameState.getInstance().getMode() != 0)
            return;
        switch (i) {
            case -203:
            case 205:
            case 225:
                lastDirection = -1;
                // Above the third row, when af.a().a_3() returns 0, the activationscreen action
                // runs instead of SETCURRENTLEVEL.
                if (selectedLevel > 2 && af.a().a_3() == 0) {
                    new com.jarbull.efw.manager.a(this, "OPENMENU", "activationscreen").a();
                    break;
                } else {
                    com.jarbull.efw.manager.a action = new com.jarbull.efw.manager.a(this, "SETCURRENTLEVEL", "next");
                    action.a();
                    break;
                }
            case 208:
            case 222:
                selectedLevel++;
                // With unlockedLevels 5, stepping forward from index 4 gives 5 > 4, which wraps to
                // 0.
                if (selectedLevel > ((PMMidlet) PMMidlet.getInstance()).unlockedLevels - 1) {
                    selectedLevel = 0;
                    return;
                }
                break;
            case 202:
            case 221:
                selectedLevel--;
                if (selectedLevel < 0) {
                    // Stepping back from index 0 wraps to the last unlocked index, for example 4
                    // when five levels are unlocked.
                    selectedLevel = ((PMMidlet) PMMidlet.getInstance()).unlockedLevels - 1;
                    return;
                }
                break;
        }
    }

    /**
     * Game logic for one play frame, called from a(Graphics) after drawing, so anything it draws
     * (the well-done image) lands on top. Order: wait out startDelay, check goals, advance
     * animation and timer, check crashes, move, then handle fire.
     */
    private void runFrame(Graphics g) {
        if (GameState.getInstance().getMode() != 0) {
            // Input is read even while the start delay counts down, and is then ignored.
            int input = a();
            if (startDelay > 0) {
                startDelay--;
                return;
            }

            if (!GameState.paused) {
                // Goals are checked only on frames with input, using the positions from before
                // this frame's move.
                if (input != 0 && !levelWon) {
                    LevelScreen instance = this;

                    for (int i = 0; i < instance.plots.size(); i++) {
                        PlotAnimation plot = (PlotAnimation) instance.plots.elementAt(i);
                        // The ship wins on a type 0 goal, the bomb on a type 1 goal.
                        // Only the first goal reached wins, so one win moves one level on.
                        if (((instance.shipSprite.collidesWith(plot, true) && plot.getType() == 0)
                                || (instance.bombSprite.collidesWith(plot, true) && plot.getType() == 1))
                                && !instance.levelWon) {
                            instance.levelWon = true;
                            // Winning level 1 sets maxReachedLevel to 1 and currentLevel to 2, and
                            // stores lastlevel as 2.
                            if (maxReachedLevel < instance.currentLevel) {
                                maxReachedLevel = instance.currentLevel;
                            }
                            instance.currentLevel++;
                            EMidlet.getInstance().getSettings().a(
                                    new SettingEntry("lastlevel", Integer.toString(maxReachedLevel + 1)));
                            // Here a(Graphics) finishes the game instead of showing the well-done
                            // image.
                            if (instance.currentLevel == 17) {
                                instance.endGame = true;
                                break;
                            }
                            // From level 4 on, when af.a().a_3() returns 0, the activationscreen
                            // action runs and the well-done image is not drawn.
                            if (instance.currentLevel > 3 && af.a().a_3() == 0) {
                                new com.jarbull.efw.manager.a(instance, "OPENMENU", "activationscreen").a();
                                break;
                            }
                            if (!instance.endGame) {
                                g.drawImage(ImageCache.getInstance().getImage("/pictures/wellDone176x220.png"), 0, 0, 20);
                            }
                        }
                    }
                }

                if (!levelWon) {
                    // Sprite animation and the timer advance only on frames with input. The first
                    // such frame also unpauses the timer.
                    if (input != 0) {
                        shipSprite.nextFrame();
                        bombSprite.nextFrame();
                        timerBar.update();
                        timerBar.setPaused(false);
                    }
                    // A crash is either sprite overlapping the object layer, or the two sprites
                    // touching. collisionArmed ensures a crash is handled once, until a_2 resets
                    // the pair.
                    if ((shipSprite.collidesWith(objectLayer, true)
                            || bombSprite.collidesWith(objectLayer, true)
                            || shipSprite.collidesWith(bombSprite, true)) & collisionArmed) {
                        moveStep = 0;
                        explosionActive = true;
                        shipSprite.setVisible(false);
                        bombSprite.setVisible(false);
                        // Explosions are drawn 5 pixels up and left of each sprite.
                        shipExplosion.setPosition(shipSprite.getX() - 5, shipSprite.getY() - 5);
                        bombExplosion.setPosition(bombSprite.getX() - 5, bombSprite.getY() - 5);
                        collisionArmed = false;
                    }
                    // Only one direction is taken per frame, checked as left, right, up, down.
                    // With moveStep 2, a left press moves the ship 2 pixels left and the bomb 2
                    // pixels right.
                    if ((input & LEFT_PRESSED) != 0) {
                        deltaX1 = -moveStep;
                        deltaY1 = 0;
                        deltaX2 = moveStep;
                        deltaY2 = 0;
                        shipSprite.move(deltaX1, deltaY1);
                        bombSprite.move(deltaX2, deltaY2);
                        // Sequences change only when b.a accepts the new direction against
                        // lastDirection.
                        if (com.jarbull.efw.manager.b.a(2, lastDirection)) {
                            shipSprite.setFrameSequence(shipLeftFrames);
                            bombSprite.setFrameSequence(bombRightFrames);
                            lastDirection = 2;
                        }
                    } else if ((input & RIGHT_PRESSED) != 0) {
                        deltaX1 = moveStep;
                        deltaY1 = 0;
                        deltaX2 = -moveStep;
                        deltaY2 = 0;
                        shipSprite.move(deltaX1, deltaY1);
                        bombSprite.move(deltaX2, deltaY2);
                        if (com.jarbull.efw.manager.b.a(3, lastDirection)) {
                            shipSprite.setFrameSequence(shipRightFrames);
                            bombSprite.setFrameSequence(bombLeftFrames);
                            lastDirection = 3;
                        }
                    } else if ((input & UP_PRESSED) != 0) {
                        deltaX1 = 0;
                        deltaY1 = -moveStep;
                        deltaX2 = 0;
                        deltaY2 = moveStep;
                        shipSprite.move(deltaX1, deltaY1);
                        bombSprite.move(deltaX2, deltaY2);
                        if (com.jarbull.efw.manager.b.a(1, lastDirection)) {
                            shipSprite.setFrameSequence(shipUpFrames);
                            bombSprite.setFrameSequence(bombDownFrames);
                            lastDirection = 1;
                        }
                    } else if ((input & DOWN_PRESSED) != 0) {
                        deltaX1 = 0;
                        deltaY1 = moveStep;
                        deltaX2 = 0;
                        deltaY2 = -moveStep;
                        shipSprite.move(deltaX1, deltaY1);
                        bombSprite.move(deltaX2, deltaY2);
                        if (com.jarbull.efw.manager.b.a(0, lastDirection)) {
                            shipSprite.setFrameSequence(shipDownFrames);
                            bombSprite.setFrameSequence(bombUpFrames);
                            lastDirection = 0;
                        }
                    }
                }

                // Fire is handled whether or not movement ran this frame. It turns a shown game
                // over into a pending one for a_2, and after a win it tears down the level and
                // loads the next.
                if ((input & FIRE_PRESSED) != 0) {
                    if (gameOver) {
                        gameOver = false;
                        gameOverPending = true;
                    }
                    if (levelWon) {
                        GameState.levelCleared = false;
                        levelWon = false;
                        worldGroup.remove(waterLayer);
                        worldGroup.remove(objectLayer);

                        for (int i = 0; i < plots.size(); i++) {
                            AnimatedSprite plot = (AnimatedSprite) plots.elementAt(i);
                            worldGroup.remove(plot);
                        }

                        // Emptied before loadLevel, which appends the new goals. timerBar is still
                        // set, so loadLevel also scores the finished level.
                        plots.removeAllElements();
                        loadLevel();
                    }
                }
            }
        }
    }

    /**
     * Paints the level in play modes and the level list in mode 0.
     */
    public final void a(Graphics g) {
        if (GameState.getInstance().getMode() != 0) {
            // Scores the last level as loadLevel scores the others: 16 * 1000 - time * 10. It then
            // writes the sum of all stored level scores to scoreboard 0, runs the endGame action
            // and schedules an EndGameTask that starts after 2 s and repeats every 30 ms.
            if (endGame) {
                GameState.score = (currentLevel - 1) * 1000 - timerBar.getTime() * 10;
                saveScore(currentLevel - 1, GameState.score);
                GameState.getInstance().getScoreBoard(0).setScore(getTotalScore());
                GameState.getInstance().getScoreBoard(0).save();

                com.jarbull.efw.manager.a action = new com.jarbull.efw.manager.a(this, "OPENMENU", "endGame");
                action.a();

                Timer timer = new Timer();
                timer.schedule(new EndGameTask(this), 2000L, 30L);
                return;
            }

            if (!levelWon) {
                // Draw order: world layers, bomb, ship, explosions, the bottom panel at y 210,
                // then the HUD, then the game logic. Anchors 20 and 0x14 are both TOP | LEFT.
                worldGroup.paint(g, 0, 0);
                bombSprite.paint(g);
                shipSprite.paint(g);

                if (explosionActive) {
                    shipExplosion.paint(g);
                    bombExplosion.paint(g);
                }

                g.drawImage(ImageCache.getInstance().getImage("/pictures/panel_176-220.png"), 0, 210, 0x14);
                hudGroup.paint(g, 0, 0);
                runFrame(g);

                // Drawn after runFrame, so the game-over image covers the whole frame.
                if (gameOver) {
                    g.drawImage(ImageCache.getInstance().getImage("/pictures/gameOver176x220.png"), 0, 0, 20);
                    return;
                }
            } else {
                // While a win is shown the level is not drawn, but runFrame still runs so fire can
                // load the next level.
                g.drawImage(ImageCache.getInstance().getImage("/pictures/wellDone176x220.png"), 0, 0, 20);
                runFrame(g);
            }
            return;
        }

        // Level list for mode 0.
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.getInstance().getWidth(), ScreenSize.getInstance().getHeight());
        TextRenderer.getInstance().setFont(0);
        int yOffset = 0;
        menuBackground = ImageCache.getInstance().getImage("/pictures/background.png");
        // Rows are centred horizontally by the width of 1.png. Each row takes that image's height
        // plus one pixel.
        int xOffset = (ScreenSize.getInstance().getWidth() - ImageCache.getInstance().getImage("/pictures/1.png").getWidth()) / 2;
        int itemHeight = ImageCache.getInstance().getImage("/pictures/1.png").getHeight() + 1;

        // the list is drawn at the scroll position from before this frame's step
        int scroll = this.menuScroll;
        // Scrolls up 7 pixels a frame while the selected row is more than 7 pixels below
        // mid-screen and the 16-row list is taller than the screen. It scrolls back down while the
        // row is more than 7 above mid-screen and the offset is not yet 0. With itemHeight 20, a
        // 220-pixel screen, scroll 0 and selection 8: 160 > 117 and 320 > 220, so the offset
        // becomes -7.
        if (scroll + selectedLevel * itemHeight > ScreenSize.getInstance().getHeight() / 2 + 7
                && scroll + itemHeight * 16 > ScreenSize.getInstance().getHeight()) {
            this.menuScroll -= 7;
        } else if (this.menuScroll != 0 && scroll + selectedLevel * itemHeight < ScreenSize.getInstance().getHeight() / 2 - 7) {
            this.menuScroll += 7;
        }

        g.drawImage(menuBackground, 0, 0, 20);
        // All 16 rows are drawn whatever the unlock count. Locked rows use 1.png, the selected row
        // 3.png and the others 2.png. From the fourth row, when af.a().a_3() returns 0, the label
        // ends in BUY instead of the stored score.
        for (int i = 0; i < 16; i++) {
            StringBuffer buffer = new StringBuffer("Level ").append(i + 1);
            if (af.a().a_3() == 0 && i > 2) {
                buffer.append(" - ").append("BUY");
            } else {
                buffer.append(" - ").append(getLevelScore(i + 1));
            }
            Image img;
            if (i >= ((PMMidlet) PMMidlet.getInstance()).unlockedLevels) {
                img = ImageCache.getInstance().getImage("/pictures/1.png");
                TextRenderer.getInstance().setFont(TextRenderer.getInstance().getFont("space"));
            } else if (selectedLevel == i) {
                img = ImageCache.getInstance().getImage("/pictures/3.png");
                TextRenderer.getInstance().setFont(TextRenderer.getInstance().getFont("space"));
            } else {
                img = ImageCache.getInstance().getImage("/pictures/2.png");
                TextRenderer.getInstance().setFont(TextRenderer.getInstance().getFont("space"));
            }
            g.drawImage(img, xOffset, scroll + yOffset, 0);
            TextRenderer.getInstance().drawString(g, buffer.toString(), xOffset + ScreenSize.getInstance().getWidth() / 4 - 30, scroll + yOffset + 6);
            yOffset += img.getHeight() + 1;
        }
        g.setColor(0xFFFFFF);
    }

    /**
     * Per-tick work, only in play modes after loading and while no win is shown: water cycle,
     * explosion playback and reset, timeout, pending game over and goal animation.
     */
    public final void a_2() {
        if (GameState.getInstance().getMode() != 0 && ready) {
            if (!levelWon) {
                cycleIndex++;
                if (cycleIndex > cycleLength - 1) {
                    cycleIndex = 0;
                }
                waterLayer.setAnimatedTile(waterTile, cycleFrames[cycleIndex]);

                if (explosionActive) {
                    // When either explosion reports frame 7, the pair goes back to its start
                    // points, becomes visible, and regains movement and crash detection.
                    if (shipExplosion.getFrame() == 7 || bombExplosion.getFrame() == 7) {
                        explosionActive = false;
                        moveStep = 2;
                        shipSprite.setPosition(shipStartX, shipStartY);
                        bombSprite.setPosition(bombStartX, bombStartY);
                        shipSprite.setVisible(true);
                        bombSprite.setVisible(true);
                        collisionArmed = true;
                    }
                    shipExplosion.nextFrame();
                    bombExplosion.nextFrame();
                }

                // A time of -1 is taken as time up. Moving it to -2 keeps this branch from firing
                // again on the next tick, and runFrame then waits for fire.
                if (timerBar.getTime() == -1) {
                    timerBar.setTime(-2);
                    gameOver = true;
                }

                // Stores GameState.score as last computed, and opens gameoverscreen once.
                if (gameOverPending) {
                    GameState.getInstance().getScoreBoard(0).setScore(GameState.score);
                    GameState.getInstance().getScoreBoard(0).save();
                    com.jarbull.efw.manager.a action = new com.jarbull.efw.manager.a(this, "OPENMENU", "gameoverscreen");
                    action.a();
                    gameOverPending = false;
                }

                // Goals animate on every tick, not only on frames with input.
                for (int i = 0; i < plots.size(); i++) {
                    AnimatedSprite plotSprite = (AnimatedSprite) plots.elementAt(i);
                    plotSprite.nextFrame();
                }
            }
        }
    }

    /**
     * Keeps the best score per level. A missing or unparsable stored value counts as 0, so a score
     * is written only when it beats the stored one and is above 0; storing 2880 over 3000 leaves
     * 3000.
     */
    private static void saveScore(int level, int score) {
        ag settings = EMidlet.getInstance().getSettings();
        String key = new StringBuffer().append("scorelevel").append(level).toString();
        int existing = 0;
        try {
            existing = Integer.parseInt(settings.a(key));
        } catch (Exception e) {
        }
        if (score > existing) {
            settings.a(new SettingEntry(key, Integer.toString(score)));
        }
    }

    /**
     * Sums the stored scores of levels 1 to 16, skipping missing or unparsable entries.
     */
    private static int getTotalScore() {
        ag settings = EMidlet.getInstance().getSettings();
        int total = 0;
        for (int level = 1; level <= 16; level++) {
            try {
                total += Integer.parseInt(settings.a(new StringBuffer().append("scorelevel").append(level).toString()));
            } catch (Exception e) {
            }
        }
        return total;
    }

    /**
     * Stored score for one level, or 0 when it is missing or unparsable. The level list shows it
     * on each row.
     */
    private static int getLevelScore(int level) {
        ag settings = EMidlet.getInstance().getSettings();
        int value = 0;
        try {
            value = Integer.parseInt(settings.a(new StringBuffer().append("scorelevel").append(level).toString()));
        } catch (Exception e) {
        }
        return value;
    }
}
