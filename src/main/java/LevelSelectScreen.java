import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends BaseScreen implements Runnable {

    // states in which checkExit keeps this screen open
    public static final int[] exitStates = {
            1, 10, 11, 28, 46
    };
    private final byte[] levelLimits = {10, 10, 1, 1, 1};
    private final short[] iconIds = {
            24, 23, 22, 26, 25
    };
    private final short[] rowIconIds = {
            66, 67, 68, 69, 70, 71
    };
    private final short[] pageIds = {
            35, 37, 45, 43, 33, 41, 31, 49, 47, 39,
            23, 24, 25, 26, 27, 23, 24, 25, 26, 27
    };
    private final short[] tabIds = {
            8, 9, 10, 11, 12
    };
    private final short[] headerIds = {
            140, 141, 142, 143, 144
    };
    private int[] menuItems = {
            -1, 111, 122, 112, 44
    };
    // sprite instances for active screen
    private Sprite overlaySprite;
    private Sprite cursorSprite;
    // current menu selection index
    private int selectedRow;
    // selected index into levelList
    private int selectedLevel;
    // first level index of the current difficulty
    private int levelOffset;
    // text id for the tier line on the main menu
    private int tierTextId;
    // text id for the current tier header
    private int headingId;
    // sprite set loaded
    private boolean spritesLoaded;
    // max rendered menu row
    private final int maxMenuIndex;
    private int cooldown;
    private int holdTimer;
    private int heldKeys;
    // right-hand preview sprite loaded
    private boolean rightDrawn;
    // full repaint pending
    private boolean needsRedraw;

    public LevelSelectScreen(GameApp game, SpriteSet renderer) {
        super(game);
        System.gc();
        this.renderer = renderer;
        selectedRow = 0;
        upgradePoints = 0;
        leftDrawn = false;
        rightDrawn = false;
        sideDrawn = false;
        needsRedraw = true;
        remainingPoints = 0;
        paintCount = 0;
        textBuffer = new StringBuffer();
        scrollOffset = 0;
        leftSelection = 0;
        rightSelection = 1;
        sideSelection = 0;
        savedState = -1;
        maxMenuIndex = menuItems.length - 1;
        updateLevelRange();
        currentStats = new int[LevelData.stats[0].length];
        savedStats = new int[LevelData.stats[0].length];
        letters = new char[27];
        for (int i = 0; i < 26; i++) {
            letters[i] = (char) (65 + i);
        }
        letters[26] = ' ';
        System.gc();
    }

    public final synchronized void loadSprites() {
        System.gc();
        game.setScreen(1);
        loadProgress = 1;
        renderer.loadSprite(game.spriteBank, 52);
        renderer.loadSprite(game.spriteBank, 91);
        renderer.loadSprite(game.spriteBank, 90);
        renderer.loadSprite(game.spriteBank, 93);
        renderer.loadSprite(game.spriteBank, 92);
        renderer.loadSprite(game.spriteBank, 101);
        renderer.loadSprite(game.spriteBank, 89);
        loadProgress = 20;
        if (game.loadCancelled) {
            return;
        }
        overlaySprite = renderer.createSprite();
        overlaySprite.start(89, true, true);
        cursorSprite = renderer.createSprite();
        cursorSprite.start(89, true, true);
        frameSprite = renderer.createSprite();
        frameSprite.start(89, true, true);
        loadProgress = 30;
        loadProgress = 50;
        loadProgress = 60;
        if (game.loadCancelled) {
            return;
        }
        int[] clipRegion = {120, 43, 84, 75};
        int[] clipRegion2 = {105, 53, 119, 104};
        clipBounds = clipRegion;
        clipBoundsAlt = clipRegion2;
        loadProgress = 70;
        if (game.loadCancelled) {
            return;
        }
        refreshSelection();
        loadProgress = 80;
        int unused = 0;
        sprites = new Sprite[10];
        for (int i = 0; i < 10; i++) {
            sprites[i] = renderer.createSprite();
            if (i % 2 == 0) {
                sprites[i].start(91, true, true);
            } else {
                sprites[i].start(93, true, true);
            }
        }
        loadProgress = 90;
        if (game.loadCancelled) {
            return;
        }
        arrowSprites = new Sprite[2];
        arrowSprites[0] = renderer.createSprite();
        arrowSprites[0].start(91, true, true);
        arrowSprites[1] = renderer.createSprite();
        arrowSprites[1].start(93, true, true);
        spritesLoaded = false;
        System.currentTimeMillis();
        state = -1;
        loadProgress = 100;
        active = true;
        System.gc();
    }

    /**
     * Picks the first main-menu entry from the saved game flags.
     */
    public final void refreshSelection() {
        if (game.hasSave) {
            int iconId = 114;
            if (game.levelSelected) {
                iconId = 110;
            }
            if (!game.statsSaved) {
                iconId = 115;
            }
            if (iconId == 110) {
                updateLevelRange();
                buildLevelList();
                for (int i = 0; i < levelList.length; i++) {
                    if (levelList[i] == game.selectedLevelId) {
                        selectedLevel = i;
                    }
                }
                selectLevel();
            }
            if (game.hasSave) {
                scrollOffset = game.lastLevel;
            }
            menuItems[0] = iconId;
        }
    }

    /**
     * Leaves the screen unless the current state is one of the exit states.
     */
    public final void checkExit() {
        if (active) {
            boolean prepareUnload = true;
            for (int i = 0; prepareUnload && i < exitStates.length; i++) {
                if (state == exitStates[i]) {
                    prepareUnload = false;
                }
            }
            if (prepareUnload) {
                game.goBack();
            }
        }
    }

    public final void requestRedraw() {
        needsRedraw = true;
        System.currentTimeMillis();
    }

    public final synchronized void releaseSprites() {
        System.gc();
        arrowSprites[1] = null;
        arrowSprites[0] = null;
        arrowSprites = null;
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
        sprites = null;
        frameSprite = null;
        cursorSprite = null;
        overlaySprite = null;
        renderer.unloadSprite(89);
        renderer.unloadSprite(101);
        renderer.unloadSprite(92);
        renderer.unloadSprite(93);
        renderer.unloadSprite(90);
        renderer.unloadSprite(91);
        renderer.unloadSprite(52);
        game.releaseAssets();
        System.gc();
    }

    /**
     * Paints the current state of the screen.
     */
    public final void render(Graphics graphics) {
        switch (state) {
            case 1:
                renderTitle(graphics);
                return;
            case 7:
            case 8:
                renderLevelGrid(graphics);
                game.setScreen(5);
                return;
            case 9:
                renderUpgradeList(graphics);
                game.setScreen(5);
                return;
            case 10:
                if (needsRedraw && paintCount < 1) {
                    renderLevelSelect(graphics);
                    game.setScreen(1);
                    return;
                }
                break;
            case 13:
            case 20:
                renderStats(graphics);
                game.setScreen(4);
                return;
            case 16:
            case 17:
            case 19:
            case 44:
                renderMenu(graphics);
                return;
            case 18:
                if (needsRedraw) {
                    renderHelp(graphics);
                    game.setScreen(3);
                    return;
                }
                break;
            case 23:
                game.setScreen(5);
                renderLevelInfo(graphics);
                return;
            case 45:
                game.setScreen(1);
                renderRanking(graphics);
                break;
            case 46:
                renderIntro(graphics);
                return;
            default:
                break;
        }

    }

    private void renderIntro(Graphics graphics) {
        if (needsRedraw) {
            needsRedraw = false;
            int screenWidth = game.getWidth();
            int screenHeight = game.getHeight();
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (elapsed < 700L) {
                renderer.drawSprite(graphics, 76, 0,
                        screenWidth >> 1, screenHeight >> 1, false, false);
                return;
            }
            renderer.drawSprite(graphics, 160, 0, 0, 0, false, false);
        }
    }

    private void renderTitle(Graphics graphics) {
        if (needsRedraw) {
            needsRedraw = false;
            renderer.drawSprite(graphics, 18, 0, 0, 0, false, false);
            renderer.drawSprite(graphics, 80, 0, 0, 0, false, false);
            renderer.drawSprite(graphics, 137, 0, 0, 0, false, false);
        }
    }

    private void renderLevelSelect(Graphics graphics) {
        if (needsRedraw) {
            needsRedraw = false;
            int screenWidth = game.getWidth();
            int centerX = screenWidth >> 1;
            drawBackground(graphics);
            game.drawIcon(graphics, 145,
                    game.bodyFont, centerX, 21, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(8169128);
            graphics.drawRect(16, 47, 167, 17);
            graphics.drawRect(56, 219, 167, 17);
            graphics.setColor(26553);
            graphics.fillRect(16, 48, 168, 16);
            graphics.setColor(12127744);
            graphics.fillRect(56, 220, 168, 16);
            String leftDisplayText = game.isTimed()
                    ? game.playerName : LevelData.names[leftSelection][1];
            String rightDisplayText = game.isTimed()
                    ? LevelData.names[levelList[selectedLevel]][1]
                    : LevelData.names[rightSelection][1];
            game.titleFont.drawString(graphics, leftDisplayText, 19, 51, Graphics.TOP | Graphics.LEFT);
            game.titleFont.drawString(graphics, rightDisplayText, 165, 223, Graphics.TOP | Graphics.RIGHT);
            if (!game.isTimed()) {
                renderer.drawSprite(graphics, pageIds[leftSelection], 0, 17, 65, false, false);
                int rightSpriteId = pageIds[rightSelection];
                renderer.drawSprite(graphics, rightSpriteId, 0,
                        223 - renderer.spriteWidth(rightSpriteId, 0),
                        219 - renderer.spriteHeight(rightSpriteId, 0),
                        false, true);
            } else {
                int oldClipX = graphics.getClipX();
                int oldClipY = graphics.getClipY();
                int oldClipW = graphics.getClipWidth();
                int oldClipH = graphics.getClipHeight();
                graphics.setClip(17, 65, 97, 132);
                renderer.drawSprite(graphics, 22, 0, 17, 65, false, false);
                graphics.setClip(126, 87, 97, 131);
                renderer.drawSprite(graphics,
                        pageIds[levelList[selectedLevel]], 0,
                        223 - renderer.spriteWidth(pageIds[levelList[selectedLevel]], 0),
                        229 - renderer.spriteHeight(pageIds[levelList[selectedLevel]], 0),
                        false, true);
                graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            }
            graphics.setColor(8169128);
            graphics.drawRect(16, 64, 99, 134);
            graphics.drawRect(124, 85, 99, 134);
            renderer.drawSprite(graphics, 166, 0, centerX, 142, false, false);
        }
        paintCount++;
    }

    private void renderLevelGrid(Graphics graphics) {
        if (needsRedraw) {
            needsRedraw = false;
            int centerX = game.getWidth() >> 1;
            int[] savedClip = {graphics.getClipX(), graphics.getClipY(),
                    graphics.getClipWidth(), graphics.getClipHeight()};
            Font bodyFont = game.bodyFont;
            drawBackground(graphics);
            graphics.setColor(0);
            graphics.drawRect(15, 58, 96, 159);
            graphics.drawRect(199, 58, 96, 159);
            graphics.fillRect(15, 212, 97, 70);
            graphics.fillRect(199, 212, 97, 70);
            if (!leftDrawn) {
                renderer.loadSprite(game.spriteBank, pageIds[leftSelection]);
                leftDrawn = true;
            }
            try {
                graphics.setClip(16, 59, 95, 130);
                renderer.drawSprite(graphics, pageIds[leftSelection], 0, 15, 58, false, false);
            } catch (NullPointerException ex) {
                needsRedraw = true;
                leftDrawn = false;
            }
            if (!rightDrawn) {
                renderer.loadSprite(game.spriteBank, pageIds[rightSelection]);
                rightDrawn = true;
            }
            try {
                graphics.setClip(200, 59, 95, 130);
                renderer.drawSprite(graphics, pageIds[rightSelection], 0, 199, 58, false, false);
            } catch (NullPointerException ex) {
                needsRedraw = true;
                rightDrawn = false;
            }
            graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            graphics.setColor(16716800);
            graphics.drawRect(15, 192, 96, 27);
            graphics.drawRect(199, 192, 96, 27);
            graphics.setColor(10420226);
            graphics.fillRect(16, 193, 95, 26);
            graphics.fillRect(200, 193, 95, 26);
            String[] leftPreview = LevelData.names[leftSelection];
            bodyFont.drawString(graphics, leftPreview[0], 17, 194, Graphics.TOP | Graphics.LEFT);
            bodyFont.drawString(graphics, leftPreview[1], 17, 206, Graphics.TOP | Graphics.LEFT);
            String[] rightPreview = LevelData.names[rightSelection];
            bodyFont.drawString(graphics, rightPreview[0], 201, 194, Graphics.TOP | Graphics.LEFT);
            bodyFont.drawString(graphics, rightPreview[1], 201, 206, Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
            for (int side = 0; side < 2; side++) {
                int[] statsData = LevelData.stats[side == 0 ? leftSelection : rightSelection];
                int labelX = side == 0 ? 17 : 201;
                int valueX = side == 0 ? 110 : 294;
                for (int row = 0; row < GameApp.statLabels.length; row++) {
                    game.drawIcon(graphics, GameApp.statLabels[row], bodyFont,
                            labelX, 222 + row * 12, Graphics.TOP | Graphics.LEFT);
                    switch (row) {
                        case 0:
                            textBuffer.append(statsData[2]);
                            break;
                        case 1:
                            textBuffer.append((statsData[1] * 410) >> 12);
                            break;
                        case 2:
                            textBuffer.append((statsData[0] * 410) >> 12);
                            break;
                        case 3:
                            textBuffer.append(statsData[4]);
                            break;
                        case 4:
                            textBuffer.append(statsData[3]);
                            break;
                        default:
                            break;
                    }
                    bodyFont.drawString(graphics, textBuffer.toString(), valueX, 222 + row * 12,
                            Graphics.TOP | Graphics.RIGHT);
                    textBuffer.setLength(0);
                }
            }
            int titleIconId = 123;
            int leftTitleX = 13;
            int rightTitleX = 197;
            if (state == 8) {
                leftTitleX = 197;
                rightTitleX = 13;
                titleIconId = 124;
            }
            game.drawIcon(graphics, titleIconId, game.titleFont,
                    game.getWidth() >> 1, 24, Graphics.TOP | Graphics.HCENTER);
            drawFrame(graphics, leftTitleX, 56, 101, 136);
            drawFrame(graphics, leftTitleX, 190, 101, 94);
            graphics.setColor(1984614);
            graphics.drawRect(rightTitleX, 56, 100, 227);
            graphics.drawRect(rightTitleX + 1, 57, 98, 225);
            graphics.fillRect(rightTitleX + 2, 190, 97, 2);
            renderer.drawSprite(graphics, 166, 0, centerX, 114, false, false);
        }
        int leftArrowX = 7;
        int rightArrowX = 114;
        if (state == 8) {
            leftArrowX = 191;
            rightArrowX = 298;
        }
        arrowSprites[0].draw(graphics, leftArrowX, 154);
        arrowSprites[1].draw(graphics, rightArrowX, 154);
    }

    private void renderUpgradeList(Graphics graphics) {
        if (needsRedraw) {
            needsRedraw = false;
            drawBackground(graphics);
            game.drawIcon(graphics, 125, game.titleFont,
                    game.getWidth() >> 1, 27, Graphics.TOP | Graphics.HCENTER);
            if (!sideDrawn) {
                renderer.loadSprite(game.spriteBank, tabIds[sideSelection]);
                sideDrawn = true;
            }
            renderer.drawSprite(graphics, tabIds[sideSelection], 0, 78, 65, false, false);
            graphics.setColor(0);
            graphics.drawRect(78, 65, 163, 144);
            game.drawIcon(graphics, headerIds[sideSelection], game.titleFont,
                    game.getWidth() >> 1, 216, Graphics.TOP | Graphics.HCENTER);
            drawFrame(graphics, 63, 56, 194, 179);
        }
        arrowSprites[0].draw(graphics, 69, 150);
        arrowSprites[1].draw(graphics, 245, 150);
    }

    private void renderStats(Graphics graphics) {
        int halfRowHeight = renderer.spriteHeight(101, 0) >> 1;
        int rowHeight = renderer.spriteHeight(101, 0);
        if (needsRedraw) {
            needsRedraw = false;
            drawBackground(graphics);
            game.drawIcon(graphics, 121, game.titleFont,
                    16, 27, Graphics.TOP | Graphics.LEFT);
            int[] savedClip = {graphics.getClipX(), graphics.getClipY(),
                    graphics.getClipWidth(), graphics.getClipHeight()};
            graphics.setClip(19, 46, 85, 141);
            renderer.drawSprite(graphics, 22, 0, 12, 43, false, false);
            graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            renderer.drawSprite(graphics, 51, 0, 0, -16, false, false);
            graphics.setColor(4537696);
            graphics.drawLine(19, 43, 103, 43);
            graphics.drawLine(19, 187, 103, 187);
            graphics.setColor(2827583);
            graphics.drawLine(19, 44, 103, 44);
            graphics.drawLine(19, 188, 103, 188);
            graphics.setColor(1775656);
            graphics.drawLine(19, 45, 103, 45);
            graphics.drawLine(19, 189, 103, 189);
            graphics.setColor(8169128);
            graphics.drawRect(120, 128, 107, 45);
            graphics.setColor(0);
            graphics.fillRect(121, 129, 106, 44);
            textBuffer.setLength(0);
            String statsText = game.getText(56);
            String subText = "";
            if (GameApp.mode == 2) {
                subText = statsText.substring(statsText.length() - 1);
                statsText = statsText.substring(0, statsText.length() - 1);
            }
            textBuffer.append(statsText).append(game.separator).append(subText);
            game.bodyFont.drawString(graphics, textBuffer.toString(), 123, 160,
                    Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
            game.drawIcon(graphics, tierTextId, game.bodyFont,
                    123, 132, Graphics.TOP | Graphics.LEFT);
            game.bodyFont.drawString(graphics, game.getText(42)
                    + " " + (game.unlockedLevels - levelOffset), 123, 146, Graphics.TOP | Graphics.LEFT);
            game.drawPanel(graphics, 16, 201, 153, 23, 4, 4);
            game.titleFont.drawString(graphics, game.playerName, 92, 207,
                    Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.setClip(clipBounds[0], clipBounds[1], 320, clipBounds[3]);
            drawBackground(graphics);
        }
        game.drawMarker(graphics, 120, 43 + selectedRow * rowHeight,
                game.getWidth() - 120 - 6, 0);
        for (int row = 0; row < menuItems.length; row++) {
            if (menuItems[row] >= 0) {
                game.drawIcon(graphics, menuItems[row], game.bodyFont,
                        123, 43 + rowHeight * row + halfRowHeight,
                        Graphics.VCENTER | Graphics.LEFT);
            }
        }
        if (state == 20) {
            game.drawOverlay(graphics, '\u0001', 120, 112, null, 0, 116);
        }
    }

    private void renderMenu(Graphics graphics) {
        int rowHeight = renderer.spriteHeight(101, 0);
        int halfRowHeight = rowHeight >> 1;
        int spinnerY = 49 + (14 + game.bodyFont.height >> 1);
        if (needsRedraw) {
            needsRedraw = false;
            drawBackground(graphics);
            int headerIconId = -1;
            switch (state) {
                case 16:
                case 17:
                case 44:
                    headerIconId = 119;
                    break;
                case 19:
                    headerIconId = 122;
                    break;
                default:
                    break;
            }
            game.drawIcon(graphics, headerIconId, game.titleFont, 16, 8, Graphics.TOP | Graphics.LEFT);
            int[] oldClip = {graphics.getClipX(), graphics.getClipY(),
                    graphics.getClipWidth(), graphics.getClipHeight()};
            graphics.setClip(7, 45, 93, 143);
            renderer.drawSprite(graphics, 22, 0, 5, 45, false, false);
            graphics.setColor(8169128);
            graphics.drawRect(7, 45, 92, 142);
            graphics.setColor(0);
            graphics.drawRect(8, 46, 90, 140);
            graphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        } else {
            graphics.setClip(clipBoundsAlt[0], clipBoundsAlt[1], clipBoundsAlt[2], clipBoundsAlt[3]);
            drawBackground(graphics);
        }
        int spinnerStartRow;
        if (state == 16
                || state == 17
                || state == 44) {
            graphics.drawLine(106, 46, 225, 46);
            graphics.setColor(0);
            graphics.drawLine(106, 78, 225, 78);
            graphics.setColor(8169128);
            graphics.drawRect(105, 45, 121, 32);
            game.drawIcon(graphics, 39, game.bodyFont,
                    108, 49, Graphics.TOP | Graphics.LEFT);
            game.drawIcon(graphics, 40, game.bodyFont,
                    108, 63, Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
            textBuffer.append(remainingPoints);
            game.bodyFont.drawString(graphics, textBuffer.toString(), 222, spinnerY + 2,
                    Graphics.VCENTER | Graphics.RIGHT);
            textBuffer.setLength(0);
            game.drawMarker(graphics, 105, 82 + upgradePoints * rowHeight, 150, 0);
            spinnerStartRow = 82;
        } else {
            spinnerStartRow = 59;
            drawUnderline(graphics, 105, 45, 120);
            drawUnderline(graphics, 105, 141, 120);
        }
        int[] currentNorm = {currentStats[0] * 410 >> 12, currentStats[1] * 410 >> 12,
                currentStats[2], currentStats[3], currentStats[4]};
        int[] savedNorm = {game.playerStats[0] * 410 >> 12, game.playerStats[1] * 410 >> 12,
                game.playerStats[2], game.playerStats[3], game.playerStats[4]};
        int numOffset = -(renderer.spriteHeight(91, 0) >> 1);
        for (int row = 0; row < 5; row++) {
            int rowY = spinnerStartRow + row * rowHeight + halfRowHeight;
            game.drawIcon(graphics, iconIds[row], game.bodyFont,
                    108, rowY, Graphics.VCENTER | Graphics.LEFT);
            textBuffer.setLength(0);
            if (state != 16
                    && state != 17
                    && state != 44) {
                textBuffer.append(savedNorm[row]).append(game.getText(54));
            } else {
                textBuffer.append(currentNorm[row]).append(game.getText(54));
            }
            game.bodyFont.drawString(graphics, textBuffer.toString(), 218, rowY,
                    Graphics.VCENTER | Graphics.RIGHT);
            textBuffer.setLength(0);
            if (state == 16
                    || state == 17
                    || state == 44) {
                sprites[2 * row].draw(graphics, 183, rowY + numOffset);
                sprites[2 * row + 1].draw(graphics, 221, rowY + numOffset);
            }
        }
        if (state == 17) {
            game.drawOverlay(graphics, '\u0001', 120, 21, null, 0, 41);
            game.setScreen(1);
            return;
        }
        if (state == 19) {
            game.setScreen(3);
            return;
        }
        game.setScreen(2);
    }

    public final void drawUnderline(Graphics graphics, int x, int y, int width) {
        graphics.setColor(0);
        graphics.drawLine(x + 1, y + 1, x + width - 2, y + 1);
        graphics.setColor(8169128);
        graphics.drawLine(x, y, x + width - 1, y);
    }

    public final void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(8169128);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(7375500);
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    private void renderHelp(Graphics graphics) {
        if (needsRedraw) {
            needsRedraw = false;
            drawBackground(graphics);
            game.drawHeading(graphics, 2, 46);
            renderer.drawSprite(graphics, 78, 0, 0, 0, false, false);
            game.drawIcon(graphics, 111, game.titleFont,
                    131, 27, Graphics.TOP | Graphics.HCENTER);
            game.drawIcon(graphics, 51, game.bodyFont,
                    136, 55, Graphics.TOP | Graphics.HCENTER);
            game.drawIcon(graphics, 52, game.bodyFont,
                    159, 55, Graphics.TOP | Graphics.HCENTER);
            game.drawIcon(graphics, 53, game.bodyFont,
                    197, 55, Graphics.TOP | Graphics.RIGHT);
            textBuffer.setLength(0);
            for (int row = 0; row < 6; row++) {
                int rowY = 72 + row * 14;
                game.drawIcon(graphics, rowIconIds[row], game.bodyFont,
                        14, rowY, Graphics.TOP | Graphics.LEFT);
                textBuffer.setLength(0);
                textBuffer.append(getStat(row, 0));
                game.bodyFont.drawString(graphics, textBuffer.toString(), 136, rowY,
                        Graphics.TOP | Graphics.HCENTER);
                textBuffer.setLength(0);
                textBuffer.append(getStat(row, 1));
                game.bodyFont.drawString(graphics, textBuffer.toString(), 159, rowY,
                        Graphics.TOP | Graphics.HCENTER);
                textBuffer.setLength(0);
                textBuffer.append(getStat(row, 4)).append(game.getText(54));
                game.bodyFont.drawString(graphics, textBuffer.toString(), 197, rowY,
                        Graphics.TOP | Graphics.RIGHT);
            }
            graphics.setColor(8169128);
            graphics.fillRect(9, 156, 194, 2);
            graphics.fillRect(9, 203, 194, 2);
            int rowY = 162;
            game.drawIcon(graphics, 84, game.bodyFont,
                    14, rowY + 0, Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
            textBuffer.append(game.totalScore);
            game.bodyFont.drawString(graphics, textBuffer.toString(), 197, rowY + 0,
                    Graphics.TOP | Graphics.RIGHT);
            game.drawIcon(graphics, 85, game.bodyFont,
                    14, rowY + 14, Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
            textBuffer.append(game.bestScore);
            game.bodyFont.drawString(graphics, textBuffer.toString(), 197, rowY + 14,
                    Graphics.TOP | Graphics.RIGHT);
            game.drawIcon(graphics, 86, game.bodyFont,
                    14, rowY + 28, Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
            textBuffer.append(game.getText(55));
            textBuffer.append(game.separator);
            game.bodyFont.drawString(graphics, textBuffer.toString(), 197, rowY + 28,
                    Graphics.TOP | Graphics.RIGHT);
            textBuffer.setLength(0);
            textBuffer.append(game.getText(61)).append(game.unitA);
            game.titleFont.drawString(graphics, textBuffer.toString(), 14, 209, Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
            textBuffer.append(game.getText(62)).append(game.unitB);
            game.titleFont.drawString(graphics, textBuffer.toString(), 197, 209,
                    Graphics.TOP | Graphics.RIGHT);
            textBuffer.setLength(0);
        }
    }

    private void renderLevelInfo(Graphics graphics) {
        graphics.setClip(0, 0, 320, 280);
        if (needsRedraw) {
            needsRedraw = false;
            Font font = game.bodyFont;
            drawBackground(graphics);
            game.drawIcon(graphics, 114,
                    game.titleFont, 16, 27, Graphics.TOP | Graphics.LEFT);
            game.drawMarker(graphics, 13, 194, 102, 0);
            textBuffer.setLength(0);
            textBuffer.append(selectedLevel + 1)
                    .append(game.getText(45))
                    .append(levelList.length);
            font.drawString(graphics, textBuffer.toString(), 39, 196, Graphics.TOP | Graphics.LEFT);
            int oldClipX = graphics.getClipX();
            int oldClipY = graphics.getClipY();
            int oldClipW = graphics.getClipWidth();
            int oldClipH = graphics.getClipHeight();
            if (!leftDrawn) {
                if (levelList[selectedLevel] > 9) {
                    setSpriteSet(false);
                } else {
                    renderer.loadSprite(game.spriteBank, pageIds[levelList[selectedLevel]]);
                }
                leftDrawn = true;
            }
            try {
                graphics.setColor(9145227);
                graphics.drawRect(14, 45, 90, 143);
                graphics.setColor(16777215);
                graphics.fillRect(15, 46, 89, 142);
                if (game.unlockedLevels - levelOffset == 2 && levelList[selectedLevel] == levelOffset) {
                    game.hintFont.drawString(graphics, game.getText(43),
                            59, 180, Graphics.TOP | Graphics.HCENTER);
                } else {
                    String hintPrefix = " ";
                    if (GameApp.mode == 2) {
                        hintPrefix = "";
                    }
                    game.hintFont.drawString(graphics,
                            game.getText(42)
                                    + hintPrefix
                                    + (levelList[selectedLevel] - levelOffset + 1),
                            59, 180, Graphics.TOP | Graphics.HCENTER);
                }
                graphics.setClip(17, 48, 85, 130);
                renderer.drawSprite(graphics, pageIds[levelList[selectedLevel]], 0, 11, 47, false, false);
            } catch (NullPointerException ex) {
                needsRedraw = true;
                leftDrawn = false;
            }
            graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            int levelIndex = levelList[selectedLevel];
            int[] statsData = new int[LevelData.stats[0].length];
            System.arraycopy(LevelData.stats[levelIndex], 0,
                    statsData, 0, statsData.length);
            statsData[1] = (statsData[1] * 410) >> 12;
            statsData[0] = (statsData[0] * 410) >> 12;
            if (game.difficulty == 2 || game.difficulty == 3) {
                for (int i = statsData.length - 1; i >= 0; i--) {
                    statsData[i] += 10;
                    if (statsData[i] > 100) {
                        statsData[i] = 100;
                    }
                }
            }
            game.titleFont.drawString(graphics, LevelData.names[levelIndex][0], 118, 46,
                    Graphics.TOP | Graphics.LEFT);
            game.titleFont.drawString(graphics, LevelData.names[levelIndex][1], 118, 59,
                    Graphics.TOP | Graphics.LEFT);
            String[] statStrings = new String[5];
            textBuffer.setLength(0);
            statStrings[0] = textBuffer.append(statsData[0]).append(game.getText(54)).toString();
            textBuffer.setLength(0);
            statStrings[1] = textBuffer.append(statsData[1]).append(game.getText(54)).toString();
            textBuffer.setLength(0);
            statStrings[2] = textBuffer.append(statsData[2]).append(game.getText(54)).toString();
            textBuffer.setLength(0);
            statStrings[3] = textBuffer.append(statsData[3]).append(game.getText(54)).toString();
            textBuffer.setLength(0);
            statStrings[4] = textBuffer.append(statsData[4]).append(game.getText(54)).toString();
            for (int i = 0; i < statStrings.length; i++) {
                int rowY = 78 + i * 12;
                game.drawIcon(graphics, iconIds[i], font, 119, rowY, Graphics.TOP | Graphics.LEFT);
                font.drawString(graphics, statStrings[i], 216, rowY, Graphics.TOP | Graphics.RIGHT);
            }
            drawFrame(graphics, 3, 217, 178, 52);
            int headerIndex = levelIndex % 5;
            textBuffer.setLength(0);
            textBuffer.append(game.getText(46))
                    .append(game.getText(headerIds[headerIndex]));
            font.drawString(graphics, textBuffer.toString(), 10, 225, Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
            textBuffer.append(game.getText(47))
                    .append(game.getPlayerName());
            font.drawString(graphics, textBuffer.toString(), 10, 237, Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
            String costPre = game.getText(48);
            String costPost = "";
            if (GameApp.mode == 2) {
                costPost = costPre.substring(costPre.length() - 1);
                costPre = costPre.substring(0, costPre.length() - 1);
            }
            textBuffer.append(costPre)
                    .append(getCost(levelList[selectedLevel]))
                    .append(costPost);
            font.drawString(graphics, textBuffer.toString(), 10, 249, Graphics.TOP | Graphics.LEFT);
            textBuffer.setLength(0);
        }
        graphics.setClip(0, 0, 320, 480);
        arrowSprites[0].draw(graphics, 18, 197);
        arrowSprites[1].draw(graphics, 28, 197);
    }

    private void renderRanking(Graphics graphics) {
        if (needsRedraw) {
            needsRedraw = false;
            Font bodyFont = game.bodyFont;
            drawBackground(graphics);
            game.drawIcon(graphics, 44,
                    game.titleFont, 16, 27, Graphics.TOP | Graphics.LEFT);
            game.drawIcon(graphics, headingId, bodyFont, 16, 41, Graphics.TOP | Graphics.LEFT);
            int unlocked = game.unlockedLevels;
            int panelWidth = game.getWidth() - 20;
            int wrappedWidth = 10 + (panelWidth >> 1);
            int nextColX = wrappedWidth + 15;
            graphics.setColor(2957336);
            graphics.fillRect(10, 40, panelWidth, 180);
            graphics.setColor(0);
            for (int band = 0; band < 6; band++) {
                graphics.fillRect(10, 40 + band * 2 * 15 + 15, panelWidth, 15);
            }
            graphics.setColor(8169128);
            graphics.drawRect(10, 40, panelWidth, 180);
            graphics.drawLine(25, 40, 25, 219);
            graphics.drawLine(wrappedWidth, 40, wrappedWidth, 219);
            graphics.drawLine(nextColX, 40, nextColX, 219);
            String[] showNames = new String[levelCount + 1];
            for (int i = 0; i < showNames.length; i++) {
                if (i + 1 < unlocked - levelOffset) {
                    showNames[i] = LevelData.names[i + levelOffset][1];
                } else if (i + 1 == unlocked - levelOffset) {
                    showNames[i] = game.playerName;
                } else {
                    showNames[i] = LevelData.names[i - 1 + levelOffset][1];
                }
            }
            int currentX = 25;
            int currentY = 43;
            int maxTopPlayers = 24 < showNames.length
                    ? 24 : showNames.length;
            for (int i = 0; i < maxTopPlayers; i++) {
                bodyFont.drawString(graphics, Integer.toString(i + 1), currentX - 2, currentY,
                        Graphics.TOP | Graphics.RIGHT);
                bodyFont.drawString(graphics, showNames[i], currentX + 2, currentY,
                        Graphics.TOP | Graphics.LEFT);
                currentY += 15;
                if (i == 11) {
                    currentX = nextColX;
                    currentY = 43;
                }
            }
        }
    }

    public final void setState(int newState) {
        System.gc();
        switch (newState) {
            case 1:
                prepareLevel();
                resetStats();
                game.setScreen(3);
                break;
            case 7:
            case 8:
                prepareStatsView();
                enterSelect(newState);
                game.setScreen(5);
                break;
            case 9:
                selectSprites();
                game.setScreen(5);
                break;
            case 10:
                prepareLevelInfo();
                enterState(newState);
                game.setScreen(1);
                break;
            case 11:
            case 28:
                prepareExit();
                return;
            case 13:
                game.setScreen(1);
                if (!game.hasSave) {
                    if (this.state == 16) {
                        game.goBack();
                        return;
                    }
                    setState(16);
                    return;
                }
                prepareSprites();
                finishLevel();
                break;
            case 16:
                prepareMenu();
                prepareTitle();
                game.setScreen(1);
                break;
            case 17:
                openShop();
                game.setScreen(3);
                break;
            case 18:
                prepareRanking();
                openHelp();
                game.setScreen(3);
                break;
            case 19:
                prepareMenu();
                openAbout();
                game.setScreen(3);
                break;
            case 20:
                openRanking();
                game.setScreen(3);
                break;
            case 23:
                openLevel();
                game.setScreen(1);
                break;
            case 44:
                prepareMenu();
                loadPlayerStats();
                game.setScreen(1);
                break;
            case 45:
                openStats();
                game.setScreen(3);
                break;
            case 46:
                prepareStats();
                game.setScreen(3);
                break;
            default:
                game.setScreen(1);
                break;
        }
        state = newState;
        elapsed = 0;
        needsRedraw = true;
        game.resetHighlight();
        game.consume();
        System.gc();
    }

    private void prepareSprites() {
        renderer.loadSprite(game.spriteBank, 18);
        renderer.loadSprite(game.spriteBank, 51);
        loadLevelSprites();
    }

    private void prepareStats() {
        renderer.loadSprite(game.spriteBank, 76);
        renderer.loadSprite(game.spriteBank, 160);
    }

    private void prepareLevel() {
        renderer.loadSprite(game.spriteBank, 18);
        renderer.loadSprite(game.spriteBank, 80);
        renderer.loadSprite(game.spriteBank, 137);
    }

    /**
     * Loads the background, the decal and the two preview sprites of the versus screen.
     */
    private void prepareLevelInfo() {
        renderer.loadSprite(game.spriteBank, 18);
        renderer.loadSprite(game.spriteBank, 166);
        int pageId = 0;
        if (game.isTimed()) {
            loadLevelSprites();
            pageId = levelList[selectedLevel];
            selectLevel();
        } else {
            unloadLevelSprites();
            renderer.loadSprite(game.spriteBank, pageIds[leftSelection]);
            pageId = rightSelection;
            setSelection(leftSelection, rightSelection, sideSelection);
        }
        if (pageId > 9) {
            setSpriteSet(true);
            return;
        }
        renderer.looping = true;
        renderer.loadSprite(game.spriteBank, pageIds[pageId]);
    }

    private void prepareStatsView() {
        renderer.loadSprite(game.spriteBank, 166);
        renderer.loadSprite(game.spriteBank, 18);
    }

    private void prepareMenu() {
        loadLevelSprites();
        renderer.loadSprite(game.spriteBank, 18);
    }

    private void prepareRanking() {
        renderer.loadSprite(game.spriteBank, 78);
    }

    private void setSpriteSet(boolean looping) {
        renderer.looping = looping;
        int[] layout = getLevelData();
        renderer.layout = layout;
        renderer.loadSprite(game.spriteBank, pageIds[levelList[selectedLevel]]);
        renderer.resetLayout();
        renderer.applyLayout();
    }

    /** Routes a menu back through the exit flow, restoring any pending result flow first. */
    private void prepareExit() {
        if (savedState != -1) {
            game.setPending(pendingIndex, savedState);
            savedState = -1;
            return;
        }
        game.pushScreen(pendingIndex);
    }

    private void resetStats() {
        game.setFlags(-1, 256);
    }

    private void enterSelect(int newState) {
        game.enterSelection();
        if (newState != 8 || state != 7) {
            leftDrawn = false;
            rightDrawn = false;
        }
        if (newState == 7) {
            game.setFlags(64, 4);
            return;
        }
        game.setFlags(64, 4);
    }

    private void selectSprites() {
        game.enterSelection();
        sideDrawn = false;
        game.setFlags(64, 4);
    }

    private void enterState(int newState) {
        game.setFlags(-1, -1);
        state = newState;
        game.repaint();
        savedState = -1;
        pendingIndex = 1;
    }

    private void loadPlayerStats() {
        upgradePoints = 0;
        remainingPoints = 10;
        for (int i = 0; i < currentStats.length; i++) {
            savedStats[i] = game.playerStats[i];
            currentStats[i] = savedStats[i];
        }
        game.setFlags(64, -1);
    }

    /**
     * Sets level count, offset and texts for the current difficulty and caps the unlocked levels.
     */
    private void updateLevelRange() {
        if (game.difficulty == 0) {
            levelCount = 6;
            levelOffset = 14;
            headingId = 149;
            tierTextId = 146;
            if (game.unlockedLevels > 21) {
                game.unlockedLevels = 21;
            }
        } else if (game.difficulty == 1) {
            levelCount = 14;
            levelOffset = 0;
            headingId = 150;
            tierTextId = 147;
            if (game.unlockedLevels > 15) {
                game.unlockedLevels = 15;
            }
        } else if (game.difficulty == 2) {
            levelCount = 10;
            levelOffset = 0;
            headingId = 151;
            tierTextId = 148;
            if (game.unlockedLevels > 11) {
                game.unlockedLevels = 11;
            }
        } else if (game.difficulty == 3) {
            levelCount = 20;
            levelOffset = 0;
            headingId = 151;
            tierTextId = 148;
            if (game.unlockedLevels > 21) {
                game.unlockedLevels = 21;
            }
        }
    }

    private void finishLevel() {
        updateLevelRange();
        switch (state) {
            case 18:
                selectedRow = 1;
                break;
            case 19:
                selectedRow = 2;
                break;
            case 20:
                selectedRow = 3;
                break;
            case 45:
                selectedRow = 4;
                break;
            default:
                selectedRow = 0;
                break;
        }
        game.prepareRace();
        game.setFlags(64, 4);
    }

    private void buildLevelList() {
        if (game.difficulty == 3) {
            levelList = new int[levelCount];
            for (int i = 0; i < levelList.length; i++) {
                levelList[levelList.length - i - 1] = i;
            }
            return;
        }
        if (game.difficulty == 2) {
            levelList = new int[1];
            levelList[0] = game.unlockedLevels - 2;
            return;
        }
        Vector levels = new Vector(3);
        for (int i = game.unlockedLevels - levelOffset - 2; i >= 0; i--) {
            if (i != 0 || game.unlockedLevels - levelOffset <= 2) {
                levels.addElement(new Integer(i + levelOffset));
            }
            if (levels.size() >= 3) {
                break;
            }
        }
        levelList = new int[levels.size()];
        for (int i = levelList.length - 1; i >= 0; i--) {
            levelList[i] = ((Integer) levels.elementAt(i)).intValue();
        }
    }

    private void prepareTitle() {
        if (state == 17) {
            game.setFlags(64, 2);
            return;
        }
        game.commit();
        upgradePoints = 0;
        remainingPoints = 135;
        for (int i = 0; i < currentStats.length; i++) {
            savedStats[i] = 0;
            currentStats[i] = 0;
        }
        game.setFlags(64, 2048);
    }

    private int getStat(int row, int column) {
        int p1 = game.rankings[row][1];
        int p2 = game.rankings[row][0];
        switch (column) {
            case 0:
                return p2;
            case 1:
                return p1;
            case 3:
                return p1 - p2;
            case 4:
                if (p1 == 0) {
                    return 0;
                }
                return p2 * 100 / p1;
            case 5:
                if (p1 == 0) {
                    return 0;
                }
                return ((p1) - p2) * 100 / p1;
            default:
                break;
        }
        return -1;
    }

    private void openShop() {
        game.showScreen(41, game.bodyFont, 112);
        game.setFlags(32, 16);
    }

    private void openHelp() {
        game.setFlags(64, 1024);
    }

    private void openRanking() {
        game.showScreen(116, game.bodyFont, 112);
        game.setFlags(32, 16);
    }

    private void openStats() {
        game.setFlags(64, 1024);
    }

    private void openLevel() {
        selectedLevel = 0;
        unloadLevelSprites();
        buildLevelList();
        game.setFlags(8, 4);
    }

    private void openAbout() {
        game.setFlags(64, 1024);
    }

    private void disposeTitle() {
        renderer.unloadSprite(137);
        renderer.unloadSprite(80);
        System.gc();
    }

    private void disposeMenu() {
        renderer.unloadSprite(78);
        System.gc();
    }

    private int nextState() {
        if (game.screenMode == 1) {
            if (game.hasSave) {
                return 13;
            }
            return 16;
        }
        return 7;
    }

    private void disposeIntro() {
        renderer.unloadSprite(76);
        renderer.unloadSprite(160);
        System.gc();
    }

    public final void onKey(int keyCode, int gameAction) {
        switch (state) {
            case 1:
                onKeyTitle(keyCode, gameAction);
                return;
            case 7:
            case 8:
                onKeyPressed(keyCode, gameAction);
                return;
            case 9:
                onKeyLeft(keyCode, gameAction);
                return;
            case 13:
                onKeyMenu(keyCode, gameAction);
                return;
            case 16:
            case 44:
                onSlider(keyCode, gameAction);
                return;
            case 17:
            case 20:
                onOptionKey(keyCode, gameAction);
                return;
            case 18:
                onKeyHelp(keyCode, gameAction);
                return;
            case 19:
                onKeyRanking(keyCode, gameAction);
                return;
            case 23:
                onKeyLevelInfo(keyCode, gameAction);
                return;
            case 45:
                onKeyResult(keyCode, gameAction);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves the title screen on a confirm key.
     */
    private void onKeyTitle(int keyCode, int gameAction) {
        if ((keyCode & 0x1020) > 0 || gameAction == 256) {
            disposeTitle();
            if (game.isReady()) {
                game.goBack();
                game.navigate(20);
            } else {
                setState(nextState());
            }
            game.consumeKeys(0x1020);
            game.consume();
        }
    }

    /**
     * Handles page selection on the two preview screens, cycling both indices through ten pages.
     */
    private void onKeyPressed(int keyCode, int gameAction) {
        boolean leftDirty = false;
        boolean rightDirty = false;
        int prevSelection = 0;
        if ((keyCode & 0x8010) > 0) {
            if (state == 7) {
                prevSelection = leftSelection;
                leftSelection--;
                if (leftSelection < 0) {
                    leftSelection = 9;
                }
                leftDirty = true;
            } else if (state == 8) {
                prevSelection = rightSelection;
                rightSelection--;
                if (rightSelection < 0) {
                    rightSelection = 9;
                }
                rightDirty = true;
            }
            arrowSprites[0].start(90, true, false);
            game.consumeKeys(0x8010);
        } else if ((keyCode & 0x10040) > 0) {
            if (state == 7) {
                prevSelection = leftSelection;
                leftSelection++;
                if (leftSelection > 9) {
                    leftSelection = 0;
                }
                leftDirty = true;
            } else if (state == 8) {
                prevSelection = rightSelection;
                rightSelection++;
                if (rightSelection > 9) {
                    rightSelection = 0;
                }
                rightDirty = true;
            }
            arrowSprites[1].start(92, true, false);
            game.consumeKeys(0x10040);
        } else if ((keyCode & 0x1000) > 0 || (keyCode & 0x20) > 0
                || gameAction == 4) {
            if (state == 7) {
                game.menuLeft = leftSelection;
                setState(8);
                game.setFlags(64, 4);
            } else {
                game.menuRight = rightSelection;
                setState(9);
                leftDirty = true;
                rightDirty = true;
            }
            game.consumeKeys(0x1020);
            game.consume();
        } else if (gameAction == 8) {
            if (state == 7) {
                game.goBack();
            } else if (state == 8) {
                setState(7);
            }
            game.consume();
        } else if (gameAction == 64) {
            game.consume();
            game.goBack();
        }

        if (state == 9 && leftDirty && rightDirty) {
            renderer.unloadSprite(pageIds[leftSelection]);
            renderer.unloadSprite(pageIds[rightSelection]);
            leftDrawn = false;
            rightDrawn = false;
            System.gc();
            return;
        }
        if (leftDirty) {
            if (prevSelection != rightSelection) {
                renderer.unloadSprite(pageIds[prevSelection]);
                leftDrawn = false;
            }
            renderer.loadSprite(game.spriteBank, pageIds[leftSelection]);
            needsRedraw = true;
            System.gc();
            return;
        }
        if (rightDirty) {
            if (prevSelection != leftSelection) {
                renderer.unloadSprite(pageIds[prevSelection]);
                rightDrawn = false;
                System.gc();
            }
            renderer.loadSprite(game.spriteBank, pageIds[rightSelection]);
            needsRedraw = true;
            System.gc();
        }
    }

    /**
     * Cycles the five upgrade tabs and confirms or goes back.
     */
    private void onKeyLeft(int keyCode, int gameAction) {
        if ((keyCode & 0x8010) > 0) {
            renderer.unloadSprite(tabIds[sideSelection]);
            sideSelection--;
            if (sideSelection < 0) {
                sideSelection = 4;
            }
            arrowSprites[0].start(90, true, false);
            sideDrawn = false;
            needsRedraw = true;
            System.gc();
            game.consumeKeys(0x8010);
        } else if ((keyCode & 0x10040) > 0) {
            renderer.unloadSprite(tabIds[sideSelection]);
            sideSelection++;
            if (sideSelection >= 5) {
                sideSelection = 0;
            }
            arrowSprites[1].start(92, true, false);
            sideDrawn = false;
            needsRedraw = true;
            System.gc();
            game.consumeKeys(0x10040);
        } else if ((keyCode & 0x1000) > 0 || (keyCode & 0x20) > 0
                || gameAction == 4) {
            setState(10);
            game.consumeKeys(0x1020);
            game.consume();
        } else if (gameAction == 8) {
            renderer.unloadSprite(tabIds[sideSelection]);
            setState(8);
            game.consume();
            System.gc();
        } else if (gameAction == 64) {
            game.consume();
            game.goBack();
        }
    }

    /**
     * Activates the selected main-menu item, leaves, or moves the selection.
     */
    private void onKeyMenu(int keyCode, int gameAction) {
        if ((keyCode & 0x1020) > 0 || gameAction == 4) {
            clear();
            game.consumeKeys(0x1020);
            game.consume();
        } else if (gameAction == 64 || gameAction == 8) {
            game.consume();
            game.goBack();
        } else {
            onPointerMove(keyCode);
        }
    }

    /**
     * Returns from the help screen to the main menu.
     */
    private void onKeyHelp(int keyCode, int gameAction) {
        if ((keyCode & 0x1000) > 0 || (keyCode & 0x20) > 0
                || gameAction == 8 || gameAction == 1024) {
            disposeMenu();
            setState(13);
            game.consumeKeys(0x1020);
            game.consume();
        } else if (gameAction == 64) {
            game.consume();
            game.goBack();
        }
    }

    /**
     * Cycles through the selectable levels and commits the shown one.
     */
    private void onKeyLevelInfo(int keyCode, int gameAction) {
        boolean redraw = false;
        int currentLevel = levelList[selectedLevel];
        if ((keyCode & 0x1000) > 0 || (keyCode & 0x20) > 0 || gameAction == 4) {
            if (menuItems[0] == 114) {
                menuItems[0] = 110;
            }
            selectLevel();
            needsRedraw = true;
            renderer.unloadSprite(pageIds[currentLevel]);
            leftDrawn = false;
            game.consumeKeys(0x1020);
            game.consume();
            setState(13);
            System.gc();
        } else if ((keyCode & 0x8000) > 0 || (keyCode & 0x10) > 0) {
            selectedLevel--;
            if (selectedLevel < 0) {
                selectedLevel = levelList.length - 1;
            }
            arrowSprites[0].start(90, true, false);
            redraw = true;
            game.consumeKeys(0x8010);
        } else if ((keyCode & 0x10000) > 0 || (keyCode & 0x40) > 0) {
            selectedLevel++;
            if (selectedLevel >= levelList.length) {
                selectedLevel = 0;
            }
            arrowSprites[1].start(92, true, false);
            redraw = true;
            game.consumeKeys(0x10040);
        } else if (gameAction == 8) {
            needsRedraw = true;
            renderer.unloadSprite(pageIds[currentLevel]);
            leftDrawn = false;
            setState(13);
            game.consume();
            System.gc();
        } else if (gameAction == 64) {
            game.consume();
            game.goBack();
        }
        if (redraw) {
            needsRedraw = true;
            renderer.unloadSprite(pageIds[currentLevel]);
            leftDrawn = false;
            System.gc();
        }
    }

    /**
     * Returns to the main menu on a confirm or back key.
     */
    private void onKeyRanking(int keyCode, int gameAction) {
        if ((keyCode & 0x1000) > 0 || (keyCode & 0x20) > 0
                || gameAction == 8 || gameAction == 1024) {
            setState(13);
            game.consumeKeys(0x1020);
            game.consume();
        } else if (gameAction == 64) {
            game.consume();
            game.goBack();
        }
    }

    /**
     * Returns to the main menu on a confirm or back key.
     */
    private void onKeyResult(int keyCode, int gameAction) {
        if ((keyCode & 0x1000) > 0 || (keyCode & 0x20) > 0
                || gameAction == 8 || gameAction == 1024) {
            setState(13);
            game.consumeKeys(0x1020);
            game.consume();
        } else if (gameAction == 64) {
            game.consume();
            game.goBack();
        }
    }

    public final void onPointerMove(int keyCode) {
        if ((keyCode & 0x2004) > 0) {
            selectedRow--;
            if (selectedRow < 0) {
                selectedRow = maxMenuIndex;
            }
            game.consumeKeys(0x2004);
        } else if ((keyCode & 0x4100) > 0) {
            selectedRow++;
            if (selectedRow > maxMenuIndex) {
                selectedRow = 0;
            }
            game.consumeKeys(0x4100);
        }
    }

    public final void clear() {
        switch (selectedRow) {
            case 0:
                switch (menuItems[0]) {
                    case 110:
                        setState(10);
                        break;
                    case 114:
                        setState(23);
                        break;
                    case 115:
                        setState(44);
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                setState(18);
                return;
            case 2:
                setState(19);
                return;
            case 3:
                setState(20);
                return;
            case 4:
                setState(45);
                break;
            default:
                break;
        }
    }

    public final void update(long dt) {
        elapsed += dt;
        if (holdTimer >= 0) {
            holdTimer -= dt;
        }
        cooldown -= dt;
        if (cooldown < 0) {
            cooldown = 0;
        }
        switch (state) {
            case 7:
            case 8:
                updateSelection(dt);
                return;
            case 9:
                updateSideSelection(dt);
                return;
            case 10:
                updateTitle(dt);
                return;
            case 16:
            case 44:
                updateUpgrades(dt);
                break;
            case 23:
                updateCountdown(dt);
                return;
            case 46:
                updateIntroFade(dt);
                return;
            default:
                break;
        }

    }

    private void updateIntroFade(long dt) {
        if (elapsed > 700L && !hintShown) {
            hintShown = true;
            needsRedraw = true;
        }
        if (elapsed >= 1400L) {
            if (GameApp.mode == -1) {
                game.goBack();
                game.navigate(13);
                game.setScreen(4);
            } else {
                setState(1);
            }
            disposeIntro();
        }
    }

    private void updateSelection(long dt) {
        updateSprites(dt);
    }

    private void updateSideSelection(long dt) {
        updateSprites(dt);
    }

    /**
     * Leaves the versus screen after 120 milliseconds.
     */
    private void updateTitle(long dt) {
        if (elapsed >= 120L) {
            savedState = -1;
            pendingIndex = 1;
            setState(11);
        }
    }

    private void updateCountdown(long dt) {
        updateSprites(dt);
    }

    private void updateSprites(long dt) {
        if (!arrowSprites[0].running) {
            arrowSprites[0].start(91, true, true);
            needsRedraw = true;
        }
        if (!arrowSprites[1].running) {
            arrowSprites[1].start(93, true, true);
            needsRedraw = true;
        }
        arrowSprites[0].advance((int) dt);
        arrowSprites[1].advance((int) dt);
    }

    private void updateUpgrades(long dt) {
        for (int i = 0; i < sprites.length; i++) {
            if (!sprites[i].running) {
                if (i % 2 == 0) {
                    sprites[i].start(91, true, true);
                } else {
                    sprites[i].start(93, true, true);
                }
            }
            sprites[i].advance((int) dt);
        }
        boolean allMaxed = true;
        for (int i = 0; i < 5; i++) {
            if (currentStats[i] < 100 * levelLimits[i]) {
                allMaxed = false;
            }
        }
        if (allMaxed) {
            game.setFlags(64, 2);
        }
    }

    private void selectLevel() {
        int levelId = levelList[selectedLevel];
        int slot = levelId % 5;
        game.selectedSlot = slot;
        game.selectedLevelId = levelList[selectedLevel];
        game.menuRight = game.selectedLevelId;
        game.levelNumber = levelList[selectedLevel] + 1;
        game.levelCost = getCost(levelList[selectedLevel]);
        game.levelSelected = true;
        game.commit();
    }

    private void loadLevelSprites() {
        if (spritesLoaded) {
            return;
        }
        renderer.looping = false;
        int[] layout = {1029, 4, 2, 1, 0, 1030, 4, 6, 0, 0, 1031, 0, 0, 0, 0};
        renderer.layout = layout;
        renderer.loadSprite(game.spriteBank, 22);
        renderer.resetLayout();
        renderer.applyLayout();
        System.gc();
        spritesLoaded = true;
    }

    private void unloadLevelSprites() {
        if (!spritesLoaded) {
            return;
        }
        renderer.unloadSprite(22);
        System.gc();
        spritesLoaded = false;
    }

    public final int[] getLevelData() {
        int[][] storages = new int[][]{
                RaceScreen.track0, RaceScreen.track1, RaceScreen.track2,
                RaceScreen.track3, RaceScreen.track4, RaceScreen.track5,
                RaceScreen.track6, RaceScreen.track7, RaceScreen.track8,
                RaceScreen.track9, RaceScreen.track10, RaceScreen.track11,
                RaceScreen.track12, RaceScreen.track13, RaceScreen.track14,
                RaceScreen.track15, RaceScreen.track16, RaceScreen.track17,
                RaceScreen.track18, RaceScreen.track19
        };
        return storages[levelList[selectedLevel]];
    }

    public final void drawBackground(Graphics graphics) {
        renderer.drawSprite(graphics, 18, 0, 0, 0, false, false);
    }

    public final void setSelection(int left, int right, int side) {
        leftSelection = left;
        rightSelection = right;
        sideSelection = side;
        game.menuLeft = leftSelection;
        game.menuRight = rightSelection;
        game.selectedSlot = sideSelection;
    }

    private int getCost(int level) {
        if (level == 0) {
            return 500000;
        }
        if (level < 5) {
            return 25000;
        }
        if (level < 9) {
            return 15000;
        }
        return level < 12 ? 6000 : 1000;
    }

    /**
     * Edits the selected stat on the upgrade screens; a held key repeats in steps of ten after 500 ms.
     */
    private void onSlider(int keyCode, int gameAction) {
        int step = 1;
        if (holding) {
            if ((heldKeys & keyCode) == 0) {
                holding = false;
            } else if (holdTimer < 0) {
                step = 10;
            }
        }
        int div = currentStats[upgradePoints] / levelLimits[upgradePoints];
        int norm = savedStats[upgradePoints] / levelLimits[upgradePoints];
        if ((keyCode & 0x8010) > 0) {
            Sprite leftSprite = sprites[upgradePoints << 1];
            boolean changed = false;
            if (!holding || (heldKeys & keyCode) == 0) {
                heldKeys = keyCode;
                holding = true;
                holdTimer = 500;
            }
            if (cooldown <= 0) {
                cooldown = 100;
                if (div - step < norm) {
                    step = div - norm;
                }
                if (step > 0 && div > norm) {
                    currentStats[upgradePoints] -= step * levelLimits[upgradePoints];
                    if (div < norm) {
                        currentStats[upgradePoints] = norm;
                    }
                    changed = true;
                    leftSprite.start(90, true, false);
                }
            }
            if (changed) {
                if (state == 16) {
                    remainingPoints += step;
                    if (135 < remainingPoints) {
                        remainingPoints = 135;
                    }
                } else if (state == 44) {
                    remainingPoints += step;
                    if (10 < remainingPoints) {
                        remainingPoints = 10;
                    }
                }
            }
            if (state == 16 && remainingPoints > 130) {
                game.setFlags(64, 2048);
            } else if (remainingPoints > 0) {
                game.setFlags(64, -1);
            } else if (remainingPoints <= 0) {
                game.setFlags(64, 2);
            }
            return;
        }
        if ((keyCode & 0x10040) > 0) {
            Sprite rightSprite = sprites[upgradePoints * 2 + 1];
            boolean changed = false;
            if (!holding || (heldKeys & keyCode) == 0) {
                heldKeys = keyCode;
                holding = true;
                holdTimer = 500;
            }
            if (cooldown <= 0) {
                int max = state == 16 ? 30 : 10;
                cooldown = 100;
                if (state == 16) {
                    int cap = max - div;
                    if (div + step > max && cap < step) {
                        step = cap;
                    }
                    int globalCap = 135 - div;
                    if (div + step > 135 && globalCap < step) {
                        step = globalCap;
                    }
                    if (step > remainingPoints && remainingPoints < step) {
                        step = remainingPoints;
                    }
                } else if (state == 44) {
                    int cap = 100 - div;
                    if (div + step > 100 && cap < step) {
                        step = cap;
                    }
                    if (step > remainingPoints && remainingPoints < step) {
                        step = remainingPoints;
                    }
                }
                int room;
                if (step > 0 && 0 < remainingPoints
                        && (room = state == 16
                        ? 30 * levelLimits[upgradePoints] - div
                        : 10 * levelLimits[upgradePoints]) > 0) {
                    currentStats[upgradePoints] += step * levelLimits[upgradePoints];
                    if (room < 0) {
                        currentStats[upgradePoints] = max * levelLimits[upgradePoints] + norm;
                    }
                    changed = true;
                    rightSprite.start(92, true, false);
                }
                if (changed) {
                    remainingPoints -= step;
                    if (0 > remainingPoints) {
                        remainingPoints = 0;
                    }
                }
            }
            if (state == 16 && remainingPoints > 130) {
                game.setFlags(64, 2048);
            } else if (remainingPoints > 0) {
                game.setFlags(64, -1);
            } else if (remainingPoints <= 0) {
                game.setFlags(64, 2);
            }
            return;
        }
        if ((keyCode & 0x2004) > 0) {
            upgradePoints--;
            if (0 > upgradePoints) {
                upgradePoints = 4;
            }
            game.consumeKeys(0x2004);
            return;
        }
        if ((keyCode & 0x4100) > 0) {
            upgradePoints++;
            if (4 < upgradePoints) {
                upgradePoints = 0;
            }
            game.consumeKeys(0x4100);
            return;
        }
        if (gameAction == 2
                || (game.leftKey == 2 || game.rightKey == 2)
                && (keyCode & 0x1020) > 0) {
            if (state == 16) {
                setState(17);
            } else if (state == 44) {
                for (int i = 0; i < currentStats.length; i++) {
                    game.playerStats[i] = currentStats[i];
                }
                if (menuItems[0] == 115) {
                    menuItems[0] = 114;
                }
                game.statsSaved = true;
                game.commit();
                setState(13);
            }
            game.consume();
            return;
        }
        if (state == 16 && gameAction == 2048) {
            int limit = 135 / currentStats.length;
            for (int i = 0; i < currentStats.length; i++) {
                currentStats[i] = limit * levelLimits[i];
            }
            remainingPoints = 135 - limit * currentStats.length;
            if (remainingPoints > 0) {
                game.setFlags(64, -1);
            } else {
                game.setFlags(64, 2);
            }
            game.consume();
            return;
        }
        if (gameAction == 8) {
            game.consume();
            setState(13);
            return;
        }
        if (gameAction == 64) {
            game.consume();
            game.goBack();
        }
    }

    private void onOptionKey(int keyCode, int gameAction) {
        if ((keyCode & 0x1020) > 0 || gameAction == 16) {
            if (state == 17) {
                game.startLevel(currentStats[2], currentStats[1],
                        currentStats[0], currentStats[4], currentStats[3],
                        scrollOffset, LevelData.count() + 1);
                game.nameLength = GameApp.inputName.length();
                game.playerName = GameApp.inputName;
                game.commit();
                menuItems[0] = 114;
                setState(13);
            } else if (state == 20) {
                setState(16);
            }
            game.consume();
            game.consumeKeys(0x1020);
        } else if (gameAction == 32 || gameAction == 8) {
            switch (state) {
                case 17:
                    setState(16);
                    break;
                case 20:
                    setState(13);
                    break;
                default:
                    break;
            }
            game.consume();
            game.resetHighlight();
        }
    }

    public final void resume() {
        needsRedraw = true;
    }

    private int[] clipBounds;
    private int[] clipBoundsAlt;
    private int paintCount;
    private int remainingPoints;
    private StringBuffer textBuffer;
    private SpriteSet renderer;
    private Sprite frameSprite;
    private Sprite[] sprites;
    private Sprite[] arrowSprites;
    private int scrollOffset;
    // left-hand preview sprite loaded
    private boolean leftDrawn;
    private int leftSelection;
    private int rightSelection;
    // upgrade tab sprite loaded
    private boolean sideDrawn;
    private int sideSelection;
    private int levelCount;
    private int[] levelList;
    public boolean hintShown = false;
    private int[] currentStats;
    private int[] savedStats;
    private int savedState;
    private int pendingIndex;
    private char[] letters;
    // selected stat row on the upgrade screens
    private int upgradePoints;
    // a direction key is being held down
    private boolean holding;
}
