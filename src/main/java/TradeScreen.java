import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen
extends GameLoop
implements Runnable {
    public static final int[] noMenuStates = new int[]{1, 10, 11, 28, 46};
    private int[] modeSlots = new int[]{-1, 105, 116, 106, 38};
    private final int maxOption = this.modeSlots.length - 1;
    private final byte[] unitSizes = new byte[]{10, 10, 1, 1, 1};
    private final short[] rowIcons = new short[]{18, 17, 16, 20, 19};
    private final short[] headerIcons = new short[]{60, 61, 62, 63, 64, 65};
    private final short[] itemIcons = new short[]{35, 37, 45, 43, 33, 41, 31, 49, 47, 39, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27};
    private final short[] shopIcons = new short[]{8, 9, 10, 11, 12};
    private final short[] slotIcons = new short[]{134, 135, 136, 137, 138};
    private SpriteBank spriteSet;
    private Animation musicTrack;
    private Animation confirmTrack;
    private Animation cancelTrack;
    private Animation[] sliders;
    private Animation[] arrows;
    private int tabIndex;
    private int selectedIndex;
    private int minLevel;
    private int titleIcon;
    private int subtitleIcon;
    private int pendingAction;
    private int pendingArg;
    private int savedRank;
    private int leftChoice;
    private int rightChoice;
    private int shopIndex;
    private int sliderIndex;
    private int budgetLeft;
    private int frameCount;
    private int repeatDelay;
    private int maxLevels;
    private boolean shopLoaded;
    private int[] levelList;
    private boolean iconsDrawn;
    private boolean rightIconDrawn;
    private boolean shopIconDrawn;
    private boolean needsRedraw;
    private int[] playerStats;
    private int[] savedStats;
    private int holdTimer;
    private int heldKey;
    private boolean holdActive;
    private StringBuffer textBuffer;
    private char[] letters;
    private int[] panelBounds;
    private int[] smallPanelBounds;

    public TradeScreen(BoxingCanvas owner, SpriteBank sprites) {
        super(owner);
        this.spriteSet = sprites;
        this.tabIndex = 0;
        this.sliderIndex = 0;
        this.iconsDrawn = false;
        this.rightIconDrawn = false;
        this.shopIconDrawn = false;
        this.needsRedraw = true;
        this.budgetLeft = 0;
        this.frameCount = 0;
        this.textBuffer = new StringBuffer();
        this.savedRank = 0;
        this.leftChoice = 0;
        this.rightChoice = 1;
        this.shopIndex = 0;
        this.pendingAction = -1;
        this.applyDifficulty();
        this.playerStats = new int[ResourceFile.boxerStats[0].length];
        this.savedStats = new int[ResourceFile.boxerStats[0].length];
        this.letters = new char[27];
        for (int i = 0; i < 26; ++i) {
            this.letters[i] = (char)(65 + i);
        }
        this.letters[26] = 32;
        System.gc();
    }

    public final synchronized void loadContent() {
        this.loadProgress = 1;
        this.spriteSet.loadSprite(this.canvas.resourceFile, 90);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 89);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 92);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 91);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 100);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 88);
        this.loadProgress = 20;
        if (this.canvas.suspended) return;
        this.musicTrack = this.spriteSet.createAnimation();
        this.musicTrack.setAnimation(88, true, true);
        this.confirmTrack = this.spriteSet.createAnimation();
        this.confirmTrack.setAnimation(88, true, true);
        this.cancelTrack = this.spriteSet.createAnimation();
        this.cancelTrack.setAnimation(88, true, true);
        this.loadProgress = 30;
        this.loadProgress = 50;
        this.loadProgress = 60;
        if (this.canvas.suspended) return;
        int[] bounds = new int[]{120, 43, 84, 75};
        int[] smallBounds = new int[]{105, 53, 119, 104};
        this.panelBounds = bounds;
        this.smallPanelBounds = smallBounds;
        this.loadProgress = 70;
        if (this.canvas.suspended) return;
        this.applyProgress();
        this.loadProgress = 80;
        int unused = 0;
        this.sliders = new Animation[10];
        for (int i = 0; i < 10; ++i) {
            this.sliders[i] = this.spriteSet.createAnimation();
            if (i % 2 == 0) {
                this.sliders[i].setAnimation(90, true, true);
                continue;
            }
            this.sliders[i].setAnimation(92, true, true);
        }
        this.loadProgress = 90;
        if (this.canvas.suspended) return;
        this.arrows = new Animation[2];
        this.arrows[0] = this.spriteSet.createAnimation();
        this.arrows[0].setAnimation(90, true, true);
        this.arrows[1] = this.spriteSet.createAnimation();
        this.arrows[1].setAnimation(92, true, true);
        this.shopLoaded = false;
        System.currentTimeMillis();
        this.currentState = -1;
        this.loadProgress = 100;
        this.loaded = true;
        System.gc();
    }

    public final void applyProgress() {
        if (this.canvas.careerStarted) {
            int mode = 108;
            if (this.canvas.opponentChosen) {
                mode = 104;
            }
            if (!this.canvas.careerNew) {
                mode = 109;
            }
            if (mode == 104) {
                this.applyDifficulty();
                this.buildLevelList();
                for (int i = 0; i < this.levelList.length; ++i) {
                    if (this.levelList[i] != this.canvas.opponentIndex) continue;
                    this.selectedIndex = i;
                }
                this.applySelection();
            }
            if (this.canvas.careerStarted) {
                this.savedRank = this.canvas.boxerSkinId;
            }
            this.modeSlots[0] = mode;
        }
    }

    public final void onPause() {
        if (this.loaded) {
            boolean showMenu = true;
            for (int i = 0; showMenu && i < noMenuStates.length; ++i) {
                if (this.currentState != noMenuStates[i]) continue;
                showMenu = false;
            }
            if (showMenu) {
                this.canvas.openMenu();
            }
        }
    }

    public final void onResume() {
        this.needsRedraw = true;
        System.currentTimeMillis();
    }

    public final synchronized void cleanup() {
        this.arrows[1] = null;
        this.arrows[0] = null;
        this.arrows = null;
        for (int i = 0; i < this.sliders.length; ++i) {
            this.sliders[i] = null;
        }
        this.sliders = null;
        this.cancelTrack = null;
        this.confirmTrack = null;
        this.musicTrack = null;
        this.spriteSet.unloadSprite(88);
        this.spriteSet.unloadSprite(100);
        this.spriteSet.unloadSprite(91);
        this.spriteSet.unloadSprite(92);
        this.spriteSet.unloadSprite(89);
        this.spriteSet.unloadSprite(90);
        this.canvas.reloadCanvasSprites();
        System.gc();
    }

    public final void render(Graphics graphics) {
        switch (this.currentState) {
            case 1: {
                this.paintIntro(graphics);
                return;
            }
            case 7: 
            case 8: {
                this.paintComparison(graphics);
                return;
            }
            case 9: {
                this.paintShopItem(graphics);
                return;
            }
            case 10: {
                if (!this.needsRedraw || this.frameCount >= 1) break;
                this.paintSelectPair(graphics);
                return;
            }
            case 13: 
            case 20: {
                this.paintResultPanel(graphics);
                return;
            }
            case 16: 
            case 17: 
            case 19: 
            case 44: {
                this.paintDetailPanel(graphics);
                return;
            }
            case 18: {
                if (!this.needsRedraw) break;
                this.paintInfoScreen(graphics);
                return;
            }
            case 23: {
                this.paintLevelDetail(graphics);
                return;
            }
            case 45: {
                this.paintRankingList(graphics);
                break;
            }
            case 46: {
                this.paintSplash(graphics);
                return;
            }
            default: {
                break;
            }
        }
    }

    private void paintSplash(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            int width = this.canvas.getWidth();
            int height = this.canvas.getHeight();
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, width, height);
            this.spriteSet.drawSprite(graphics, 75, 0, width >> 1, height >> 1, false, false);
        }
    }

    private void paintIntro(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            graphics.setColor(0);
            graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            this.spriteSet.drawSprite(graphics, 18, 0, 0, 0, false, false);
            this.spriteSet.drawSprite(graphics, 79, 0, 0, 0, false, false);
            this.spriteSet.drawSprite(graphics, 136, 0, 0, 0, false, false);
        }
    }

    private void paintSelectPair(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            int width = this.canvas.getWidth();
            int centerX = width >> 1;
            this.paintBackdrop(graphics);
            this.canvas.drawText(graphics, 139, this.canvas.font, centerX, 21, 17);
            graphics.setColor(8169128);
            graphics.drawRect(56, 31, 169, 17);
            graphics.drawRect(96, 187, 169, 17);
            graphics.setColor(26553);
            graphics.fillRect(56, 32, 170, 16);
            graphics.setColor(12127744);
            graphics.fillRect(96, 188, 170, 16);
            String leftName = this.canvas.isCareer() ? this.canvas.careerName : ResourceFile.nameTable[this.leftChoice][1];
            String rightName = this.canvas.isCareer() ? ResourceFile.nameTable[this.levelList[this.selectedIndex]][1] : ResourceFile.nameTable[this.rightChoice][1];
            this.canvas.titleFont.drawString(graphics, leftName, 59, 35, 20);
            this.canvas.titleFont.drawString(graphics, rightName, 167, 191, 24);
            if (!this.canvas.isCareer()) {
                this.spriteSet.drawSprite(graphics, this.itemIcons[this.leftChoice], 0, 57, 49, false, false);
                this.spriteSet.drawSprite(graphics, this.itemIcons[this.rightChoice], 0, 265 - this.spriteSet.spriteWidth(this.itemIcons[this.rightChoice], 0), 187 - this.spriteSet.spriteHeight(this.itemIcons[this.rightChoice], 0), false, true);
            } else {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.setClip(57, 49, 70, 90);
                this.spriteSet.drawSprite(graphics, 22, 0, 57, 49, false, false);
                graphics.setClip(195, 97, 70, 89);
                this.spriteSet.drawSprite(graphics, this.itemIcons[this.levelList[this.selectedIndex]], 0, 265 - this.spriteSet.spriteWidth(this.itemIcons[this.levelList[this.selectedIndex]], 0), 197 - this.spriteSet.spriteHeight(this.itemIcons[this.levelList[this.selectedIndex]], 0), false, true);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            graphics.setColor(8169128);
            graphics.drawRect(56, 48, 72, 92);
            graphics.drawRect(193, 95, 72, 92);
            this.spriteSet.drawSprite(graphics, 152, 0, centerX, 118, false, false);
        }
        ++this.frameCount;
    }

    private void paintComparison(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            int centerX = this.canvas.getWidth() >> 1;
            int[] clip = new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
            Font font = this.canvas.font;
            this.paintBackdrop(graphics);
            graphics.setColor(0);
            graphics.drawRect(65, 23, 70, 112);
            graphics.drawRect(180, 23, 70, 112);
            graphics.fillRect(65, 130, 71, 70);
            graphics.fillRect(180, 130, 71, 70);
            if (!this.iconsDrawn) {
                this.spriteSet.loadSprite(this.canvas.resourceFile, this.itemIcons[this.leftChoice]);
                this.iconsDrawn = true;
            }
            try {
                graphics.setClip(66, 24, 69, 83);
                this.spriteSet.drawSprite(graphics, this.itemIcons[this.leftChoice], 0, 65, 23, false, false);
            }
            catch (NullPointerException ex) {
                this.needsRedraw = true;
                this.iconsDrawn = false;
            }
            if (!this.rightIconDrawn) {
                this.spriteSet.loadSprite(this.canvas.resourceFile, this.itemIcons[this.rightChoice]);
                this.rightIconDrawn = true;
            }
            try {
                graphics.setClip(181, 24, 69, 83);
                this.spriteSet.drawSprite(graphics, this.itemIcons[this.rightChoice], 0, 180, 23, false, false);
            }
            catch (NullPointerException ex) {
                this.needsRedraw = true;
                this.rightIconDrawn = false;
            }
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            graphics.setColor(16716800);
            graphics.drawRect(65, 110, 70, 27);
            graphics.drawRect(180, 110, 70, 27);
            graphics.setColor(10420226);
            graphics.fillRect(66, 111, 69, 26);
            graphics.fillRect(181, 111, 69, 26);
            String[] leftNames = ResourceFile.nameTable[this.leftChoice];
            font.drawString(graphics, leftNames[0], 67, 112, 20);
            font.drawString(graphics, leftNames[1], 67, 124, 20);
            String[] rightNames = ResourceFile.nameTable[this.rightChoice];
            font.drawString(graphics, rightNames[0], 182, 112, 20);
            font.drawString(graphics, rightNames[1], 182, 124, 20);
            this.textBuffer.setLength(0);
            for (int side = 0; side < 2; ++side) {
                int[] stats = ResourceFile.boxerStats[side == 0 ? this.leftChoice : this.rightChoice];
                int labelX = side == 0 ? 67 : 182;
                int valueX = side == 0 ? 134 : 249;
                for (int row = 0; row < BoxingCanvas.statLabels.length; ++row) {
                    this.canvas.drawText(graphics, BoxingCanvas.statLabels[row], font, labelX, 140 + row * 12, 20);
                    switch (row) {
                        case 0: {
                            this.textBuffer.append(stats[2]);
                            break;
                        }
                        case 1: {
                            this.textBuffer.append(stats[1] * 410 >> 12);
                            break;
                        }
                        case 2: {
                            this.textBuffer.append(stats[0] * 410 >> 12);
                            break;
                        }
                        case 3: {
                            this.textBuffer.append(stats[4]);
                            break;
                        }
                        case 4: {
                            this.textBuffer.append(stats[3]);
                        }
                    }
                    font.drawString(graphics, this.textBuffer.toString(), valueX, 140 + row * 12, 24);
                    this.textBuffer.setLength(0);
                }
            }
            int titleId = 117;
            int activeX = 63;
            int inactiveX = 178;
            if (this.currentState == 8) {
                activeX = 178;
                inactiveX = 63;
                titleId = 118;
            }
            this.canvas.drawText(graphics, titleId, this.canvas.titleFont, this.canvas.getWidth() >> 1, 7, 17);
            this.drawFrame(graphics, activeX, 21, 75, 89);
            this.drawFrame(graphics, activeX, 108, 75, 94);
            graphics.setColor(1984614);
            graphics.drawRect(inactiveX, 21, 74, 180);
            graphics.drawRect(inactiveX + 1, 22, 72, 178);
            graphics.fillRect(inactiveX + 2, 108, 71, 2);
            this.spriteSet.drawSprite(graphics, 152, 0, centerX, 114, false, false);
        }
        int leftArrowX = 57;
        int rightArrowX = 138;
        if (this.currentState == 8) {
            leftArrowX = 172;
            rightArrowX = 253;
        }
        this.arrows[0].draw(graphics, leftArrowX, 124);
        this.arrows[1].draw(graphics, rightArrowX, 124);
    }

    private void paintShopItem(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.paintBackdrop(graphics);
            this.canvas.drawText(graphics, 119, this.canvas.titleFont, this.canvas.getWidth() >> 1, 7, 17);
            if (!this.shopIconDrawn) {
                this.spriteSet.loadSprite(this.canvas.resourceFile, this.shopIcons[this.shopIndex]);
                this.shopIconDrawn = true;
            }
            this.spriteSet.drawSprite(graphics, this.shopIcons[this.shopIndex], 0, 80, 29, false, false);
            graphics.setColor(0);
            graphics.drawRect(80, 29, 163, 144);
            this.canvas.drawText(graphics, this.slotIcons[this.shopIndex], this.canvas.titleFont, this.canvas.getWidth() >> 1, 180, 17);
            this.drawFrame(graphics, 65, 20, 194, 179);
        }
        this.arrows[0].draw(graphics, 71, 110);
        this.arrows[1].draw(graphics, 247, 110);
    }

    private void paintResultPanel(Graphics graphics) {
        int halfRow = this.spriteSet.spriteHeight(100, 0) >> 1;
        int rowHeight = this.spriteSet.spriteHeight(100, 0);
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.paintBackdrop(graphics);
            this.canvas.drawText(graphics, 115, this.canvas.titleFont, 5, 7, 20);
            int[] clip = new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
            graphics.setClip(19, 46, 59, 95);
            this.spriteSet.drawSprite(graphics, 22, 0, 12, 43, false, false);
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            this.spriteSet.drawSprite(graphics, 51, 0, 0, -16, false, false);
            graphics.setColor(4537696);
            graphics.drawLine(19, 43, 77, 43);
            graphics.drawLine(19, 141, 77, 141);
            graphics.setColor(2827583);
            graphics.drawLine(19, 44, 77, 44);
            graphics.drawLine(19, 142, 77, 142);
            graphics.setColor(1775656);
            graphics.drawLine(19, 45, 77, 45);
            graphics.drawLine(19, 143, 77, 143);
            graphics.setColor(8169128);
            graphics.drawRect(120, 128, 107, 45);
            graphics.setColor(0);
            graphics.fillRect(121, 129, 106, 44);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(50)).append(this.canvas.careerMoney);
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 123, 160, 20);
            this.textBuffer.setLength(0);
            this.canvas.drawText(graphics, this.subtitleIcon, this.canvas.font, 123, 132, 20);
            this.canvas.font.drawString(graphics, new StringBuffer().append(this.canvas.textLine(36)).append(" ").append(this.canvas.careerRank - this.minLevel).toString(), 123, 146, 20);
            this.canvas.drawFrame(graphics, 5, 150, 87, 23, 4, 4);
            this.canvas.titleFont.drawString(graphics, this.canvas.careerName, 48, 156, 17);
        } else {
            graphics.setClip(this.panelBounds[0], this.panelBounds[1], this.panelBounds[2], this.panelBounds[3]);
            this.paintBackdrop(graphics);
        }
        this.canvas.drawHighlightBar(graphics, 120, 43 + this.tabIndex * rowHeight, 85, 0);
        for (int i = 0; i < this.modeSlots.length; ++i) {
            if (this.modeSlots[i] < 0) continue;
            this.canvas.drawText(graphics, this.modeSlots[i], this.canvas.font, 123, 43 + rowHeight * i + halfRow, 6);
        }
        if (this.currentState == 20) {
            this.canvas.drawMenu(graphics, '\u0001', 120, 106, (int[]) null, 0, 110);
        }
    }

    private void paintDetailPanel(Graphics graphics) {
        int rowHeight = this.spriteSet.spriteHeight(100, 0);
        int halfRow = rowHeight >> 1;
        int budgetY = 49 + (14 + this.canvas.font.height >> 1);
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.paintBackdrop(graphics);
            int titleId = -1;
            switch (this.currentState) {
                case 16: 
                case 17: 
                case 44: {
                    titleId = 113;
                    break;
                }
                case 19: {
                    titleId = 116;
                }
            }
            this.canvas.drawText(graphics, titleId, this.canvas.titleFont, 5, 8, 20);
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(7, 45, 70, 92);
            this.spriteSet.drawSprite(graphics, 22, 0, 5, 45, false, false);
            graphics.setColor(8169128);
            graphics.drawRect(7, 45, 69, 91);
            graphics.setColor(0);
            graphics.drawRect(8, 46, 67, 89);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        } else {
            graphics.setClip(this.smallPanelBounds[0], this.smallPanelBounds[1], this.smallPanelBounds[2], this.smallPanelBounds[3]);
            this.paintBackdrop(graphics);
        }
        int top = 59;
        if (this.currentState == 16 || this.currentState == 17 || this.currentState == 44) {
            top = 82;
            graphics.drawLine(106, 46, 225, 46);
            graphics.setColor(0);
            graphics.drawLine(106, 78, 225, 78);
            graphics.setColor(8169128);
            graphics.drawRect(105, 45, 121, 32);
            this.canvas.drawText(graphics, 33, this.canvas.font, 108, 49, 20);
            this.canvas.drawText(graphics, 34, this.canvas.font, 108, 63, 20);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.budgetLeft);
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 222, budgetY + 2, 10);
            this.textBuffer.setLength(0);
            this.canvas.drawHighlightBar(graphics, 105, 82 + this.sliderIndex * rowHeight, 120, 0);
        } else {
            this.drawHeaderLine(graphics, 105, 45, 120);
            this.drawHeaderLine(graphics, 105, 141, 120);
        }
        int[] playerValues = new int[]{this.playerStats[0] * 410 >> 12, this.playerStats[1] * 410 >> 12, this.playerStats[2], this.playerStats[3], this.playerStats[4]};
        int[] careerValues = new int[]{this.canvas.careerStats[0] * 410 >> 12, this.canvas.careerStats[1] * 410 >> 12, this.canvas.careerStats[2], this.canvas.careerStats[3], this.canvas.careerStats[4]};
        int arrowOffset = -(this.spriteSet.spriteHeight(90, 0) >> 1);
        for (int row = 0; row < 5; ++row) {
            int rowY = top + row * rowHeight + halfRow;
            this.canvas.drawText(graphics, this.rowIcons[row], this.canvas.font, 108, rowY, 6);
            this.textBuffer.setLength(0);
            if (this.currentState == 16 || this.currentState == 17 || this.currentState == 44) {
                this.textBuffer.append(playerValues[row]).append(this.canvas.textLine(48));
            } else {
                this.textBuffer.append(careerValues[row]).append(this.canvas.textLine(48));
            }
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 218, rowY, 10);
            this.textBuffer.setLength(0);
            if (this.currentState != 16 && this.currentState != 17 && this.currentState != 44) continue;
            this.sliders[2 * row].draw(graphics, 183, rowY + arrowOffset);
            this.sliders[2 * row + 1].draw(graphics, 221, rowY + arrowOffset);
        }
        if (this.currentState == 17) {
            this.canvas.drawMenu(graphics, '\u0001', 120, 15, (int[]) null, 0, 35);
        }
    }

    public final void drawHeaderLine(Graphics graphics, int x, int y, int width) {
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

    private void paintInfoScreen(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.paintBackdrop(graphics);
            this.canvas.drawStatsPanel(graphics, 62, 15);
            this.spriteSet.drawSprite(graphics, 77, 0, 0, 0, false, false);
            this.canvas.drawText(graphics, 105, this.canvas.titleFont, 160, 2, 17);
            this.canvas.drawText(graphics, 45, this.canvas.font, 196, 25, 17);
            this.canvas.drawText(graphics, 46, this.canvas.font, 219, 25, 17);
            this.canvas.drawText(graphics, 47, this.canvas.font, 257, 25, 24);
            this.textBuffer.setLength(0);
            for (int row = 0; row < 6; ++row) {
                int rowY = 42 + row * 14;
                this.canvas.drawText(graphics, this.headerIcons[row], this.canvas.font, 74, rowY, 20);
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.getRowValue(row, 0));
                this.canvas.font.drawString(graphics, this.textBuffer.toString(), 196, rowY, 17);
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.getRowValue(row, 1));
                this.canvas.font.drawString(graphics, this.textBuffer.toString(), 219, rowY, 17);
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.getRowValue(row, 4)).append(this.canvas.textLine(48));
                this.canvas.font.drawString(graphics, this.textBuffer.toString(), 257, rowY, 24);
            }
            graphics.setColor(8169128);
            graphics.fillRect(69, 126, 192, 2);
            graphics.fillRect(69, 173, 192, 2);
            int unused = 0;
            this.canvas.drawText(graphics, 78, this.canvas.font, 74, 132, 20);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.knockoutWins);
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 257, 132, 24);
            this.canvas.drawText(graphics, 79, this.canvas.font, 74, 146, 20);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.decisionWins);
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 257, 146, 24);
            this.canvas.drawText(graphics, 80, this.canvas.font, 74, 160, 20);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(49));
            this.textBuffer.append(this.canvas.careerMoney);
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 257, 160, 24);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(55)).append(this.canvas.careerWins);
            this.canvas.titleFont.drawString(graphics, this.textBuffer.toString(), 74, 178, 20);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(56)).append(this.canvas.careerLosses);
            this.canvas.titleFont.drawString(graphics, this.textBuffer.toString(), 257, 178, 24);
            this.textBuffer.setLength(0);
        }
    }

    private void paintLevelDetail(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            Font font = this.canvas.font;
            this.paintBackdrop(graphics);
            this.canvas.drawText(graphics, 108, this.canvas.titleFont, 5, 7, 20);
            this.canvas.drawHighlightBar(graphics, 13, 144, 102, 0);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.selectedIndex + 1).append(this.canvas.textLine(39)).append(this.levelList.length);
            font.drawString(graphics, this.textBuffer.toString(), 39, 146, 20);
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            if (!this.iconsDrawn) {
                if (this.levelList[this.selectedIndex] > 9) {
                    this.showLockedLevel(false);
                } else {
                    this.spriteSet.loadSprite(this.canvas.resourceFile, this.itemIcons[this.levelList[this.selectedIndex]]);
                }
                this.iconsDrawn = true;
            }
            try {
                graphics.setColor(9145227);
                graphics.drawRect(14, 45, 76, 95);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(15, 46, 75, 94);
                if (this.canvas.careerRank - this.minLevel == 2 && this.levelList[this.selectedIndex] == this.minLevel) {
                    this.canvas.smallFont.drawString(graphics, this.canvas.textLine(37), 48, 130, 17);
                } else {
                    String label = new StringBuffer().append(this.canvas.textLine(36)).append(" ").append(this.levelList[this.selectedIndex] - this.minLevel + 1).toString();
                    this.canvas.smallFont.drawString(graphics, label, 48, 130, 17);
                }
                graphics.setClip(6, 48, 85, 80);
                this.spriteSet.drawSprite(graphics, this.itemIcons[this.levelList[this.selectedIndex]], 0, 17, 47, false, false);
            }
            catch (NullPointerException ex) {
                this.needsRedraw = true;
                this.iconsDrawn = false;
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            int level = this.levelList[this.selectedIndex];
            int[] stats = new int[ResourceFile.boxerStats[0].length];
            System.arraycopy(ResourceFile.boxerStats[level], 0, stats, 0, stats.length);
            stats[1] = stats[1] * 410 >> 12;
            stats[0] = stats[0] * 410 >> 12;
            if (this.canvas.careerDivision == 2 || this.canvas.careerDivision == 3) {
                for (int i = stats.length - 1; i >= 0; --i) {
                    stats[i] = stats[i] + 10;
                    if (stats[i] <= 100) continue;
                    stats[i] = 100;
                }
            }
            this.canvas.titleFont.drawString(graphics, ResourceFile.nameTable[level][0], 118, 46, 20);
            this.canvas.titleFont.drawString(graphics, ResourceFile.nameTable[level][1], 118, 59, 20);
            String[] values = new String[5];
            this.textBuffer.setLength(0);
            values[0] = this.textBuffer.append(stats[0]).append(this.canvas.textLine(48)).toString();
            this.textBuffer.setLength(0);
            values[1] = this.textBuffer.append(stats[1]).append(this.canvas.textLine(48)).toString();
            this.textBuffer.setLength(0);
            values[2] = this.textBuffer.append(stats[2]).append(this.canvas.textLine(48)).toString();
            this.textBuffer.setLength(0);
            values[3] = this.textBuffer.append(stats[3]).append(this.canvas.textLine(48)).toString();
            this.textBuffer.setLength(0);
            values[4] = this.textBuffer.append(stats[4]).append(this.canvas.textLine(48)).toString();
            for (int row = 0; row < values.length; ++row) {
                int rowY = 78 + row * 12;
                this.canvas.drawText(graphics, this.rowIcons[row], font, 119, rowY, 20);
                font.drawString(graphics, values[row], 216, rowY, 24);
            }
            this.drawFrame(graphics, 5, 162, 178, 43);
            int slot = level % 5;
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(40)).append(this.canvas.textLine(this.slotIcons[slot]));
            font.drawString(graphics, this.textBuffer.toString(), 10, 170, 20);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(41)).append(this.canvas.getRoundCount());
            font.drawString(graphics, this.textBuffer.toString(), 10, 182, 20);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(42)).append(this.priceOf(this.levelList[this.selectedIndex]));
            font.drawString(graphics, this.textBuffer.toString(), 10, 194, 20);
            this.textBuffer.setLength(0);
        }
        this.arrows[0].draw(graphics, 18, 147);
        this.arrows[1].draw(graphics, 28, 147);
    }

    private void paintRankingList(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            Font font = this.canvas.font;
            this.paintBackdrop(graphics);
            this.canvas.drawText(graphics, 38, this.canvas.titleFont, 5, 2, 20);
            this.canvas.drawText(graphics, this.titleIcon, font, 5, 16, 20);
            int rank = this.canvas.careerRank;
            int boxWidth = this.canvas.getWidth() - 20;
            int middleX = 10 + (boxWidth >> 1);
            int rightColumnX = middleX + 15;
            graphics.setColor(2957336);
            graphics.fillRect(10, 25, boxWidth, 180);
            graphics.setColor(0);
            for (int i = 0; i < 6; ++i) {
                graphics.fillRect(10, 25 + i * 2 * 15 + 15, boxWidth, 15);
            }
            graphics.setColor(8169128);
            graphics.drawRect(10, 25, boxWidth, 180);
            graphics.drawLine(25, 25, 25, 204);
            graphics.drawLine(middleX, 25, middleX, 204);
            graphics.drawLine(rightColumnX, 25, rightColumnX, 204);
            String[] names = new String[this.maxLevels + 1];
            for (int i = 0; i < names.length; ++i) {
                if (i + 1 < rank - this.minLevel) {
                    names[i] = ResourceFile.nameTable[i + this.minLevel][1];
                    continue;
                }
                if (i + 1 == rank - this.minLevel) {
                    names[i] = this.canvas.careerName;
                    continue;
                }
                names[i] = ResourceFile.nameTable[i - 1 + this.minLevel][1];
            }
            int columnX = 25;
            int rowY = 28;
            int count = 24 < names.length ? 24 : names.length;
            for (int i = 0; i < count; ++i) {
                font.drawString(graphics, Integer.toString(i + 1), columnX - 2, rowY, 24);
                font.drawString(graphics, names[i], columnX + 2, rowY, 20);
                rowY += 15;
                if (i != 11) continue;
                columnX = rightColumnX;
                rowY = 28;
            }
        }
    }

    public final void changeState(int state) {
        switch (state) {
            case 1: {
                this.playMenuOpenSound();
                this.requestBack();
                break;
            }
            case 7: 
            case 8: {
                this.playTickSoundLoad();
                this.openSubMenu(state);
                break;
            }
            case 9: {
                this.closeShop();
                break;
            }
            case 10: {
                this.confirmSelection();
                this.enterShopMode(state);
                break;
            }
            case 11: 
            case 28: {
                this.returnToPrevious();
                return;
            }
            case 13: {
                if (!this.canvas.careerStarted) {
                    if (this.currentState == 16) {
                        this.canvas.openMenu();
                        return;
                    }
                    this.changeState(16);
                    return;
                }
                this.enterStageIntro();
                this.enterRankMode();
                break;
            }
            case 16: {
                this.enterLevelSelect();
                this.resetStats();
                break;
            }
            case 17: {
                this.showHelp();
                break;
            }
            case 18: {
                this.playDenySound();
                this.openSummary();
                break;
            }
            case 19: {
                this.enterLevelSelect();
                this.openStatus();
                break;
            }
            case 20: {
                this.showMessageBox();
                break;
            }
            case 23: {
                this.enterPickMode();
                break;
            }
            case 44: {
                this.enterLevelSelect();
                this.resetBudget();
                break;
            }
            case 45: {
                this.openRanking();
                break;
            }
            case 46: {
                this.playCloseSound();
                break;
            }
            default: {
                break;
            }
        }
        this.currentState = state;
        this.stateTimeMs = 0L;
        this.needsRedraw = true;
        this.canvas.resetHeldKeys();
        this.canvas.resetPressedKeys();
        System.gc();
    }

    private void enterStageIntro() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 51);
        this.loadShopSprites();
    }

    private void playCloseSound() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 75);
    }

    private void playMenuOpenSound() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 79);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 136);
    }

    private void playTickSoundLoad() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 152);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
    }

    private void confirmSelection() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 152);
        int unused = 0;
        int opponent;
        if (this.canvas.isCareer()) {
            this.loadShopSprites();
            opponent = this.levelList[this.selectedIndex];
            this.applySelection();
        } else {
            this.unloadShopSprites();
            this.spriteSet.loadSprite(this.canvas.resourceFile, this.itemIcons[this.leftChoice]);
            opponent = this.rightChoice;
            this.setChoices(this.leftChoice, this.rightChoice, this.shopIndex);
        }
        if (opponent > 9) {
            this.showLockedLevel(true);
            return;
        }
        this.spriteSet.mirrored = true;
        this.spriteSet.loadSprite(this.canvas.resourceFile, this.itemIcons[opponent]);
    }

    private void enterLevelSelect() {
        this.loadShopSprites();
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
    }

    private void playDenySound() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 77);
    }

    private void returnToPrevious() {
        if (this.pendingAction != -1) {
            this.canvas.changeScreen(this.pendingArg, this.pendingAction);
            this.pendingAction = -1;
            return;
        }
        this.canvas.switchScreen(this.pendingArg);
    }

    private void resetBudget() {
        this.sliderIndex = 0;
        this.budgetLeft = 10;
        for (int i = 0; i < this.playerStats.length; ++i) {
            this.savedStats[i] = this.canvas.careerStats[i];
            this.playerStats[i] = this.savedStats[i];
        }
        this.canvas.setSoftKeys(64, -1);
    }

    private void requestBack() {
        this.canvas.setSoftKeys(-1, 256);
    }

    private void openSubMenu(int state) {
        this.canvas.setExhibitionMode();
        if (state != 8 || this.currentState != 7) {
            this.iconsDrawn = false;
            this.rightIconDrawn = false;
        }
        if (state == 7) {
            this.canvas.setSoftKeys(64, 4);
            return;
        }
        this.canvas.setSoftKeys(64, 4);
    }

    private void closeShop() {
        this.canvas.setExhibitionMode();
        this.shopIconDrawn = false;
        this.canvas.setSoftKeys(64, 4);
    }

    private void enterShopMode(int state) {
        this.canvas.setSoftKeys(-1, -1);
        this.currentState = state;
        this.canvas.repaint();
        this.pendingAction = -1;
        this.pendingArg = 1;
    }

    private void applyDifficulty() {
        if (this.canvas.careerDivision == 0) {
            this.maxLevels = 6;
            this.minLevel = 14;
            this.titleIcon = 143;
            this.subtitleIcon = 140;
            if (this.canvas.careerRank > 21) {
                this.canvas.careerRank = 21;
            }
        } else if (this.canvas.careerDivision == 1) {
            this.maxLevels = 14;
            this.minLevel = 0;
            this.titleIcon = 144;
            this.subtitleIcon = 141;
            if (this.canvas.careerRank > 15) {
                this.canvas.careerRank = 15;
            }
        } else if (this.canvas.careerDivision == 2) {
            this.maxLevels = 10;
            this.minLevel = 0;
            this.titleIcon = 145;
            this.subtitleIcon = 142;
            if (this.canvas.careerRank > 11) {
                this.canvas.careerRank = 11;
            }
        } else if (this.canvas.careerDivision == 3) {
            this.maxLevels = 20;
            this.minLevel = 0;
            this.titleIcon = 145;
            this.subtitleIcon = 142;
            if (this.canvas.careerRank > 21) {
                this.canvas.careerRank = 21;
            }
        }
    }

    private void enterRankMode() {
        this.applyDifficulty();
        switch (this.currentState) {
            case 18: {
                this.tabIndex = 1;
                break;
            }
            case 19: {
                this.tabIndex = 2;
                break;
            }
            case 20: {
                this.tabIndex = 3;
                break;
            }
            case 45: {
                this.tabIndex = 4;
                break;
            }
            default: {
                this.tabIndex = 0;
            }
        }
        this.canvas.setCareerMode();
        this.canvas.setSoftKeys(64, 4);
    }

    private void resetStats() {
        if (this.currentState == 17) {
            this.canvas.setSoftKeys(64, 2);
            return;
        }
        this.canvas.saveCareer();
        this.sliderIndex = 0;
        this.budgetLeft = 135;
        for (int i = 0; i < this.playerStats.length; ++i) {
            this.savedStats[i] = 0;
            this.playerStats[i] = 0;
        }
        this.canvas.setSoftKeys(64, 2048);
    }

    private void showHelp() {
        this.canvas.wrapTextId(35, this.canvas.font, 112);
        this.canvas.setSoftKeys(32, 16);
    }

    private void openSummary() {
        this.canvas.setSoftKeys(64, 1024);
    }

    private void showMessageBox() {
        this.canvas.wrapTextId(110, this.canvas.font, 112);
        this.canvas.setSoftKeys(32, 16);
    }

    private void openRanking() {
        this.canvas.setSoftKeys(64, 1024);
    }

    private void enterPickMode() {
        this.selectedIndex = 0;
        this.unloadShopSprites();
        this.buildLevelList();
        this.canvas.setSoftKeys(8, 4);
    }

    private void openStatus() {
        this.canvas.setSoftKeys(64, 1024);
    }

    private void playCancelSound() {
        this.spriteSet.unloadSprite(75);
    }

    private void playTickSound() {
        this.spriteSet.unloadSprite(136);
        this.spriteSet.unloadSprite(79);
    }

    private void playAlertSound() {
        this.spriteSet.unloadSprite(77);
    }

    public final void handleKeys(int keys, int command) {
        switch (this.currentState) {
            case 1: {
                this.handleSelectKey(keys, command);
                return;
            }
            case 7: 
            case 8: {
                this.handleLevelKey(keys, command);
                return;
            }
            case 9: {
                this.handleShopKey(keys, command);
                return;
            }
            case 13: {
                this.handlePairKey(keys, command);
                return;
            }
            case 16: 
            case 44: {
                this.handleSliderKey(keys, command);
                return;
            }
            case 17: 
            case 20: {
                this.handleStageKey(keys, command);
                return;
            }
            case 18: {
                this.handleInfoKey(keys, command);
                return;
            }
            case 19: {
                this.handleResultKey(keys, command);
                return;
            }
            case 23: {
                this.handleComparisonKey(keys, command);
                return;
            }
            case 45: {
                this.handleRankKey(keys, command);
            }
        }
    }

    private int resolveStartState() {
        if (this.canvas.playMode == 1) {
            if (this.canvas.careerStarted) {
                return 13;
            }
            return 16;
        }
        return 7;
    }

    private void handleSelectKey(int keys, int command) {
        if ((keys & 4128) > 0 || command == 256) {
            this.playTickSound();
            if (this.canvas.isTutorial()) {
                this.canvas.openMenu();
                this.canvas.setState(20);
            } else {
                this.changeState(this.resolveStartState());
            }
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
        }
    }

    private void handleLevelKey(int keys, int command) {
        boolean leftChanged = false;
        boolean rightChanged = false;
        int previous = 0;
        if ((keys & 32784) > 0) {
            if (this.currentState == 7) {
                previous = this.leftChoice;
                --this.leftChoice;
                if (this.leftChoice < 0) {
                    this.leftChoice = 9;
                }
                leftChanged = true;
            } else if (this.currentState == 8) {
                previous = this.rightChoice;
                --this.rightChoice;
                if (this.rightChoice < 0) {
                    this.rightChoice = 9;
                }
                rightChanged = true;
            }
            this.arrows[0].setAnimation(89, true, false);
            this.canvas.clearHeldKeys(32784);
        } else if ((keys & 65600) > 0) {
            if (this.currentState == 7) {
                previous = this.leftChoice;
                ++this.leftChoice;
                if (this.leftChoice > 9) {
                    this.leftChoice = 0;
                }
                leftChanged = true;
            } else if (this.currentState == 8) {
                previous = this.rightChoice;
                ++this.rightChoice;
                if (this.rightChoice > 9) {
                    this.rightChoice = 0;
                }
                rightChanged = true;
            }
            this.arrows[1].setAnimation(91, true, false);
            this.canvas.clearHeldKeys(65600);
        } else if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 4) {
            if (this.currentState == 7) {
                this.canvas.playerChoice = this.leftChoice;
                this.changeState(8);
                this.canvas.setSoftKeys(64, 4);
            } else {
                this.canvas.opponentChoice = this.rightChoice;
                this.changeState(9);
                leftChanged = true;
                rightChanged = true;
            }
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
        } else if (command == 8) {
            if (this.currentState == 7) {
                this.canvas.openMenu();
            } else if (this.currentState == 8) {
                this.changeState(7);
            }
            this.canvas.resetPressedKeys();
        } else if (command == 64) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
        }
        if (this.currentState == 9 && leftChanged && rightChanged) {
            this.spriteSet.unloadSprite(this.itemIcons[this.leftChoice]);
            this.spriteSet.unloadSprite(this.itemIcons[this.rightChoice]);
            this.iconsDrawn = false;
            this.rightIconDrawn = false;
            return;
        }
        if (leftChanged) {
            if (previous != this.rightChoice) {
                this.spriteSet.unloadSprite(this.itemIcons[previous]);
                this.iconsDrawn = false;
            }
            this.spriteSet.loadSprite(this.canvas.resourceFile, this.itemIcons[this.leftChoice]);
            this.needsRedraw = true;
            return;
        }
        if (rightChanged) {
            if (previous != this.leftChoice) {
                this.spriteSet.unloadSprite(this.itemIcons[previous]);
                this.rightIconDrawn = false;
            }
            this.spriteSet.loadSprite(this.canvas.resourceFile, this.itemIcons[this.rightChoice]);
            this.needsRedraw = true;
        }
    }

    private void handleShopKey(int keys, int command) {
        if ((keys & 32784) > 0) {
            this.spriteSet.unloadSprite(this.shopIcons[this.shopIndex]);
            --this.shopIndex;
            if (this.shopIndex < 0) {
                this.shopIndex = 4;
            }
            this.arrows[0].setAnimation(89, true, false);
            this.shopIconDrawn = false;
            this.needsRedraw = true;
            this.canvas.clearHeldKeys(32784);
        } else if ((keys & 65600) > 0) {
            this.spriteSet.unloadSprite(this.shopIcons[this.shopIndex]);
            ++this.shopIndex;
            if (this.shopIndex >= 5) {
                this.shopIndex = 0;
            }
            this.arrows[1].setAnimation(91, true, false);
            this.shopIconDrawn = false;
            this.needsRedraw = true;
            this.canvas.clearHeldKeys(65600);
        } else if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 4) {
            this.changeState(10);
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
        } else if (command == 8) {
            this.spriteSet.unloadSprite(this.shopIcons[this.shopIndex]);
            this.changeState(8);
            this.canvas.resetPressedKeys();
        } else if (command == 64) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
        }
    }

    private void handlePairKey(int keys, int command) {
        if ((keys & 4128) > 0 || command == 4) {
            this.confirmTab();
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
            return;
        }
        if (command == 64 || command == 8) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
            return;
        }
        this.moveTabCursor(keys);
    }

    private void handleInfoKey(int keys, int command) {
        if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 8 || command == 1024) {
            this.playAlertSound();
            this.changeState(13);
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
        } else if (command == 64) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
        }
    }

    private void handleComparisonKey(int keys, int command) {
        boolean changed = false;
        int level = this.levelList[this.selectedIndex];
        if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 4) {
            if (this.modeSlots[0] == 108) {
                this.modeSlots[0] = 104;
            }
            this.applySelection();
            this.needsRedraw = true;
            this.spriteSet.unloadSprite(this.itemIcons[level]);
            this.iconsDrawn = false;
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
            this.changeState(13);
            System.gc();
            return;
        }
        if ((keys & 32768) > 0 || (keys & 16) > 0) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.levelList.length - 1;
            }
            this.arrows[0].setAnimation(89, true, false);
            changed = true;
            this.canvas.clearHeldKeys(32784);
        } else if ((keys & 65536) > 0 || (keys & 64) > 0) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.levelList.length) {
                this.selectedIndex = 0;
            }
            this.arrows[1].setAnimation(91, true, false);
            changed = true;
            this.canvas.clearHeldKeys(65600);
        } else if (command == 8) {
            this.needsRedraw = true;
            this.spriteSet.unloadSprite(this.itemIcons[level]);
            this.iconsDrawn = false;
            this.changeState(13);
            this.canvas.resetPressedKeys();
            System.gc();
            return;
        } else if (command == 64) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
        }
        if (changed) {
            this.needsRedraw = true;
            this.spriteSet.unloadSprite(this.itemIcons[level]);
            this.iconsDrawn = false;
            System.gc();
        }
    }

    private void handleResultKey(int keys, int command) {
        if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 8 || command == 1024) {
            this.changeState(13);
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
        } else if (command == 64) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
        }
    }

    private void handleRankKey(int keys, int command) {
        if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 8 || command == 1024) {
            this.changeState(13);
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
        } else if (command == 64) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
        }
    }

    public final void moveTabCursor(int keys) {
        if ((keys & 8196) > 0) {
            --this.tabIndex;
            if (this.tabIndex < 0) {
                this.tabIndex = this.maxOption;
            }
            this.canvas.clearHeldKeys(8196);
            return;
        }
        if ((keys & 16640) > 0) {
            ++this.tabIndex;
            if (this.tabIndex > this.maxOption) {
                this.tabIndex = 0;
            }
            this.canvas.clearHeldKeys(16640);
        }
    }

    public final void confirmTab() {
        switch (this.tabIndex) {
            case 0: {
                switch (this.modeSlots[0]) {
                    case 104: {
                        this.changeState(10);
                        break;
                    }
                    case 108: {
                        this.changeState(23);
                        break;
                    }
                    case 109: {
                        this.changeState(44);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 1: {
                this.changeState(18);
                return;
            }
            case 2: {
                this.changeState(19);
                return;
            }
            case 3: {
                this.changeState(20);
                return;
            }
            case 4: {
                this.changeState(45);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void step(long elapsed) {
        this.stateTimeMs += elapsed;
        if (this.holdTimer >= 0) {
            this.holdTimer = (int)(this.holdTimer - elapsed);
        }
        this.repeatDelay = (int)(this.repeatDelay - elapsed);
        if (this.repeatDelay < 0) {
            this.repeatDelay = 0;
        }
        switch (this.currentState) {
            case 7: 
            case 8: {
                this.updateSelect(elapsed);
                return;
            }
            case 9: {
                this.updateShop(elapsed);
                return;
            }
            case 10: {
                this.updateWait(elapsed);
                return;
            }
            case 16: 
            case 44: {
                this.updateSliders(elapsed);
                break;
            }
            case 23: {
                this.updateInfo(elapsed);
                return;
            }
            case 46: {
                this.updateIntro(elapsed);
                return;
            }
            default: {
                break;
            }
        }
    }

    private int getRowValue(int row, int column) {
        int total = this.canvas.careerRecords[row][1];
        int won = this.canvas.careerRecords[row][0];
        switch (column) {
            case 0: {
                return won;
            }
            case 1: {
                return total;
            }
            case 3: {
                return total - won;
            }
            case 4: {
                if (total == 0) {
                    return 0;
                }
                return won * 100 / total;
            }
            case 5: {
                if (total == 0) {
                    return 0;
                }
                return (total - won) * 100 / total;
            }
        }
        return -1;
    }

    private void updateIntro(long elapsed) {
        if (this.stateTimeMs >= 3000L) {
            this.changeState(1);
            this.playCancelSound();
        }
    }

    private void updateSelect(long elapsed) {
        this.updateArrows(elapsed);
    }

    private void updateShop(long elapsed) {
        this.updateArrows(elapsed);
    }

    private void updateWait(long elapsed) {
        if (this.stateTimeMs >= 120L) {
            this.pendingAction = -1;
            this.pendingArg = 1;
            this.changeState(11);
        }
    }

    private void updateInfo(long elapsed) {
        this.updateArrows(elapsed);
    }

    private void updateArrows(long elapsed) {
        if (!this.arrows[0].playing) {
            this.arrows[0].setAnimation(90, true, true);
            this.needsRedraw = true;
        }
        if (!this.arrows[1].playing) {
            this.arrows[1].setAnimation(92, true, true);
            this.needsRedraw = true;
        }
        this.arrows[0].update((int)elapsed);
        this.arrows[1].update((int)elapsed);
    }

    private void updateSliders(long elapsed) {
        for (int i = 0; i < this.sliders.length; ++i) {
            if (!this.sliders[i].playing) {
                if (i % 2 == 0) {
                    this.sliders[i].setAnimation(90, true, true);
                } else {
                    this.sliders[i].setAnimation(92, true, true);
                }
            }
            this.sliders[i].update((int)elapsed);
        }
        boolean allMaxed = true;
        for (int i = 0; i < 5; ++i) {
            if (this.playerStats[i] >= 100 * this.unitSizes[i]) continue;
            allMaxed = false;
        }
        if (allMaxed) {
            this.canvas.setSoftKeys(64, 2);
        }
    }

    private void buildLevelList() {
        if (this.canvas.careerDivision == 3) {
            this.levelList = new int[this.maxLevels];
            for (int i = 0; i < this.levelList.length; ++i) {
                this.levelList[this.levelList.length - i - 1] = i;
            }
            return;
        }
        if (this.canvas.careerDivision == 2) {
            this.levelList = new int[1];
            this.levelList[0] = this.canvas.careerRank - 2;
            return;
        }
        Vector vector = new Vector(3);
        for (int i = this.canvas.careerRank - this.minLevel - 2; i >= 0; --i) {
            if (i != 0 || this.canvas.careerRank - this.minLevel <= 2) {
                vector.addElement(new Integer(i + this.minLevel));
            }
            if (vector.size() >= 3) break;
        }
        this.levelList = new int[vector.size()];
        for (int i = this.levelList.length - 1; i >= 0; --i) {
            this.levelList[i] = (Integer)vector.elementAt(i);
        }
    }

    private void applySelection() {
        int arena = this.levelList[this.selectedIndex] % 5;
        this.canvas.arenaIndex = arena;
        this.canvas.opponentIndex = this.levelList[this.selectedIndex];
        this.canvas.opponentChoice = this.canvas.opponentIndex;
        this.canvas.opponentNumber = this.levelList[this.selectedIndex] + 1;
        this.canvas.fightPrice = this.priceOf(this.levelList[this.selectedIndex]);
        this.canvas.opponentChosen = true;
        this.canvas.saveCareer();
    }

    private int priceOf(int level) {
        if (level == 0) {
            return 500000;
        }
        if (level < 5) {
            return 25000;
        }
        if (level < 9) {
            return 15000;
        }
        if (level < 12) {
            return 6000;
        }
        return 1000;
    }

    private void handleSliderKey(int keys, int command) {
        int stepSize = 1;
        if (this.holdActive) {
            if ((this.heldKey & keys) == 0) {
                this.holdActive = false;
            } else if (this.holdTimer < 0) {
                stepSize = 10;
            }
        }
        int current = this.playerStats[this.sliderIndex] / this.unitSizes[this.sliderIndex];
        int minimum = this.savedStats[this.sliderIndex] / this.unitSizes[this.sliderIndex];
        boolean changed = false;
        if ((keys & 32784) > 0) {
            Animation arrow = this.sliders[this.sliderIndex << 1];
            changed = false;
            if (!this.holdActive || (this.heldKey & keys) == 0) {
                this.heldKey = keys;
                this.holdActive = true;
                this.holdTimer = 500;
            }
            if (this.repeatDelay <= 0) {
                this.repeatDelay = 100;
                if (current - stepSize < minimum) {
                    stepSize = current - minimum;
                }
                if (stepSize > 0 && current > minimum) {
                    this.playerStats[this.sliderIndex] -= stepSize * this.unitSizes[this.sliderIndex];
                    if (current < minimum) {
                        this.playerStats[this.sliderIndex] = minimum;
                    }
                    changed = true;
                    arrow.setAnimation(89, true, false);
                }
            }
            if (changed) {
                if (this.currentState == 16) {
                    this.budgetLeft += stepSize;
                    if (135 < this.budgetLeft) {
                        this.budgetLeft = 135;
                    }
                } else if (this.currentState == 44) {
                    this.budgetLeft += stepSize;
                    if (10 < this.budgetLeft) {
                        this.budgetLeft = 10;
                    }
                }
            }
            if (this.currentState == 16 && this.budgetLeft > 130) {
                this.canvas.setSoftKeys(64, 2048);
            } else if (this.budgetLeft > 0) {
                this.canvas.setSoftKeys(64, -1);
            } else if (this.budgetLeft <= 0) {
                this.canvas.setSoftKeys(64, 2);
            }
            return;
        }
        if ((keys & 65600) > 0) {
            Animation arrow = this.sliders[this.sliderIndex * 2 + 1];
            changed = false;
            if (!this.holdActive || (this.heldKey & keys) == 0) {
                this.heldKey = keys;
                this.holdActive = true;
                this.holdTimer = 500;
            }
            if (this.repeatDelay <= 0) {
                int limit = this.currentState == 16 ? 30 : 10;
                this.repeatDelay = 100;
                if (this.currentState == 16) {
                    if (current + stepSize > limit) {
                        int room = limit - current;
                        if (room < stepSize) {
                            stepSize = room;
                        }
                    }
                    if (current + stepSize > 135) {
                        int room = 135 - current;
                        if (room < stepSize) {
                            stepSize = room;
                        }
                    }
                    if (stepSize > this.budgetLeft) {
                        int room = this.budgetLeft;
                        if (room < stepSize) {
                            stepSize = room;
                        }
                    }
                } else if (this.currentState == 44) {
                    if (current + stepSize > 100) {
                        int room = 100 - current;
                        if (room < stepSize) {
                            stepSize = room;
                        }
                    }
                    if (stepSize > this.budgetLeft) {
                        int room = this.budgetLeft;
                        if (room < stepSize) {
                            stepSize = room;
                        }
                    }
                }
                if (stepSize > 0 && 0 < this.budgetLeft) {
                    int headroom = this.currentState == 16 ? 30 * this.unitSizes[this.sliderIndex] - current : 10 * this.unitSizes[this.sliderIndex];
                    if (headroom > 0) {
                        this.playerStats[this.sliderIndex] += stepSize * this.unitSizes[this.sliderIndex];
                        if (headroom < 0) {
                            this.playerStats[this.sliderIndex] = limit * this.unitSizes[this.sliderIndex] + minimum;
                        }
                        changed = true;
                        arrow.setAnimation(91, true, false);
                    }
                }
                if (changed) {
                    this.budgetLeft -= stepSize;
                    if (0 > this.budgetLeft) {
                        this.budgetLeft = 0;
                    }
                }
            }
            if (this.currentState == 16 && this.budgetLeft > 130) {
                this.canvas.setSoftKeys(64, 2048);
            } else if (this.budgetLeft > 0) {
                this.canvas.setSoftKeys(64, -1);
            } else if (this.budgetLeft <= 0) {
                this.canvas.setSoftKeys(64, 2);
            }
            return;
        }
        if ((keys & 8196) > 0) {
            --this.sliderIndex;
            if (this.sliderIndex < 0) {
                this.sliderIndex = 4;
            }
            this.canvas.clearHeldKeys(8196);
            return;
        }
        if ((keys & 16640) > 0) {
            ++this.sliderIndex;
            if (this.sliderIndex > 4) {
                this.sliderIndex = 0;
            }
            this.canvas.clearHeldKeys(16640);
            return;
        }
        if (command == 2 || (this.canvas.leftSoftKeyCode == 2 || this.canvas.rightSoftKeyCode == 2) && (keys & 4128) > 0) {
            if (this.currentState == 16) {
                this.changeState(17);
            } else if (this.currentState == 44) {
                for (int i = 0; i < this.playerStats.length; ++i) {
                    this.canvas.careerStats[i] = this.playerStats[i];
                }
                if (this.modeSlots[0] == 109) {
                    this.modeSlots[0] = 108;
                }
                this.canvas.careerNew = true;
                this.canvas.saveCareer();
                this.changeState(13);
            }
            this.canvas.resetPressedKeys();
            return;
        }
        if (this.currentState == 16 && (command == 2048 || (keys & 2048) > 0)) {
            int share = 135 / this.playerStats.length;
            for (int i = 0; i < this.playerStats.length; ++i) {
                this.playerStats[i] = share * this.unitSizes[i];
            }
            this.budgetLeft = 135 - share * this.playerStats.length;
            if (this.budgetLeft > 0) {
                this.canvas.setSoftKeys(64, -1);
            } else {
                this.canvas.setSoftKeys(64, 2);
            }
            this.canvas.resetPressedKeys();
        } else if (command == 8) {
            this.canvas.resetPressedKeys();
            this.changeState(13);
        } else if (command == 64) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
        }
    }

    private void handleStageKey(int keys, int command) {
        if ((keys & 4128) > 0 || command == 16) {
            if (this.currentState == 17) {
                this.canvas.startCareer(this.playerStats[2], this.playerStats[1], this.playerStats[0], this.playerStats[4], this.playerStats[3], this.savedRank, ResourceFile.boxerCount() + 1);
                this.canvas.careerNameLength = BoxingCanvas.playerName.length();
                this.canvas.careerName = BoxingCanvas.playerName;
                this.canvas.saveCareer();
                this.modeSlots[0] = 108;
                this.changeState(13);
            } else if (this.currentState == 20) {
                this.changeState(16);
            }
            this.canvas.resetPressedKeys();
            this.canvas.clearHeldKeys(4128);
            return;
        }
        if (command == 32 || command == 8) {
            switch (this.currentState) {
                case 17: {
                    this.changeState(16);
                    break;
                }
                case 20: {
                    this.changeState(13);
                }
            }
            this.canvas.resetPressedKeys();
            this.canvas.resetHeldKeys();
        }
    }

    private void loadShopSprites() {
        if (this.shopLoaded) {
            return;
        }
        this.spriteSet.mirrored = false;
        int[] ops = new int[]{0x406, 4, 2, 1, 0, 0x407, 4, 6, 0, 0, 0x408, 0, 0, 0, 0};
        this.spriteSet.animOps = ops;
        this.spriteSet.loadSprite(this.canvas.resourceFile, 22);
        this.spriteSet.start();
        this.spriteSet.reset();
        this.shopLoaded = true;
    }

    private void showLockedLevel(boolean mirrored) {
        this.spriteSet.mirrored = mirrored;
        int[] ops = this.getLevelStats();
        this.spriteSet.animOps = ops;
        this.spriteSet.loadSprite(this.canvas.resourceFile, this.itemIcons[this.levelList[this.selectedIndex]]);
        this.spriteSet.start();
        this.spriteSet.reset();
    }

    private void unloadShopSprites() {
        if (!this.shopLoaded) {
            return;
        }
        this.spriteSet.unloadSprite(22);
        System.gc();
        this.shopLoaded = false;
    }

    public final int[] getLevelStats() {
        int[][] table;
        return (table = new int[][]{SelectScreen.BOXER_LAYOUT_0, SelectScreen.BOXER_LAYOUT_1, SelectScreen.BOXER_LAYOUT_2, SelectScreen.BOXER_LAYOUT_3, SelectScreen.BOXER_LAYOUT_4, SelectScreen.BOXER_LAYOUT_5, SelectScreen.BOXER_LAYOUT_6, SelectScreen.BOXER_LAYOUT_7, SelectScreen.BOXER_LAYOUT_8, SelectScreen.BOXER_LAYOUT_9, SelectScreen.BOXER_LAYOUT_10, SelectScreen.BOXER_LAYOUT_11, SelectScreen.BOXER_LAYOUT_12, SelectScreen.BOXER_LAYOUT_13, SelectScreen.BOXER_LAYOUT_14, SelectScreen.BOXER_LAYOUT_15, SelectScreen.BOXER_LAYOUT_16, SelectScreen.BOXER_LAYOUT_17, SelectScreen.BOXER_LAYOUT_18, SelectScreen.BOXER_LAYOUT_19})[this.levelList[this.selectedIndex]];
    }

    public final void paintBackdrop(Graphics graphics) {
        this.spriteSet.drawSprite(graphics, 18, 0, 0, 0, false, false);
    }

    public final void setChoices(int left, int right, int shop) {
        this.leftChoice = left;
        this.rightChoice = right;
        this.shopIndex = shop;
        this.canvas.playerChoice = this.leftChoice;
        this.canvas.opponentChoice = this.rightChoice;
        this.canvas.arenaIndex = this.shopIndex;
    }

    public final void requestRedraw() {
        this.needsRedraw = true;
    }
}
