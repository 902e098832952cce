import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen
extends GameLoop
implements Runnable {
    public static final int[] noMenuStates = new int[]{1, 10, 11, 28, 46};
    private int[] hubItems = new int[]{-1, 105, 116, 106, 38};
    private final int maxOption = this.hubItems.length - 1;
    private final byte[] unitSizes = new byte[]{10, 10, 1, 1, 1};
    private final short[] statLabelIds = new short[]{18, 17, 16, 20, 19};
    private final short[] punchLabelIds = new short[]{60, 61, 62, 63, 64, 65};
    private final short[] boxerPortraits = new short[]{35, 37, 45, 43, 33, 41, 31, 49, 47, 39, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27};
    private final short[] arenaSprites = new short[]{8, 9, 10, 11, 12};
    private final short[] arenaNameIds = new short[]{134, 135, 136, 137, 138};
    private SpriteBank spriteSet;
    private Animation musicTrack;
    private Animation confirmTrack;
    private Animation cancelTrack;
    private Animation[] sliders;
    private Animation[] arrows;
    private int tabIndex;
    private int selectedIndex;
    private int divisionTopBoxer;
    private int rankingsDivisionId;
    private int hubDivisionId;
    private int nextScreenState;
    private int nextScreenId;
    private int skinId;
    private int leftChoice;
    private int rightChoice;
    private int arenaChoice;
    private int sliderIndex;
    private int budgetLeft;
    private int frameCount;
    private int repeatDelay;
    private int divisionBoxerCount;
    private boolean playerBoxerLoaded;
    private int[] opponentList;
    private boolean portraitLoaded;
    private boolean rightPortraitLoaded;
    private boolean arenaSpriteLoaded;
    private boolean needsRedraw;
    private int[] playerStats;
    private int[] savedStats;
    private int holdTimer;
    private int heldKey;
    private boolean holdActive;
    private StringBuffer textBuffer;
    private char[] letters;
    private int[] hubMenuClip;
    private int[] statsClip;

    public TradeScreen(BoxingCanvas owner, SpriteBank sprites) {
        super(owner);
        this.spriteSet = sprites;
        this.tabIndex = 0;
        this.sliderIndex = 0;
        this.portraitLoaded = false;
        this.rightPortraitLoaded = false;
        this.arenaSpriteLoaded = false;
        this.needsRedraw = true;
        this.budgetLeft = 0;
        this.frameCount = 0;
        this.textBuffer = new StringBuffer();
        this.skinId = 0;
        this.leftChoice = 0;
        this.rightChoice = 1;
        this.arenaChoice = 0;
        this.nextScreenState = -1;
        this.applyDivision();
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
        this.hubMenuClip = new int[]{120, 43, 84, 75};
        this.statsClip = new int[]{105, 53, 119, 104};
        this.loadProgress = 70;
        if (this.canvas.suspended) return;
        this.applyProgress();
        this.loadProgress = 80;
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
        this.playerBoxerLoaded = false;
        System.currentTimeMillis();
        this.currentState = -1;
        this.loadProgress = 100;
        this.loaded = true;
        System.gc();
    }

    public final void applyProgress() {
        if (this.canvas.careerStarted) {
            int firstHubItem = 108;
            if (this.canvas.opponentChosen) {
                firstHubItem = 104;
            }
            if (!this.canvas.careerNew) {
                firstHubItem = 109;
            }
            if (firstHubItem == 104) {
                this.applyDivision();
                this.buildOpponentList();
                for (int i = 0; i < this.opponentList.length; ++i) {
                    if (this.opponentList[i] != this.canvas.opponentIndex) continue;
                    this.selectedIndex = i;
                }
                this.applySelection();
            }
            if (this.canvas.careerStarted) {
                this.skinId = this.canvas.boxerSkinId;
            }
            this.hubItems[0] = firstHubItem;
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
                this.paintTitle(graphics);
                return;
            }
            case 7: 
            case 8: {
                this.paintBoxerPicker(graphics);
                return;
            }
            case 9: {
                this.paintArenaPicker(graphics);
                return;
            }
            case 10: {
                if (!this.needsRedraw || this.frameCount >= 1) break;
                this.paintVersus(graphics);
                return;
            }
            case 13: 
            case 20: {
                this.paintHub(graphics);
                return;
            }
            case 16: 
            case 17: 
            case 19: 
            case 44: {
                this.paintStatsPage(graphics);
                return;
            }
            case 18: {
                if (!this.needsRedraw) break;
                this.paintRecord(graphics);
                return;
            }
            case 23: {
                this.paintOpponentList(graphics);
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

    private void paintTitle(Graphics graphics) {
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

    private void paintVersus(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            int centerX = this.canvas.getWidth() >> 1;
            this.paintBackdrop(graphics);
            this.canvas.drawText(graphics, 139, this.canvas.font, centerX, 21, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(8169128);
            graphics.drawRect(56, 31, 169, 17);
            graphics.drawRect(96, 187, 169, 17);
            graphics.setColor(26553);
            graphics.fillRect(56, 32, 170, 16);
            graphics.setColor(12127744);
            graphics.fillRect(96, 188, 170, 16);
            String leftName = this.canvas.isCareer() ? this.canvas.careerName : ResourceFile.nameTable[this.leftChoice][1];
            String rightName = this.canvas.isCareer() ? ResourceFile.nameTable[this.opponentList[this.selectedIndex]][1] : ResourceFile.nameTable[this.rightChoice][1];
            this.canvas.titleFont.drawString(graphics, leftName, 59, 35, Graphics.TOP | Graphics.LEFT);
            this.canvas.titleFont.drawString(graphics, rightName, 167, 191, Graphics.TOP | Graphics.RIGHT);
            if (!this.canvas.isCareer()) {
                this.spriteSet.drawSprite(graphics, this.boxerPortraits[this.leftChoice], 0, 57, 49, false, false);
                this.spriteSet.drawSprite(graphics, this.boxerPortraits[this.rightChoice], 0, 265 - this.spriteSet.spriteWidth(this.boxerPortraits[this.rightChoice], 0), 187 - this.spriteSet.spriteHeight(this.boxerPortraits[this.rightChoice], 0), false, true);
            } else {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.setClip(57, 49, 70, 90);
                this.spriteSet.drawSprite(graphics, 22, 0, 57, 49, false, false);
                graphics.setClip(195, 97, 70, 89);
                this.spriteSet.drawSprite(graphics, this.boxerPortraits[this.opponentList[this.selectedIndex]], 0, 265 - this.spriteSet.spriteWidth(this.boxerPortraits[this.opponentList[this.selectedIndex]], 0), 197 - this.spriteSet.spriteHeight(this.boxerPortraits[this.opponentList[this.selectedIndex]], 0), false, true);
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            graphics.setColor(8169128);
            graphics.drawRect(56, 48, 72, 92);
            graphics.drawRect(193, 95, 72, 92);
            this.spriteSet.drawSprite(graphics, 152, 0, centerX, 118, false, false);
        }
        ++this.frameCount;
    }

    private void paintBoxerPicker(Graphics graphics) {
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
            if (!this.portraitLoaded) {
                this.spriteSet.loadSprite(this.canvas.resourceFile, this.boxerPortraits[this.leftChoice]);
                this.portraitLoaded = true;
            }
            try {
                graphics.setClip(66, 24, 69, 83);
                this.spriteSet.drawSprite(graphics, this.boxerPortraits[this.leftChoice], 0, 65, 23, false, false);
            }
            catch (NullPointerException ex) {
                this.needsRedraw = true;
                this.portraitLoaded = false;
            }
            if (!this.rightPortraitLoaded) {
                this.spriteSet.loadSprite(this.canvas.resourceFile, this.boxerPortraits[this.rightChoice]);
                this.rightPortraitLoaded = true;
            }
            try {
                graphics.setClip(181, 24, 69, 83);
                this.spriteSet.drawSprite(graphics, this.boxerPortraits[this.rightChoice], 0, 180, 23, false, false);
            }
            catch (NullPointerException ex) {
                this.needsRedraw = true;
                this.rightPortraitLoaded = false;
            }
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            graphics.setColor(16716800);
            graphics.drawRect(65, 110, 70, 27);
            graphics.drawRect(180, 110, 70, 27);
            graphics.setColor(10420226);
            graphics.fillRect(66, 111, 69, 26);
            graphics.fillRect(181, 111, 69, 26);
            String[] leftNames = ResourceFile.nameTable[this.leftChoice];
            font.drawString(graphics, leftNames[0], 67, 112, Graphics.TOP | Graphics.LEFT);
            font.drawString(graphics, leftNames[1], 67, 124, Graphics.TOP | Graphics.LEFT);
            String[] rightNames = ResourceFile.nameTable[this.rightChoice];
            font.drawString(graphics, rightNames[0], 182, 112, Graphics.TOP | Graphics.LEFT);
            font.drawString(graphics, rightNames[1], 182, 124, Graphics.TOP | Graphics.LEFT);
            this.textBuffer.setLength(0);
            for (int side = 0; side < 2; ++side) {
                int[] stats = ResourceFile.boxerStats[side == 0 ? this.leftChoice : this.rightChoice];
                int labelX = side == 0 ? 67 : 182;
                int valueX = side == 0 ? 134 : 249;
                for (int row = 0; row < BoxingCanvas.statLabels.length; ++row) {
                    this.canvas.drawText(graphics, BoxingCanvas.statLabels[row], font, labelX, 140 + row * 12, Graphics.TOP | Graphics.LEFT);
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
                    font.drawString(graphics, this.textBuffer.toString(), valueX, 140 + row * 12, Graphics.TOP | Graphics.RIGHT);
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
            this.canvas.drawText(graphics, titleId, this.canvas.titleFont, this.canvas.getWidth() >> 1, 7, Graphics.TOP | Graphics.HCENTER);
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

    private void paintArenaPicker(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.paintBackdrop(graphics);
            this.canvas.drawText(graphics, 119, this.canvas.titleFont, this.canvas.getWidth() >> 1, 7, Graphics.TOP | Graphics.HCENTER);
            if (!this.arenaSpriteLoaded) {
                this.spriteSet.loadSprite(this.canvas.resourceFile, this.arenaSprites[this.arenaChoice]);
                this.arenaSpriteLoaded = true;
            }
            this.spriteSet.drawSprite(graphics, this.arenaSprites[this.arenaChoice], 0, 80, 29, false, false);
            graphics.setColor(0);
            graphics.drawRect(80, 29, 163, 144);
            this.canvas.drawText(graphics, this.arenaNameIds[this.arenaChoice], this.canvas.titleFont, this.canvas.getWidth() >> 1, 180, Graphics.TOP | Graphics.HCENTER);
            this.drawFrame(graphics, 65, 20, 194, 179);
        }
        this.arrows[0].draw(graphics, 71, 110);
        this.arrows[1].draw(graphics, 247, 110);
    }

    private void paintHub(Graphics graphics) {
        int halfRow = this.spriteSet.spriteHeight(100, 0) >> 1;
        int rowHeight = this.spriteSet.spriteHeight(100, 0);
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.paintBackdrop(graphics);
            this.canvas.drawText(graphics, 115, this.canvas.titleFont, 5, 7, Graphics.TOP | Graphics.LEFT);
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
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 123, 160, Graphics.TOP | Graphics.LEFT);
            this.textBuffer.setLength(0);
            this.canvas.drawText(graphics, this.hubDivisionId, this.canvas.font, 123, 132, Graphics.TOP | Graphics.LEFT);
            this.canvas.font.drawString(graphics, new StringBuffer().append(this.canvas.textLine(36)).append(" ").append(this.canvas.careerRank - this.divisionTopBoxer).toString(), 123, 146, Graphics.TOP | Graphics.LEFT);
            this.canvas.drawFrame(graphics, 5, 150, 87, 23, 4, 4);
            this.canvas.titleFont.drawString(graphics, this.canvas.careerName, 48, 156, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.setClip(this.hubMenuClip[0], this.hubMenuClip[1], this.hubMenuClip[2], this.hubMenuClip[3]);
            this.paintBackdrop(graphics);
        }
        this.canvas.drawHighlightBar(graphics, 120, 43 + this.tabIndex * rowHeight, 85, 0);
        for (int i = 0; i < this.hubItems.length; ++i) {
            if (this.hubItems[i] < 0) continue;
            this.canvas.drawText(graphics, this.hubItems[i], this.canvas.font, 123, 43 + rowHeight * i + halfRow, Graphics.VCENTER | Graphics.LEFT);
        }
        if (this.currentState == 20) {
            this.canvas.drawMenu(graphics, '\u0001', 120, 106, (int[]) null, 0, 110);
        }
    }

    private void paintStatsPage(Graphics graphics) {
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
            this.canvas.drawText(graphics, titleId, this.canvas.titleFont, 5, 8, Graphics.TOP | Graphics.LEFT);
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
            graphics.setClip(this.statsClip[0], this.statsClip[1], this.statsClip[2], this.statsClip[3]);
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
            this.canvas.drawText(graphics, 33, this.canvas.font, 108, 49, Graphics.TOP | Graphics.LEFT);
            this.canvas.drawText(graphics, 34, this.canvas.font, 108, 63, Graphics.TOP | Graphics.LEFT);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.budgetLeft);
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 222, budgetY + 2, Graphics.VCENTER | Graphics.RIGHT);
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
            this.canvas.drawText(graphics, this.statLabelIds[row], this.canvas.font, 108, rowY, Graphics.VCENTER | Graphics.LEFT);
            this.textBuffer.setLength(0);
            if (this.currentState == 16 || this.currentState == 17 || this.currentState == 44) {
                this.textBuffer.append(playerValues[row]).append(this.canvas.textLine(48));
            } else {
                this.textBuffer.append(careerValues[row]).append(this.canvas.textLine(48));
            }
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 218, rowY, Graphics.VCENTER | Graphics.RIGHT);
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

    private void paintRecord(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.paintBackdrop(graphics);
            this.canvas.drawStatsPanel(graphics, 62, 15);
            this.spriteSet.drawSprite(graphics, 77, 0, 0, 0, false, false);
            this.canvas.drawText(graphics, 105, this.canvas.titleFont, 160, 2, Graphics.TOP | Graphics.HCENTER);
            this.canvas.drawText(graphics, 45, this.canvas.font, 196, 25, Graphics.TOP | Graphics.HCENTER);
            this.canvas.drawText(graphics, 46, this.canvas.font, 219, 25, Graphics.TOP | Graphics.HCENTER);
            this.canvas.drawText(graphics, 47, this.canvas.font, 257, 25, Graphics.TOP | Graphics.RIGHT);
            this.textBuffer.setLength(0);
            for (int row = 0; row < 6; ++row) {
                int rowY = 42 + row * 14;
                this.canvas.drawText(graphics, this.punchLabelIds[row], this.canvas.font, 74, rowY, Graphics.TOP | Graphics.LEFT);
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.getRecordStat(row, 0));
                this.canvas.font.drawString(graphics, this.textBuffer.toString(), 196, rowY, Graphics.TOP | Graphics.HCENTER);
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.getRecordStat(row, 1));
                this.canvas.font.drawString(graphics, this.textBuffer.toString(), 219, rowY, Graphics.TOP | Graphics.HCENTER);
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.getRecordStat(row, 4)).append(this.canvas.textLine(48));
                this.canvas.font.drawString(graphics, this.textBuffer.toString(), 257, rowY, Graphics.TOP | Graphics.RIGHT);
            }
            graphics.setColor(8169128);
            graphics.fillRect(69, 126, 192, 2);
            graphics.fillRect(69, 173, 192, 2);
            this.canvas.drawText(graphics, 78, this.canvas.font, 74, 132, Graphics.TOP | Graphics.LEFT);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.knockoutWins);
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 257, 132, Graphics.TOP | Graphics.RIGHT);
            this.canvas.drawText(graphics, 79, this.canvas.font, 74, 146, Graphics.TOP | Graphics.LEFT);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.decisionWins);
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 257, 146, Graphics.TOP | Graphics.RIGHT);
            this.canvas.drawText(graphics, 80, this.canvas.font, 74, 160, Graphics.TOP | Graphics.LEFT);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(49));
            this.textBuffer.append(this.canvas.careerMoney);
            this.canvas.font.drawString(graphics, this.textBuffer.toString(), 257, 160, Graphics.TOP | Graphics.RIGHT);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(55)).append(this.canvas.careerWins);
            this.canvas.titleFont.drawString(graphics, this.textBuffer.toString(), 74, 178, Graphics.TOP | Graphics.LEFT);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(56)).append(this.canvas.careerLosses);
            this.canvas.titleFont.drawString(graphics, this.textBuffer.toString(), 257, 178, Graphics.TOP | Graphics.RIGHT);
            this.textBuffer.setLength(0);
        }
    }

    private void paintOpponentList(Graphics graphics) {
        if (this.needsRedraw) {
            this.needsRedraw = false;
            Font font = this.canvas.font;
            this.paintBackdrop(graphics);
            this.canvas.drawText(graphics, 108, this.canvas.titleFont, 5, 7, Graphics.TOP | Graphics.LEFT);
            this.canvas.drawHighlightBar(graphics, 13, 144, 102, 0);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.selectedIndex + 1).append(this.canvas.textLine(39)).append(this.opponentList.length);
            font.drawString(graphics, this.textBuffer.toString(), 39, 146, Graphics.TOP | Graphics.LEFT);
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            if (!this.portraitLoaded) {
                if (this.opponentList[this.selectedIndex] > 9) {
                    this.loadOpponentWithLayout(false);
                } else {
                    this.spriteSet.loadSprite(this.canvas.resourceFile, this.boxerPortraits[this.opponentList[this.selectedIndex]]);
                }
                this.portraitLoaded = true;
            }
            try {
                graphics.setColor(9145227);
                graphics.drawRect(14, 45, 76, 95);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(15, 46, 75, 94);
                if (this.canvas.careerRank - this.divisionTopBoxer == 2 && this.opponentList[this.selectedIndex] == this.divisionTopBoxer) {
                    this.canvas.smallFont.drawString(graphics, this.canvas.textLine(37), 48, 130, Graphics.TOP | Graphics.HCENTER);
                } else {
                    String label = new StringBuffer().append(this.canvas.textLine(36)).append(" ").append(this.opponentList[this.selectedIndex] - this.divisionTopBoxer + 1).toString();
                    this.canvas.smallFont.drawString(graphics, label, 48, 130, Graphics.TOP | Graphics.HCENTER);
                }
                graphics.setClip(6, 48, 85, 80);
                this.spriteSet.drawSprite(graphics, this.boxerPortraits[this.opponentList[this.selectedIndex]], 0, 17, 47, false, false);
            }
            catch (NullPointerException ex) {
                this.needsRedraw = true;
                this.portraitLoaded = false;
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            int opponent = this.opponentList[this.selectedIndex];
            int[] stats = new int[ResourceFile.boxerStats[0].length];
            System.arraycopy(ResourceFile.boxerStats[opponent], 0, stats, 0, stats.length);
            stats[1] = stats[1] * 410 >> 12;
            stats[0] = stats[0] * 410 >> 12;
            if (this.canvas.careerDivision == 2 || this.canvas.careerDivision == 3) {
                for (int i = stats.length - 1; i >= 0; --i) {
                    stats[i] = stats[i] + 10;
                    if (stats[i] <= 100) continue;
                    stats[i] = 100;
                }
            }
            this.canvas.titleFont.drawString(graphics, ResourceFile.nameTable[opponent][0], 118, 46, Graphics.TOP | Graphics.LEFT);
            this.canvas.titleFont.drawString(graphics, ResourceFile.nameTable[opponent][1], 118, 59, Graphics.TOP | Graphics.LEFT);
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
                this.canvas.drawText(graphics, this.statLabelIds[row], font, 119, rowY, Graphics.TOP | Graphics.LEFT);
                font.drawString(graphics, values[row], 216, rowY, Graphics.TOP | Graphics.RIGHT);
            }
            this.drawFrame(graphics, 5, 162, 178, 43);
            int arena = opponent % 5;
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(40)).append(this.canvas.textLine(this.arenaNameIds[arena]));
            font.drawString(graphics, this.textBuffer.toString(), 10, 170, Graphics.TOP | Graphics.LEFT);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(41)).append(this.canvas.getRoundCount());
            font.drawString(graphics, this.textBuffer.toString(), 10, 182, Graphics.TOP | Graphics.LEFT);
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.canvas.textLine(42)).append(this.priceOf(this.opponentList[this.selectedIndex]));
            font.drawString(graphics, this.textBuffer.toString(), 10, 194, Graphics.TOP | Graphics.LEFT);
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
            this.canvas.drawText(graphics, 38, this.canvas.titleFont, 5, 2, Graphics.TOP | Graphics.LEFT);
            this.canvas.drawText(graphics, this.rankingsDivisionId, font, 5, 16, Graphics.TOP | Graphics.LEFT);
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
            String[] names = new String[this.divisionBoxerCount + 1];
            for (int i = 0; i < names.length; ++i) {
                if (i + 1 < rank - this.divisionTopBoxer) {
                    names[i] = ResourceFile.nameTable[i + this.divisionTopBoxer][1];
                    continue;
                }
                if (i + 1 == rank - this.divisionTopBoxer) {
                    names[i] = this.canvas.careerName;
                    continue;
                }
                names[i] = ResourceFile.nameTable[i - 1 + this.divisionTopBoxer][1];
            }
            int columnX = 25;
            int rowY = 28;
            int count = 24 < names.length ? 24 : names.length;
            for (int i = 0; i < count; ++i) {
                font.drawString(graphics, Integer.toString(i + 1), columnX - 2, rowY, Graphics.TOP | Graphics.RIGHT);
                font.drawString(graphics, names[i], columnX + 2, rowY, Graphics.TOP | Graphics.LEFT);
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
                this.loadTitleSprites();
                this.enterTitle();
                break;
            }
            case 7: 
            case 8: {
                this.loadBoxerPickerSprites();
                this.enterBoxerPicker(state);
                break;
            }
            case 9: {
                this.enterArenaPicker();
                break;
            }
            case 10: {
                this.prepareVersus();
                this.enterVersus(state);
                break;
            }
            case 11: 
            case 28: {
                this.goToNextScreen();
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
                this.loadHubSprites();
                this.enterHub();
                break;
            }
            case 16: {
                this.loadStatsPageSprites();
                this.resetStats();
                break;
            }
            case 17: {
                this.askCareerConfirm();
                break;
            }
            case 18: {
                this.loadRecordSprite();
                this.openRecord();
                break;
            }
            case 19: {
                this.loadStatsPageSprites();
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
                this.loadStatsPageSprites();
                this.resetBudget();
                break;
            }
            case 45: {
                this.openRanking();
                break;
            }
            case 46: {
                this.loadSplashSprite();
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

    private void loadHubSprites() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 51);
        this.loadPlayerBoxer();
    }

    private void loadSplashSprite() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 75);
    }

    private void loadTitleSprites() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 79);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 136);
    }

    private void loadBoxerPickerSprites() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 152);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
    }

    private void prepareVersus() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
        this.spriteSet.loadSprite(this.canvas.resourceFile, 152);
        int opponent;
        if (this.canvas.isCareer()) {
            this.loadPlayerBoxer();
            opponent = this.opponentList[this.selectedIndex];
            this.applySelection();
        } else {
            this.unloadPlayerBoxer();
            this.spriteSet.loadSprite(this.canvas.resourceFile, this.boxerPortraits[this.leftChoice]);
            opponent = this.rightChoice;
            this.setChoices(this.leftChoice, this.rightChoice, this.arenaChoice);
        }
        if (opponent > 9) {
            this.loadOpponentWithLayout(true);
            return;
        }
        this.spriteSet.makeSecondCopy = true;
        this.spriteSet.loadSprite(this.canvas.resourceFile, this.boxerPortraits[opponent]);
    }

    private void loadStatsPageSprites() {
        this.loadPlayerBoxer();
        this.spriteSet.loadSprite(this.canvas.resourceFile, 18);
    }

    private void loadRecordSprite() {
        this.spriteSet.loadSprite(this.canvas.resourceFile, 77);
    }

    private void goToNextScreen() {
        if (this.nextScreenState != -1) {
            this.canvas.changeScreen(this.nextScreenId, this.nextScreenState);
            this.nextScreenState = -1;
            return;
        }
        this.canvas.switchScreen(this.nextScreenId);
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

    private void enterTitle() {
        this.canvas.setSoftKeys(-1, 256);
    }

    private void enterBoxerPicker(int state) {
        this.canvas.setExhibitionMode();
        if (state != 8 || this.currentState != 7) {
            this.portraitLoaded = false;
            this.rightPortraitLoaded = false;
        }
        if (state == 7) {
            this.canvas.setSoftKeys(64, 4);
            return;
        }
        this.canvas.setSoftKeys(64, 4);
    }

    private void enterArenaPicker() {
        this.canvas.setExhibitionMode();
        this.arenaSpriteLoaded = false;
        this.canvas.setSoftKeys(64, 4);
    }

    private void enterVersus(int state) {
        this.canvas.setSoftKeys(-1, -1);
        this.currentState = state;
        this.canvas.repaint();
        this.nextScreenState = -1;
        this.nextScreenId = 1;
    }

    private void applyDivision() {
        if (this.canvas.careerDivision == 0) {
            this.divisionBoxerCount = 6;
            this.divisionTopBoxer = 14;
            this.rankingsDivisionId = 143;
            this.hubDivisionId = 140;
            if (this.canvas.careerRank > 21) {
                this.canvas.careerRank = 21;
            }
        } else if (this.canvas.careerDivision == 1) {
            this.divisionBoxerCount = 14;
            this.divisionTopBoxer = 0;
            this.rankingsDivisionId = 144;
            this.hubDivisionId = 141;
            if (this.canvas.careerRank > 15) {
                this.canvas.careerRank = 15;
            }
        } else if (this.canvas.careerDivision == 2) {
            this.divisionBoxerCount = 10;
            this.divisionTopBoxer = 0;
            this.rankingsDivisionId = 145;
            this.hubDivisionId = 142;
            if (this.canvas.careerRank > 11) {
                this.canvas.careerRank = 11;
            }
        } else if (this.canvas.careerDivision == 3) {
            this.divisionBoxerCount = 20;
            this.divisionTopBoxer = 0;
            this.rankingsDivisionId = 145;
            this.hubDivisionId = 142;
            if (this.canvas.careerRank > 21) {
                this.canvas.careerRank = 21;
            }
        }
    }

    private void enterHub() {
        this.applyDivision();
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

    private void askCareerConfirm() {
        this.canvas.wrapTextId(35, this.canvas.font, 112);
        this.canvas.setSoftKeys(32, 16);
    }

    private void openRecord() {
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
        this.unloadPlayerBoxer();
        this.buildOpponentList();
        this.canvas.setSoftKeys(8, 4);
    }

    private void openStatus() {
        this.canvas.setSoftKeys(64, 1024);
    }

    private void unloadSplashSprite() {
        this.spriteSet.unloadSprite(75);
    }

    private void unloadTitleSprites() {
        this.spriteSet.unloadSprite(136);
        this.spriteSet.unloadSprite(79);
    }

    private void unloadRecordSprite() {
        this.spriteSet.unloadSprite(77);
    }

    public final void handleKeys(int keys, int command) {
        switch (this.currentState) {
            case 1: {
                this.handleTitleKey(keys, command);
                return;
            }
            case 7: 
            case 8: {
                this.handleBoxerPickerKey(keys, command);
                return;
            }
            case 9: {
                this.handleArenaPickerKey(keys, command);
                return;
            }
            case 13: {
                this.handleHubKey(keys, command);
                return;
            }
            case 16: 
            case 44: {
                this.handleSliderKey(keys, command);
                return;
            }
            case 17: 
            case 20: {
                this.handleQuestionKey(keys, command);
                return;
            }
            case 18: {
                this.handleRecordKey(keys, command);
                return;
            }
            case 19: {
                this.handleBoxerStatsKey(keys, command);
                return;
            }
            case 23: {
                this.handleOpponentListKey(keys, command);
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

    private void handleTitleKey(int keys, int command) {
        if ((keys & 4128) > 0 || command == 256) {
            this.unloadTitleSprites();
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

    private void handleBoxerPickerKey(int keys, int command) {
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
            this.spriteSet.unloadSprite(this.boxerPortraits[this.leftChoice]);
            this.spriteSet.unloadSprite(this.boxerPortraits[this.rightChoice]);
            this.portraitLoaded = false;
            this.rightPortraitLoaded = false;
            return;
        }
        if (leftChanged) {
            if (previous != this.rightChoice) {
                this.spriteSet.unloadSprite(this.boxerPortraits[previous]);
                this.portraitLoaded = false;
            }
            this.spriteSet.loadSprite(this.canvas.resourceFile, this.boxerPortraits[this.leftChoice]);
            this.needsRedraw = true;
            return;
        }
        if (rightChanged) {
            if (previous != this.leftChoice) {
                this.spriteSet.unloadSprite(this.boxerPortraits[previous]);
                this.rightPortraitLoaded = false;
            }
            this.spriteSet.loadSprite(this.canvas.resourceFile, this.boxerPortraits[this.rightChoice]);
            this.needsRedraw = true;
        }
    }

    private void handleArenaPickerKey(int keys, int command) {
        if ((keys & 32784) > 0) {
            this.spriteSet.unloadSprite(this.arenaSprites[this.arenaChoice]);
            --this.arenaChoice;
            if (this.arenaChoice < 0) {
                this.arenaChoice = 4;
            }
            this.arrows[0].setAnimation(89, true, false);
            this.arenaSpriteLoaded = false;
            this.needsRedraw = true;
            this.canvas.clearHeldKeys(32784);
        } else if ((keys & 65600) > 0) {
            this.spriteSet.unloadSprite(this.arenaSprites[this.arenaChoice]);
            ++this.arenaChoice;
            if (this.arenaChoice >= 5) {
                this.arenaChoice = 0;
            }
            this.arrows[1].setAnimation(91, true, false);
            this.arenaSpriteLoaded = false;
            this.needsRedraw = true;
            this.canvas.clearHeldKeys(65600);
        } else if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 4) {
            this.changeState(10);
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
        } else if (command == 8) {
            this.spriteSet.unloadSprite(this.arenaSprites[this.arenaChoice]);
            this.changeState(8);
            this.canvas.resetPressedKeys();
        } else if (command == 64) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
        }
    }

    private void handleHubKey(int keys, int command) {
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

    private void handleRecordKey(int keys, int command) {
        if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 8 || command == 1024) {
            this.unloadRecordSprite();
            this.changeState(13);
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
        } else if (command == 64) {
            this.canvas.resetPressedKeys();
            this.canvas.openMenu();
        }
    }

    private void handleOpponentListKey(int keys, int command) {
        boolean changed = false;
        int opponent = this.opponentList[this.selectedIndex];
        if ((keys & 4096) > 0 || (keys & 32) > 0 || command == 4) {
            if (this.hubItems[0] == 108) {
                this.hubItems[0] = 104;
            }
            this.applySelection();
            this.needsRedraw = true;
            this.spriteSet.unloadSprite(this.boxerPortraits[opponent]);
            this.portraitLoaded = false;
            this.canvas.clearHeldKeys(4128);
            this.canvas.resetPressedKeys();
            this.changeState(13);
            System.gc();
            return;
        }
        if ((keys & 32768) > 0 || (keys & 16) > 0) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.opponentList.length - 1;
            }
            this.arrows[0].setAnimation(89, true, false);
            changed = true;
            this.canvas.clearHeldKeys(32784);
        } else if ((keys & 65536) > 0 || (keys & 64) > 0) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.opponentList.length) {
                this.selectedIndex = 0;
            }
            this.arrows[1].setAnimation(91, true, false);
            changed = true;
            this.canvas.clearHeldKeys(65600);
        } else if (command == 8) {
            this.needsRedraw = true;
            this.spriteSet.unloadSprite(this.boxerPortraits[opponent]);
            this.portraitLoaded = false;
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
            this.spriteSet.unloadSprite(this.boxerPortraits[opponent]);
            this.portraitLoaded = false;
            System.gc();
        }
    }

    private void handleBoxerStatsKey(int keys, int command) {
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
                switch (this.hubItems[0]) {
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
                this.updateBoxerPicker(elapsed);
                return;
            }
            case 9: {
                this.updateArenaPicker(elapsed);
                return;
            }
            case 10: {
                this.updateVersus(elapsed);
                return;
            }
            case 16: 
            case 44: {
                this.updateSliders(elapsed);
                break;
            }
            case 23: {
                this.updateOpponentList(elapsed);
                return;
            }
            case 46: {
                this.updateSplash(elapsed);
                return;
            }
            default: {
                break;
            }
        }
    }

    private int getRecordStat(int punch, int column) {
        int thrown = this.canvas.careerRecords[punch][1];
        int landed = this.canvas.careerRecords[punch][0];
        switch (column) {
            case 0: {
                return landed;
            }
            case 1: {
                return thrown;
            }
            case 3: {
                return thrown - landed;
            }
            case 4: {
                if (thrown == 0) {
                    return 0;
                }
                return landed * 100 / thrown;
            }
            case 5: {
                if (thrown == 0) {
                    return 0;
                }
                return (thrown - landed) * 100 / thrown;
            }
        }
        return -1;
    }

    private void updateSplash(long elapsed) {
        if (this.stateTimeMs >= 3000L) {
            this.changeState(1);
            this.unloadSplashSprite();
        }
    }

    private void updateBoxerPicker(long elapsed) {
        this.updateArrows(elapsed);
    }

    private void updateArenaPicker(long elapsed) {
        this.updateArrows(elapsed);
    }

    private void updateVersus(long elapsed) {
        if (this.stateTimeMs >= 120L) {
            this.nextScreenState = -1;
            this.nextScreenId = 1;
            this.changeState(11);
        }
    }

    private void updateOpponentList(long elapsed) {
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

    private void buildOpponentList() {
        if (this.canvas.careerDivision == 3) {
            this.opponentList = new int[this.divisionBoxerCount];
            for (int i = 0; i < this.opponentList.length; ++i) {
                this.opponentList[this.opponentList.length - i - 1] = i;
            }
            return;
        }
        if (this.canvas.careerDivision == 2) {
            this.opponentList = new int[1];
            this.opponentList[0] = this.canvas.careerRank - 2;
            return;
        }
        Vector vector = new Vector(3);
        for (int i = this.canvas.careerRank - this.divisionTopBoxer - 2; i >= 0; --i) {
            if (i != 0 || this.canvas.careerRank - this.divisionTopBoxer <= 2) {
                vector.addElement(new Integer(i + this.divisionTopBoxer));
            }
            if (vector.size() >= 3) break;
        }
        this.opponentList = new int[vector.size()];
        for (int i = this.opponentList.length - 1; i >= 0; --i) {
            this.opponentList[i] = (Integer)vector.elementAt(i);
        }
    }

    private void applySelection() {
        this.canvas.arenaIndex = this.opponentList[this.selectedIndex] % 5;
        this.canvas.opponentIndex = this.opponentList[this.selectedIndex];
        this.canvas.opponentChoice = this.canvas.opponentIndex;
        this.canvas.opponentNumber = this.opponentList[this.selectedIndex] + 1;
        this.canvas.fightPrice = this.priceOf(this.opponentList[this.selectedIndex]);
        this.canvas.opponentChosen = true;
        this.canvas.saveCareer();
    }

    private int priceOf(int boxer) {
        if (boxer == 0) {
            return 500000;
        }
        if (boxer < 5) {
            return 25000;
        }
        if (boxer < 9) {
            return 15000;
        }
        if (boxer < 12) {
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
                if (this.hubItems[0] == 109) {
                    this.hubItems[0] = 108;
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

    private void handleQuestionKey(int keys, int command) {
        if ((keys & 4128) > 0 || command == 16) {
            if (this.currentState == 17) {
                this.canvas.startCareer(this.playerStats[2], this.playerStats[1], this.playerStats[0], this.playerStats[4], this.playerStats[3], this.skinId, ResourceFile.boxerCount() + 1);
                this.canvas.careerNameLength = BoxingCanvas.playerName.length();
                this.canvas.careerName = BoxingCanvas.playerName;
                this.canvas.saveCareer();
                this.hubItems[0] = 108;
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

    private void loadPlayerBoxer() {
        if (this.playerBoxerLoaded) {
            return;
        }
        this.spriteSet.makeSecondCopy = false;
        this.spriteSet.layout = new int[]{0x406, 4, 2, 1, 0, 0x407, 4, 6, 0, 0, 0x408, 0, 0, 0, 0};
        this.spriteSet.loadSprite(this.canvas.resourceFile, 22);
        this.spriteSet.start();
        this.spriteSet.reset();
        this.playerBoxerLoaded = true;
    }

    private void loadOpponentWithLayout(boolean rivalCopy) {
        this.spriteSet.makeSecondCopy = rivalCopy;
        this.spriteSet.layout = this.opponentLayout();
        this.spriteSet.loadSprite(this.canvas.resourceFile, this.boxerPortraits[this.opponentList[this.selectedIndex]]);
        this.spriteSet.start();
        this.spriteSet.reset();
    }

    private void unloadPlayerBoxer() {
        if (!this.playerBoxerLoaded) {
            return;
        }
        this.spriteSet.unloadSprite(22);
        System.gc();
        this.playerBoxerLoaded = false;
    }

    public final int[] opponentLayout() {
        return new int[][]{SelectScreen.BOXER_LAYOUT_0, SelectScreen.BOXER_LAYOUT_1, SelectScreen.BOXER_LAYOUT_2, SelectScreen.BOXER_LAYOUT_3, SelectScreen.BOXER_LAYOUT_4, SelectScreen.BOXER_LAYOUT_5, SelectScreen.BOXER_LAYOUT_6, SelectScreen.BOXER_LAYOUT_7, SelectScreen.BOXER_LAYOUT_8, SelectScreen.BOXER_LAYOUT_9, SelectScreen.BOXER_LAYOUT_10, SelectScreen.BOXER_LAYOUT_11, SelectScreen.BOXER_LAYOUT_12, SelectScreen.BOXER_LAYOUT_13, SelectScreen.BOXER_LAYOUT_14, SelectScreen.BOXER_LAYOUT_15, SelectScreen.BOXER_LAYOUT_16, SelectScreen.BOXER_LAYOUT_17, SelectScreen.BOXER_LAYOUT_18, SelectScreen.BOXER_LAYOUT_19}[this.opponentList[this.selectedIndex]];
    }

    public final void paintBackdrop(Graphics graphics) {
        this.spriteSet.drawSprite(graphics, 18, 0, 0, 0, false, false);
    }

    public final void setChoices(int left, int right, int arena) {
        this.leftChoice = left;
        this.rightChoice = right;
        this.arenaChoice = arena;
        this.canvas.playerChoice = this.leftChoice;
        this.canvas.opponentChoice = this.rightChoice;
        this.canvas.arenaIndex = this.arenaChoice;
    }

    public final void requestRedraw() {
        this.needsRedraw = true;
    }
}
