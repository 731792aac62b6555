/*
 * Runs a maze game in which a ship and a ball move in mirror image, plus the level-select menu
 * drawn on the same canvas. While the GameState mode is 0, b handles menu keys and a(Graphics)
 * draws the scrolling level list. a(1) builds the sprites and calls loadLevel, which fills the
 * water and object layers and turns target tiles into sprites. From then on, a(Graphics) paints
 * the play field and calls updateGame, which moves both sprites and detects walls, the sprites
 * meeting, and targets through processCollision. a_2 advances the water, explosions, clock and
 * targets, and does nothing until a(1) sets loaded. Best scores per level and unlock progress are
 * kept in the midlet settings under "scorelevelN" and "lastlevel".
 */
package BelveBex;

import com.jarbull.efw.manager.ag;
import com.jarbull.efw.manager.t;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;

import unnamed.AnimatedSprite;
import unnamed.DataUtil;
import unnamed.GameState;
import unnamed.ImageCache;
import unnamed.LayerUtil;
import unnamed.Level12;
import unnamed.Levels13To16;
import unnamed.Levels1To5;
import unnamed.Levels6To11;
import unnamed.ScreenSize;
import unnamed.SettingEntry;
import unnamed.TextRenderer;
import unnamed.TileLayer;
import unnamed.TimeCounter;

public final class GameCanvas extends t {

    private TileLayer waterLayer;
    private TileLayer objectLayer;
    private TileLayer digitLayer;
    private LayerManager mainSpriteLayer;
    private LayerManager overlayLayer;
    /**
     * Tile codes of the current level, indexed [row][column]; target codes are set to 0 here once
     * their sprites exist.
     */
    private int[][] levelMap;
    /**
     * Water grid, shared by all levels and read only for its size and initial cells.
     */
    private int[][] waterMap;
    private int[] levelDigits;
    /**
     * Static, so the highest cleared level carries over across level loads and canvas instances
     * while the class is loaded; it starts at 0 and feeds the "lastlevel" setting.
     */
    private static int maxLevelReached = 0;
    private int[] animSequence;
    private int[] animCounts;
    private int[] shipLeftFrames;
    private int[] shipRightFrames;
    private int[] shipUpFrames;
    private int[] shipDownFrames;
    private int[] ballLeftFrames;
    private int[] ballRightFrames;
    private int[] ballUpFrames;
    private int[] ballDownFrames;
    private int[] waterSequence;
    private int[][] waterSequences;
    private int objectMapWidth;
    private int objectMapHeight;
    private int tileSize;
    private int shipStartX;
    private int shipStartY;
    private int ballStartX;
    private int ballStartY;
    private AnimatedSprite shipSprite;
    private AnimatedSprite ballSprite;
    private AnimatedSprite explosionSprite;
    private AnimatedSprite explosionSprite2;
    /**
     * Pixels each sprite moves per frame: 2 in play, 0 while an explosion runs, which freezes both
     * sprites without skipping the move code.
     */
    private int moveStep;
    private int dxShip;
    private int dyShip;
    private int dxBall;
    private int dyBall;
    private int level;
    /**
     * Set by processCollision on a target hit; it stops movement and switches painting to the
     * well-done image until fire loads the next level.
     */
    private boolean levelComplete;
    /**
     * Raised by fire on the game-over image and consumed by a_2, which saves the score and opens
     * the game over screen.
     */
    private boolean pendingGameOver;
    /**
     * Target sprites of the current level; each is also held in mainSpriteLayer, so both are
     * cleared together before loadLevel.
     */
    private Vector plotSprites;
    private TimeCounter timeCounter;
    private int timeLimit;
    /**
     * Direction code of the current frame sequences: 0 down, 1 up, 2 left, 3 right, -1 for none
     * yet.
     */
    private int lastDirection;
    private boolean exploding;
    /**
     * Lets the crash check fire once per life; cleared when an explosion starts and set again on
     * respawn in a_2 or on a level load.
     */
    private boolean collisionArmed;
    private int waterCols;
    private int waterRows;
    private boolean gameOver;
    /**
     * Animated tile index shared by every water cell.
     */
    private int waterFillTile;
    /**
     * Zero-based menu index; the level played is selectedLevel + 1.
     */
    private int selectedLevel;
    /**
     * False until a(1) has built the sprites and the level, so a_2 can't touch them earlier.
     */
    private boolean loaded;
    /**
     * Vertical offset of the menu list; it changes only in steps of 7 from 0 and stops rising at
     * 0, so it stays 0 or negative.
     */
    private int menuScrollY;
    private Image backgroundImage;
    private boolean gameFinished;
    private int activeSequence[];
    private int sequenceIndex;
    private int sequenceLength;
    /**
     * Frames of input to skip after a(1); updateGame counts it down from 10.
     */
    private int startDelay;

    public GameCanvas() {
        animSequence = new int[]{1, 0, 2, 3};
        animCounts = new int[]{2, 2, 2, 2};
        // Each direction shows three frames, each held for three nextFrame calls; the ship uses
        // frames 0-11 of the shared 24-frame strip and the ball frames 12-23.
        shipLeftFrames = new int[]{6, 6, 6, 7, 7, 7, 8, 8, 8};
        shipRightFrames = new int[]{9, 9, 9, 10, 10, 10, 11, 11, 11};
        shipUpFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2};
        shipDownFrames = new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5};
        ballLeftFrames = new int[]{18, 18, 18, 19, 19, 19, 20, 20, 20};
        ballRightFrames = new int[]{21, 21, 21, 22, 22, 22, 23, 23, 23};
        ballUpFrames = new int[]{12, 12, 12, 13, 13, 13, 14, 14, 14};
        ballDownFrames = new int[]{15, 15, 15, 16, 16, 16, 17, 17, 17};
        waterSequence = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4};
        waterSequences = new int[][]{waterSequence};
        int total = 0;
        int grouped[][] = new int[animSequence.length][];
        int arranged[][] = new int[animSequence.length][];
        for (int i = 0; i < animSequence.length; i++) {
            grouped[i] = new int[animCounts[i]];
            for (int j = 0; j < animCounts[i]; j++) {
                grouped[i][j] = total++;
            }
        }
        for (int i = 0; i < animSequence.length; i++) {
            arranged[i] = grouped[animSequence[i]];
        }
        plotSprites = new Vector();
    }

    public final void a(int i) {
        // Only i == 1 resets and builds the game; every value still goes on to super.a(i) at the
        // end.
        if (i == 1) {
            lastDirection = -1;
            loaded = false;
            GameState.levelCleared = false;
            exploding = false;
            moveStep = 2;
            level = selectedLevel + 1;
            activeSequence = waterSequence;
            sequenceIndex = 0;
            // updateGame ignores input until this has counted down to 0.
            startDelay = 10;
            sequenceLength = activeSequence.length;
            // Only sets GameState.digitsX and digitsY, which loadLevel reads to place the level
            // number on the panel.
            new GameDefaults();
            // Ship and ball share a 24-frame strip, so a frame is a 24th of the image width. Their
            // positions here are from the previous load, or 0, and loadLevel sets them again.
            shipSprite = (new AnimatedSprite("/pictures/shipSprite128x160.png", ImageCache.getInstance().getImage("/pictures/shipSprite128x160.png").getWidth() / 24, ImageCache.getInstance().getImage("/pictures/shipSprite128x160.png").getHeight()));
            shipSprite.setFrame(0);
            shipSprite.setPosition(shipStartX, shipStartY);
            ballSprite = (new AnimatedSprite("/pictures/shipSprite128x160.png", ImageCache.getInstance().getImage("/pictures/shipSprite128x160.png").getWidth() / 24, ImageCache.getInstance().getImage("/pictures/shipSprite128x160.png").getHeight()));
            ballSprite.setFrame(13);
            ballSprite.setPosition(ballStartX, ballStartY);
            // Explosion frames are an eighth of the image width; the sequence shows frames 0-5 for
            // two ticks each, and a_2 ends the explosion when either sprite reports frame 7.
            explosionSprite = (new AnimatedSprite("/pictures/Explosion128x160.png", ImageCache.getInstance().getImage("/pictures/Explosion128x160.png").getWidth() / 8, ImageCache.getInstance().getImage("/pictures/Explosion128x160.png").getHeight()));
            int explosionSequence[] = {
                0, 0, 1, 1, 2, 2, 3, 3, 4, 4,
                5, 5
            };
            explosionSprite.setFrameSequence(explosionSequence);
            explosionSprite2 = (new AnimatedSprite("/pictures/Explosion128x160.png", ImageCache.getInstance().getImage("/pictures/Explosion128x160.png").getWidth() / 8, ImageCache.getInstance().getImage("/pictures/Explosion128x160.png").getHeight()));
            int secondSequence[] = {
                0, 0, 1, 1, 2, 2, 3, 3, 4, 4,
                5, 5
            };
            explosionSprite2.setFrameSequence(secondSequence);
            // Targets and counter of a level played before on this canvas go first: loadLevel
            // appends targets, and scores the previous level with a counter it finds.
            plotSprites.removeAllElements();
            timeCounter = null;
            loadLevel();
            // Only from here on may a_2 animate the level.
            loaded = true;
        }
        super.a(i);
    }

    /**
     * Builds the play field for the current value of level. It is called from a(1) and from
     * updateGame after a cleared level, each time after plotSprites has been emptied. Both layer
     * managers, the layers, the digits and the time counter are made anew.
     */
    private void loadLevel() {
        // A new level starts with crashes live and the game unpaused.
        collisionArmed = true;
        GameState.paused = false;
        try {
            // a(1) drops the counter, so a load from the menu stores no
            // score. For example, reaching level 4 with getTime() = 25 gives 3000 - 250 = 2750,
            // saved under "scorelevel3".
            if (timeCounter != null) {
                GameState.score = (level - 1) * 1000 - timeCounter.getTime() * 10;
                saveLevelScore(level - 1, GameState.score);
            }
        } catch (Exception exception1) {
        }
        // Every level uses the same water grid.
        waterMap = DataUtil.toGrid(Levels1To5.water);
        waterCols = waterMap[0].length;
        waterRows = waterMap.length;
        mainSpriteLayer = new LayerManager();
        overlayLayer = new LayerManager();
        waterLayer = new TileLayer(waterCols, waterRows, "/pictures/Sprite-Water18pix.png", 18, 18);
        tileSize = 5;
        // The object layer is sized from level1's grid for all levels, so the cell loops below
        // assume no level grid is larger than level1's.
        levelMap = DataUtil.toGrid(Levels1To5.level1);
        objectMapWidth = levelMap[0].length;
        objectMapHeight = levelMap.length;
        // Tile set by level: 1-8 object5, 9-12 object5_2, 13-16 ice; for any other level
        // objectLayer keeps its previous object.
        if (level < 9) {
            objectLayer = new TileLayer(objectMapWidth, objectMapHeight, "/pictures/object5.png", tileSize, tileSize);
        }
        if (level <= 12 && level >= 9) {
            objectLayer = new TileLayer(objectMapWidth, objectMapHeight, "/pictures/object5_2.png", tileSize, tileSize);
        }
        if (level >= 13 && level <= 16) {
            objectLayer = new TileLayer(objectMapWidth, objectMapHeight, "/pictures/iceLayer5x5.png", tileSize, tileSize);
        }
        // Four digit cells in one row, each tile a tenth of the digit image width.
        digitLayer = new TileLayer(4, 1, "/pictures/cifri128x160.png", ImageCache.getInstance().getImage("/pictures/cifri128x160.png").getWidth() / 10, ImageCache.getInstance().getImage("/pictures/cifri128x160.png").getHeight());
        levelDigits = DataUtil.toDigits(level);
        digitLayer.setPosition(GameState.digitsX, GameState.digitsY);
        LayerUtil.setDigits(digitLayer, levelDigits);
        waterFillTile = waterLayer.createAnimatedTile(1);
        for (int i = 0; i < waterMap.length; i++) {
            for (int j = 0; j < waterMap[i].length; j++) {
                waterLayer.setCell(j, i, waterMap[i][j]);
            }

        }
        // Every cell points at the one animated tile, so a single setAnimatedTile call in a_2
        // animates the whole surface.
        for (int i = 0; i < waterMap.length; i++) {
            for (int j = 0; j < waterMap[i].length; j++) {
                waterLayer.setCell(j, i, waterFillTile);
            }

        }

        // Per-level time limit and start positions in pixels. A level outside 1-16 keeps level1's
        // grid and the previous limit and positions.
        switch (level) {
            case 1:
                timeLimit = 10;
                levelMap = DataUtil.toGrid(Levels1To5.level1);
                shipStartX = 60;
                shipStartY = 35;
                ballStartX = 62;
                ballStartY = 107;
                break;
            case 2:
                timeLimit = 10;
                levelMap = DataUtil.toGrid(Levels1To5.level2);
                shipStartX = 62;
                shipStartY = 66;
                ballStartX = 62;
                ballStartY = 74;
                break;
            case 3:
                timeLimit = 30;
                levelMap = DataUtil.toGrid(Levels1To5.level3);
                shipStartX = 10;
                shipStartY = 5;
                ballStartX = 112;
                ballStartY = 137;
                break;
            case 4:
                timeLimit = 80;
                levelMap = DataUtil.toGrid(Levels1To5.level4);
                shipStartX = 10;
                shipStartY = 5;
                ballStartX = 112;
                ballStartY = 137;
                break;
            case 5:
                timeLimit = 50;
                levelMap = DataUtil.toGrid(Levels1To5.level5);
                shipStartX = 10;
                shipStartY = 5;
                ballStartX = 112;
                ballStartY = 137;
                break;
            case 6:
                timeLimit = 70;
                levelMap = DataUtil.toGrid(Levels6To11.level6);
                shipStartX = 112;
                shipStartY = 65;
                ballStartX = 12;
                ballStartY = 77;
                break;
            case 7:
                timeLimit = 70;
                levelMap = DataUtil.toGrid(Levels6To11.level7);
                shipStartX = 110;
                shipStartY = 65;
                ballStartX = 12;
                ballStartY = 77;
                break;
            case 8:
                timeLimit = 50;
                levelMap = DataUtil.toGrid(Levels6To11.level8);
                shipStartX = 25;
                shipStartY = 35;
                ballStartX = 97;
                ballStartY = 107;
                break;
            case 9:
                timeLimit = 70;
                levelMap = DataUtil.toGrid(Levels6To11.level9);
                shipStartX = 10;
                shipStartY = 5;
                ballStartX = 112;
                ballStartY = 137;
                break;

            case 10:
                timeLimit = 120;
                levelMap = DataUtil.toGrid(Levels6To11.level10);
                shipStartX = 10;
                shipStartY = 5;
                ballStartX = 112;
                ballStartY = 137;
                break;
            case 11:
                timeLimit = 100;
                levelMap = DataUtil.toGrid(Levels6To11.level11);
                shipStartX = 10;
                shipStartY = 5;
                ballStartX = 112;
                ballStartY = 137;
                break;
            case 12:
                timeLimit = 80;
                levelMap = DataUtil.toGrid(Level12.level12);
                shipStartX = 62;
                shipStartY = 74;
                ballStartX = 62;
                ballStartY = 66;
                break;
            case 13:
                timeLimit = 50;
                levelMap = DataUtil.toGrid(Levels13To16.level13);
                shipStartX = 62;
                shipStartY = 70;
                ballStartX = 50;
                ballStartY = 70;
                break;

            case 14:
                timeLimit = 100;
                levelMap = DataUtil.toGrid(Levels13To16.level14);
                shipStartX = 107;
                shipStartY = 7;
                ballStartX = 5;
                ballStartY = 135;
                break;
            case 15:
                timeLimit = 100;
                levelMap = DataUtil.toGrid(Levels13To16.level15);
                shipStartX = 5;
                shipStartY = 60;
                ballStartX = 107;
                ballStartY = 82;
                break;
            case 16:
                timeLimit = 60;
                levelMap = DataUtil.toGrid(Levels13To16.level16);
                shipStartX = 5;
                shipStartY = 5;
                ballStartX = 107;
                ballStartY = 137;
                break;
        }
        // Putting the sprites on the new starts also resets them after a cleared level.
        shipSprite.setPosition(shipStartX, shipStartY);
        ballSprite.setPosition(ballStartX, ballStartY);
        // A new counter built with this level's timeLimit replaces the old one; it stays paused
        // until updateGame sees the first key.
        timeCounter = new TimeCounter(10, 1, ImageCache.getInstance().getImage("/pictures/cifri128x160.png").getWidth() / 10, ImageCache.getInstance().getImage("/pictures/cifri128x160.png").getHeight(), timeLimit);
        timeCounter.setPaused(true);
        for (int k = 0; k < levelMap.length; k++) {
            for (int l = 0; l < levelMap[k].length; l++) {
                objectLayer.setCell(l, k, levelMap[k][l]);
                // target tiles are replaced by animated target sprites
                if (level < 13) {
                    // 145 marks a ship target and 146 a ball target.
                    if (levelMap[k][l] == 145 || levelMap[k][l] == 146) {
                        PlotAnimation animatedSprite = new PlotAnimation("/pictures/animacPlot128x160.png", ImageCache.getInstance().getImage("/pictures/animacPlot128x160.png").getWidth() / 20, ImageCache.getInstance().getImage("/pictures/animacPlot128x160.png").getHeight());
                        plotSprites.addElement(animatedSprite);
                        int ai[] = LayerUtil.cellToPixel(k, l, tileSize, tileSize);
                        if (levelMap[k][l] == 145) {
                            // Type 0 counts only for the ship in processCollision; its sequence
                            // shows frames 10-19 for three ticks each.
                            animatedSprite.setType(0);
                            animatedSprite.setPosition(ai[0], ai[1]);
                            int shipSeq[] = {
                                10, 10, 10, 11, 11, 11, 12, 12, 12, 13,
                                13, 13, 14, 14, 14, 15, 15, 15, 16, 16,
                                16, 17, 17, 17, 18, 18, 18, 19, 19, 19
                            };
                            animatedSprite.setFrameSequence(shipSeq);
                        } else {
                            // Type 1 counts only for the ball; its sequence shows frames 0-9 for
                            // three ticks each.
                            animatedSprite.setType(1);
                            animatedSprite.setPosition(ai[0], ai[1]);
                            int ballSeq[] = {
                                0, 0, 0, 1, 1, 1, 2, 2, 2, 3,
                                3, 3, 4, 4, 4, 5, 5, 5, 6, 6,
                                6, 7, 7, 7, 8, 8, 8, 9, 9, 9
                            };
                            animatedSprite.setFrameSequence(ballSeq);
                        }
                        // Clearing the cell to 0, the empty tile, keeps the target from counting
                        // as a wall in the collidesWith(objectLayer) checks.
                        levelMap[k][l] = 0;
                        objectLayer.setCell(l, k, levelMap[k][l]);
                        mainSpriteLayer.append(animatedSprite);
                        // LayerManager.insert first removes a layer already present, so the target
                        // ends at index 0 and is drawn above every other layer.
                        mainSpriteLayer.insert(animatedSprite, 0);
                    }
                } else if (level > 12) {
                    // Ice levels use codes 22 for the ship target and 23 for the ball target.
                    if ((levelMap[k][l] == 22) || (levelMap[k][l] == 23)) {
                        PlotAnimation animatedSprite = new PlotAnimation("/pictures/animacPlot128x160.png", ImageCache.getInstance().getImage("/pictures/animacPlot128x160.png").getWidth() / 20, ImageCache.getInstance().getImage("/pictures/animacPlot128x160.png").getHeight());
                        plotSprites.addElement(animatedSprite);
                        int ai[] = LayerUtil.cellToPixel(k, l, tileSize, tileSize);
                        if (levelMap[k][l] == 22) {
                            animatedSprite.setType(0);
                            animatedSprite.setPosition(ai[0], ai[1]);
                            int shipSeq[] = {
                                10, 10, 10, 11, 11, 11, 12, 12, 12, 13,
                                13, 13, 14, 14, 14, 15, 15, 15, 16, 16,
                                16, 17, 17, 17, 18, 18, 18, 19, 19, 19
                            };
                            animatedSprite.setFrameSequence(shipSeq);
                        } else {
                            animatedSprite.setType(1);
                            animatedSprite.setPosition(ai[0], ai[1]);
                            int ballSeq[] = {
                                0, 0, 0, 1, 1, 1, 2, 2, 2, 3,
                                3, 3, 4, 4, 4, 5, 5, 5, 6, 6,
                                6, 7, 7, 7, 8, 8, 8, 9, 9, 9
                            };
                            animatedSprite.setFrameSequence(ballSeq);
                        }
                        levelMap[k][l] = 0;
                        objectLayer.setCell(l, k, levelMap[k][l]);
                        mainSpriteLayer.append(animatedSprite);
                        mainSpriteLayer.insert(animatedSprite, 0);
                    }
                }
            }

        }

        // The overlay holds the counter and the level number above the panel; in mainSpriteLayer
        // the targets stay on top, then the object layer, with the water lowest.
        overlayLayer.append(timeCounter.getLayer());
        overlayLayer.append(digitLayer);
        mainSpriteLayer.append(objectLayer);
        mainSpriteLayer.append(waterLayer);
    }

    /**
     * Menu key handler; it does nothing outside mode 0.
     */
    public final void b(int key) {
        if (GameState.getInstance().getMode() != 0) {
            return;
        }
        switch (key) {
            case -203:
            case 205:
            case 225:
                lastDirection = -1;
                // Levels past the third need the activation check to pass; otherwise the
                // activation screen opens and no level request is sent.
                if (selectedLevel > 2 && com.jarbull.efw.manager.af.a().a_3() == 0) {
                    new com.jarbull.efw.manager.a(this, "OPENMENU", "activationscreen").a();
                    break;
                }
                com.jarbull.efw.manager.a menu = new com.jarbull.efw.manager.a(this, "SETCURRENTLEVEL", "next");
                menu.a();
                break;

            case 202:
            case 221:
                // Selection wraps within the unlocked range. For example, with unlockedLevels 4,
                // moving below index 0 goes to index 3, and moving above index 3 goes back to 0.
                selectedLevel--;
                if (selectedLevel < 0) {
                    selectedLevel = ((PMMidlet) PMMidlet.getInstance()).unlockedLevels - 1;
                }
                break;

            case 208:
            case 222:
                selectedLevel++;
                if (selectedLevel > ((PMMidlet) PMMidlet.getInstance()).unlockedLevels - 1) {
                    selectedLevel = 0;
                }
                break;
        }
    }

    /**
     * One frame of play logic, run from a(Graphics) after drawing; a() supplies the key bits
     * tested against LEFT_PRESSED and the others.
     */
    private void updateGame(Graphics g) {
        if (GameState.getInstance().getMode() == 0) {
            return;
        }
        int keyActions = a();
        // The key state is read before this check, so keys held during the start delay are
        // dropped.
        if (startDelay > 0) {
            startDelay--;
            return;
        }
        if (GameState.paused) {
            return;
        }
        // Targets are tested before this frame's move, at last frame's positions; a hit sets
        // levelComplete and so skips the move below.
        if (keyActions != 0 && !levelComplete) {
            processCollision(g);
        }
        if (!levelComplete) {
            // Sprites animate and the clock runs only while a key is held; the first key also
            // unpauses the counter.
            if (keyActions != 0) {
                shipSprite.nextFrame();
                ballSprite.nextFrame();
                timeCounter.update();
                timeCounter.setPaused(false);
            }
            // A solid object cell or the two sprites touching blow both up: movement stops, both
            // hide, and explosions are placed 5 pixels up and left of them. Clearing
            // collisionArmed keeps this from firing again until a_2 respawns them.
            if ((shipSprite.collidesWith(objectLayer, true) || ballSprite.collidesWith(objectLayer, true) || shipSprite.collidesWith(ballSprite, true)) & collisionArmed) {
                moveStep = 0;
                exploding = true;
                shipSprite.setVisible(false);
                ballSprite.setVisible(false);
                explosionSprite.setPosition(shipSprite.getX() - 5, shipSprite.getY() - 5);
                explosionSprite2.setPosition(ballSprite.getX() - 5, ballSprite.getY() - 5);
                collisionArmed = false;
            }
            // the ball always moves opposite to the ship
            if ((keyActions & LEFT_PRESSED) != 0) {
                // Only one direction counts per frame, in the order left, right, up, down. For
                // example, with moveStep 2 and left held, the ship moves to x - 2 and the ball to
                // x + 2.
                dxShip = -moveStep;
                dyShip = 0;
                dxBall = moveStep;
                dyBall = 0;
                shipSprite.move(dxShip, dyShip);
                ballSprite.move(dxBall, dyBall);
                // The frame sequences change only when com.jarbull.efw.manager.b.a accepts
                // direction code 2 against lastDirection, which then records it; the other
                // branches do the same with codes 3, 1 and 0.
                if (com.jarbull.efw.manager.b.a(2, lastDirection)) {
                    shipSprite.setFrameSequence(shipLeftFrames);
                    ballSprite.setFrameSequence(ballRightFrames);
                    lastDirection = 2;
                }
            } else if ((keyActions & RIGHT_PRESSED) != 0) {
                dxShip = moveStep;
                dyShip = 0;
                dxBall = -moveStep;
                dyBall = 0;
                shipSprite.move(dxShip, dyShip);
                ballSprite.move(dxBall, dyBall);
                if (com.jarbull.efw.manager.b.a(3, lastDirection)) {
                    shipSprite.setFrameSequence(shipRightFrames);
                    ballSprite.setFrameSequence(ballLeftFrames);
                    lastDirection = 3;
                }
            } else if ((keyActions & UP_PRESSED) != 0) {
                dxShip = 0;
                dyShip = -moveStep;
                dxBall = 0;
                dyBall = moveStep;
                shipSprite.move(dxShip, dyShip);
                ballSprite.move(dxBall, dyBall);
                if (com.jarbull.efw.manager.b.a(1, lastDirection)) {
                    shipSprite.setFrameSequence(shipUpFrames);
                    ballSprite.setFrameSequence(ballDownFrames);
                    lastDirection = 1;
                }
            } else if ((keyActions & DOWN_PRESSED) != 0) {
                dxShip = 0;
                dyShip = moveStep;
                dxBall = 0;
                dyBall = -moveStep;
                shipSprite.move(dxShip, dyShip);
                ballSprite.move(dxBall, dyBall);
                if (com.jarbull.efw.manager.b.a(0, lastDirection)) {
                    shipSprite.setFrameSequence(shipDownFrames);
                    ballSprite.setFrameSequence(ballUpFrames);
                    lastDirection = 0;
                }
            }
        }
        if ((keyActions & FIRE_PRESSED) != 0) {
            // Fire on the game-over image leaves the game over screen to a_2.
            if (gameOver) {
                gameOver = false;
                pendingGameOver = true;
            }
            // Fire on the well-done image removes the old layers and targets. loadLevel then
            // builds the level that processCollision already advanced to and scores the one just
            // cleared.
            if (levelComplete) {
                GameState.levelCleared = false;
                levelComplete = false;
                mainSpriteLayer.remove(waterLayer);
                mainSpriteLayer.remove(objectLayer);
                for (int i = 0; i < plotSprites.size(); i++) {
                    AnimatedSprite sprite = (AnimatedSprite) plotSprites.elementAt(i);
                    mainSpriteLayer.remove(sprite);
                }

                plotSprites.removeAllElements();
                loadLevel();
            }
        }
    }

    /**
     * Checks each target against its own sprite. The first hit completes the level, and later hits
     * in the same loop are skipped by the levelComplete guard.
     */
    private void processCollision(Graphics g) {
        for (int k1 = 0; k1 < plotSprites.size(); k1++) {
            PlotAnimation sprite = (PlotAnimation) plotSprites.elementAt(k1);
            if ((shipSprite.collidesWith(sprite, true) && (sprite.getType() == 0)) || (ballSprite.collidesWith(sprite, true) && (sprite.getType() == 1))) {
                if (!levelComplete) {
                    levelComplete = true;
                    if (maxLevelReached < level) {
                        maxLevelReached = level;
                    }
                    // level advances at once, so loadLevel later scores level - 1, the level just
                    // cleared.
                    level++;
                    // The stored value is the number of levels to unlock. For example, clearing
                    // level 3 stores "4", so PMMidlet.unlockedLevels becomes 4 and menu entries 1-4
                    // open.
                    PMMidlet.getInstance().getSettings().a(new SettingEntry("lastlevel", Integer.toString(maxLevelReached+1)));
                    // Clearing level 16 ends the game; the next a(Graphics) scores it and opens
                    // the end screen.
                    if (level == 17) {
                        gameFinished = true;
                        break;
                    }
                    // Moving on to level 4 or later needs the activation check to pass.
                    if (level > 3 && com.jarbull.efw.manager.af.a().a_3() == 0) {
                        new com.jarbull.efw.manager.a(this, "OPENMENU", "activationscreen").a();
                        break;
                    }
                    if (!gameFinished) {
                        System.out.println("++++++++");
                        // The well-done image is drawn at once with this frame's Graphics;
                        // a(Graphics) keeps drawing it while levelComplete holds.
                        g.drawImage(ImageCache.getInstance().getImage("/pictures/wellDone128x160.png"), 0, 0, 20);
                    }
                }
            }
        }
    }

    /**
     * Paints one frame and drives play: the menu in mode 0, the end sequence once gameFinished is
     * set, otherwise the play field followed by updateGame.
     */
    public final void a(Graphics g) {
        if (GameState.getInstance().getMode() == 0) {
            // level selection screen
            g.setColor(0);
            g.fillRect(0, 0, ScreenSize.getInstance().getWidth(), ScreenSize.getInstance().getHeight());
            int animOffset = 0;
            TextRenderer.getInstance().setColor(0);
            backgroundImage = ImageCache.getInstance().getImage("/pictures/background.png");
            // Rows are centred horizontally; ImageH is the row step, one pixel more than the row
            // image height.
            int ImageW = (ScreenSize.getInstance().getWidth() - ImageCache.getInstance().getImage("/pictures/1.png").getWidth()) / 2;
            int ImageH = ImageCache.getInstance().getImage("/pictures/1.png").getHeight()+1;

            // the entries are drawn at the scroll position from before this frame's adjustment
            int scrollY = menuScrollY;
            // Scrolls 7 pixels per frame to keep the selected row near mid-screen. For example, on
            // a 160-pixel screen with a 20-pixel step, index 5 gives 100 > 87 while 320 > 160, so
            // menuScrollY goes to -7, then -14, where 86 no longer exceeds 87. Going back up adds
            // 7 until the row sits no higher than 73 or the offset is back to 0.
            if (scrollY + selectedLevel * ImageH > ((ScreenSize.getInstance().getHeight() / 2) + 7) && scrollY + ImageH * 16 > ScreenSize.getInstance().getHeight()) {
                menuScrollY -= 7;
            } else if (menuScrollY != 0 && scrollY + selectedLevel * ImageH < ((ScreenSize.getInstance().getHeight() / 2) - 7)) {
                menuScrollY += 7;
            }
            g.drawImage(backgroundImage, 0, 0, 20);

            for (int k = 0; k < 16; k++) {
                // Rows past the third show BUY while the activation check fails; otherwise they
                // show the stored best score, 0 when none is stored.
                StringBuffer s = (new StringBuffer("Level ")).append(k + 1);
                if (com.jarbull.efw.manager.af.a().a_3() == 0 && k > 2) {
                    s.append(" - ").append("BUY");
                } else {
                    s.append(" - ").append(levelScore(k + 1));
                }
                Image image;
                // Rows at or past unlockedLevels are locked. The scroll math uses the height of
                // 1.png, which matches the row step only while 1.png, 2.png and 3.png share a
                // height.
                if (k >= ((PMMidlet) PMMidlet.getInstance()).unlockedLevels) {
                    image = ImageCache.getInstance().getImage("/pictures/1.png");
                    TextRenderer.getInstance().setFont(TextRenderer.getInstance().getFont("space"));
                } else if (selectedLevel == k) {
                    image = ImageCache.getInstance().getImage("/pictures/3.png");
                    TextRenderer.getInstance().setFont(TextRenderer.getInstance().getFont("space"));
                } else {
                    image = ImageCache.getInstance().getImage("/pictures/2.png");
                    TextRenderer.getInstance().setFont(TextRenderer.getInstance().getFont("space"));
                }
                g.drawImage(image, ImageW, (scrollY + animOffset), 0);
                // Text goes a quarter screen width minus 20 pixels right of the row's left edge
                // and 6 pixels below its top.
                TextRenderer.getInstance().drawString(g, s.toString(),( (ImageW + (ScreenSize.getInstance().getWidth() / 4)) - 20),  (scrollY + animOffset +6));
                animOffset += image.getHeight() + 1;
            }

            g.setColor(0xffffff);
            return;
        }
        if (gameFinished) {
            // level is 17 here, so this stores the score for level 16, then posts the sum of all
            // 16 best scores to scoreboard 0.
            GameState.score = (level - 1) * 1000 - timeCounter.getTime() * 10;
            saveLevelScore(level - 1, GameState.score);
            GameState.getInstance().getScoreBoard(0).setScore(totalScore());
            GameState.getInstance().getScoreBoard(0).save();
            com.jarbull.efw.manager.a s = new com.jarbull.efw.manager.a(this, "OPENMENU", "endGame");
            s.a();
            // The Timer runs EndGameTask with this canvas, first after 2000 ms and then every 30
            // ms.
            Timer timer = new Timer();
            timer.schedule(new EndGameTask(this), 2000L, 30L);
            return;
        }
        if (!levelComplete) {
            // Draw order: layers, ball, ship, explosions, the panel at y = 150, then the counter
            // and level digits above it.
            mainSpriteLayer.paint(g, 0, 0);
            ballSprite.paint(g);
            shipSprite.paint(g);
            if (exploding) {
                explosionSprite.paint(g);
                explosionSprite2.paint(g);
            }
            g.drawImage(ImageCache.getInstance().getImage("/pictures/panel128x160.png"), 0, 150, 20);
            overlayLayer.paint(g, 0, 0);
            // updateGame runs after drawing, so its moves show on the next frame; the game-over
            // image is drawn last, over everything.
            updateGame(g);
            if (gameOver) {
                g.drawImage(ImageCache.getInstance().getImage("/pictures/gameOver128x160.png"), 0, 0, 20);
            }
        } else {
            // While levelComplete holds only the well-done image shows, and updateGame still runs
            // so fire can load the next level.
            g.drawImage(ImageCache.getInstance().getImage("/pictures/wellDone128x160.png"), 0, 0, 20);
            updateGame(g);
        }
    }

    /**
     * Per-tick animation step; idle in the menu and before a(1) has loaded a level, and frozen
     * while levelComplete holds.
     */
    public final void a_2() {
        if (GameState.getInstance().getMode() == 0 || !loaded) {
            return;
        }
        if (!levelComplete) {
            sequenceIndex++;
            // The water cycles through waterSequence's 16 entries, showing each of tiles 1-4 for 4
            // ticks.
            if (sequenceIndex > sequenceLength - 1) {
                sequenceIndex = 0;
            }
            waterLayer.setAnimatedTile(waterFillTile, activeSequence[sequenceIndex]);
            if (exploding) {
                // When either explosion reports frame 7, both sprites go back to their starts,
                // reappear, get moveStep 2 back and rearm crash checks.
                if (explosionSprite.getFrame() == 7 || explosionSprite2.getFrame() == 7) {
                    exploding = false;
                    moveStep = 2;
                    shipSprite.setPosition(shipStartX, shipStartY);
                    ballSprite.setPosition(ballStartX, ballStartY);
                    shipSprite.setVisible(true);
                    ballSprite.setVisible(true);
                    collisionArmed = true;
                }
                explosionSprite.nextFrame();
                explosionSprite2.nextFrame();
            }
            // A counter reading of -1 raises gameOver; setting it to -2 keeps this branch from
            // firing again.
            if (timeCounter.getTime() == -1) {
                timeCounter.setTime(-2);
                gameOver = true;
            }
            if (pendingGameOver) {
                // Posts GameState.score, which this class sets when it scores a cleared level.
                GameState.getInstance().getScoreBoard(0).setScore(GameState.score);
                GameState.getInstance().getScoreBoard(0).save();
                com.jarbull.efw.manager.a s = new com.jarbull.efw.manager.a(this, "OPENMENU", "gameoverscreen");
                s.a();
                pendingGameOver = false;
            }
            // Targets animate every tick while the level is in play.
            for (int i = 0; i < plotSprites.size(); i++) {
                AnimatedSprite sprite = (AnimatedSprite) plotSprites.elementAt(i);
                sprite.nextFrame();
            }
        }
    }

    /**
     * Keeps the best score per level under "scorelevel" + level1. A missing or unreadable entry
     * counts as 0, so a score of 0 or less is never stored. For example, with "2750" stored, 2600
     * is dropped and 2800 replaces it.
     */
    private static void saveLevelScore(int level1, int i) {
        ag set;
        set = PMMidlet.getInstance().getSettings();
        String key = "scorelevel" + level1;
        int j = 0;
        try {
            j = Integer.parseInt(set.a(key));
        } catch (Exception e) {
        }
        if (i > j) {
            set.a(new SettingEntry(key, Integer.toString(i)));
        }
    }

    /**
     * Sums the best scores of levels 1-16; missing or unreadable entries count as 0.
     */
    private static int totalScore() {
        ag set;
        set = PMMidlet.getInstance().getSettings();
        int j = 0;
        for (int i = 1; i <= 16; i++) {
            try {
                j += Integer.parseInt(set.a("scorelevel" + i));
            } catch (Exception e) {
            }
        }

        return j;
    }

    /**
     * Stored best score for level i, or 0 when the entry is missing or unreadable; the menu labels
     * use it.
     */
    private static int levelScore(int i) {
        ag set;
        set = PMMidlet.getInstance().getSettings();
        int j = 0;
        try {
            j = Integer.parseInt(set.a("scorelevel" + i));
        } catch (Exception e) {
        }
        return j;
    }
}
