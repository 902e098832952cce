import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

// Main canvas - runs the game loop, the menus, key input and the saved data
public final class BoxingCanvas extends Canvas implements Runnable {
	private static Random random; // Global instance of random number generator

	public static final int randomRange(final int base, final int max) {
		return base + (BoxingCanvas.random.nextInt() & Integer.MAX_VALUE) % (max - base + 1);
	}
	
	
	public static final int[] skinColours = { 8079920, 8667697, 13598558, 15310440, 13540484 };
	
	public static final int[] glovesColours;

	public static final int[] shortsColours;

	public int skinColourIndex; // The colour of the boxer's skin.

	public int glovesColourIndex; // The colour of the boxer's gloves.

	public int shortsColourIndex; // The colour of the boxer's shorts.

	public Font font; // The main font for drawing messages and menu items.

	public Font smallFont; // The small 3x5 pixel font (resource 1110): the fight clock and small labels.

	public Font titleFont; // The font used for drawing titles.

	public static boolean soundQuestionShown; // True until the start-up sound question (state -2) is answered.

	private static final int[] menuItems; // The array of text definitions for items in the menu.
	 
	private static final int menuLastIndex; // The index of the last item in the "menuItems" array.
	 
	private int moreGamesMode; // How the more games option works: 0 not read yet, 1 off, 2 static text, 3 WAP link.
	 
	private String moreGamesUrl; // The URL of the WAP page used for the more games link.

	private static int[] optionItems; // The array of text definitions for items in the options menu.
	 
	private static int optionLastIndex; // The index of the last item in the "optionItems" array.
	 
	private static final int[] helpItems; // The text ids of the items in the help menu (state 4).
	 
	private static final int helpLastIndex; // The index of the last item in the "helpItems" array.

	public boolean canvasMenuShown; // True while the canvas menus are shown instead of the game screen.
	 
	private boolean needsClear; // True if the screen buffer must be cleared.
	 
	private boolean overlayActive; // True while the full-screen overlay (state 20) is shown.
	 
	public int menuSelection; // The currently-chosen menu option from the main menu.
	 
	private int optionSelection; // The currently-chosen menu option from the options menu.
	 
	private int helpSelection; // The currently-chosen item of the help menu.
	 
	private int screenState; // The current state of the menu.
	 
	private int scrollOffset; // The scroll offset of the current text page.
	 
	private int pendingScreenId; // The screen to change to when the loading state is complete.
	 
	private int pendingStartState; // The state the new screen enters once loaded (7 exhibition picker, 13 career hub, 22 tutorial intro...).
	 
	private int questionTitleId; // The text id shown in the title bar of the question panel.
	 
	private int savedLeftCode; // The original left soft-key to restore the old values before the menu was brought up.
	 
	private int savedRightCode; // The original right soft-key to restore the old values before the menu was brought up.
	 
	private int elapsedTime; // The time spent in the loading state.
	 
	public static int settingsValue; // An extra value stored with the settings.
	 
	public Animation upArrow; // The "up" arrow animation used for scrolling.
	 
	public Animation downArrow; // The "down" arrow animation used for scrolling.
	 
	public static final int[] statLabels;
	
	// Input event queue
	public static int heldKeys; // Bitmask of currently pressed keys
	public static int pressedKeys; // Bitmask of soft-key commands
	public int[] keyEvents; // Key events queued since the last frame
	public int keyEventCount; // Number of events in buffer this frame

	public static boolean soundEnabled; // The flag for whether or not sounds should be played during the game.
	 
	public static boolean vibrationEnabled; // The flag for whether or not the device should vibrate during the game.
	 
	public static boolean helpEnabled; // A third settings flag, off by default.
	 
	public int leftSoftKeyCode; // The command code bound to the left soft key.
	 
	public int rightSoftKeyCode; // The command code bound to the right soft key.
	 
	private Command leftCommand; // A command object associated with the left soft key.
	 
	private Command rightCommand; // A command object associated with the right soft key.

	private BoxingMIDlet midlet; // The midlet that started the current virtual machine instance.
	 
	private boolean running; // When false, the game loop stops and the application can exit.
	 
	private long frameTimeAccum; // Time accumulated in the current second.
	 
	private int frameCount; // Frames drawn in the current second.
	 
	public int playMode; // Play mode - 0 exhibition, 1 career, 2 tutorial
	 
	public ResourceFile resourceFile; // Source of the game's resources.
	 
	public SpriteBank spriteBank; // The sprites drawn during the game and the menus.
	 
	public int scrollBase;
	 
	public int scrollLimit;
	 
	public boolean[] unlockedFlags; // Career flags, saved with the career.
	 
	private GameLoop screen; // The current screen being displayed by the game.
	 
	private GameLoop previousScreen; // The previous screen that was in use before screen was updated.
	 
	private int[] textRanges; // The array of offsets and lengths for sub-arrays in "textChars".
	 
	private char[] textChars; // All text strings used by the game, stored as an array of characters.
	 
	public int textLineCount; // The number of lines for the current text to wrap.
	 
	private int lastTextId; // The ID of the text last wrapped into textLines.
	 
	private char[][] textLines; // The lines of the text last wrapped.
	 
	public static String playerName; // Default name for a new career
	
	// State flags
	public boolean skipResume = true; // Skips resuming on the first showNotify

	private boolean firstPaint; // Clears the whole screen on the next paint

	public boolean drawEnabled; // Drawing enabled flag (off while changeScreen swaps the screen)

	public int menuScroll; // Scroll position in menu

	public static boolean fightBarDrawn;

	// Curtain: black bands over the top and bottom of the screen (16.16 fixed point)
	private int curtainMaxHeight; // Band height that covers the whole screen (getHeight() in 16.16)
	private int curtainHeight; // Current band height (16.16); 0 = open
	private int curtainSpeed; // Pixels per millisecond the bands move (16.16)
	private boolean curtainOpening; // True while the curtain opens (bands shrinking)

	public int pendingHits;

	public int[][] careerRecords;

	public int careerWins;

	public int careerLosses;

	public int knockoutWins;

	public int tkoWins;

	public int decisionWins;

	// Career mode stats
	public int careerMoney;

	public int[] careerStats;

	public int careerEarnings;

	public int careerDivision;

	public int careerRank;

	public int arenaIndex;

	public int opponentIndex;

	// The chosen boxers, the opponent's rank and the purse of the next fight
	public int playerChoice;

	public int opponentChoice;

	public int opponentNumber;

	public int fightPrice;

	public int boxerSkinId;

	public int careerNameLength;

	// Palette ids: one per boxer choice, the tutorial and the career boxer (see SelectScreen.boxerPalette)
	public int boxerSpriteId;

	public int careerPalette;

	public int tutorialPalette;

	public int boxer0Palette;

	public int boxer1Palette;

	public int boxer8Palette;

	public int boxer2Palette;

	public int boxer3Palette;

	public int boxer9Palette;

	public int boxer4Palette;

	public int boxer5Palette;

	public int boxer6Palette;

	public int boxer7Palette;

	public int shadowSpriteId;

	public char nameChar1;

	public char nameChar2;

	public char nameChar3;

	public char nameChar4;

	public boolean careerNew;

	public boolean opponentChosen;

	public boolean careerStarted;

	public boolean lastFightWon;

	public String careerName;



	// Cheat/code flags

	public static int cheatInput;

	public static boolean cheatMode;

	public boolean suspended;

	public String moreGamesLink;

	public int wrapWidth = 21;

	private static final int mulFixed(final int a, final int b) {
		return (int) (((long) a * b) >> 16);
	}

	static {
		glovesColours = new int[] { 15206148, 15230212, 15239940, 7763574, 5375208, 301544, 320744, 6666814 };

		shortsColours = new int[] { 15925287, 16665616, 7947454, 8882055, 146672, 1098238, 1113342, 10863179 };

		menuItems = new int[] { 7, 1, 2, 3, 4, 5, 146, 6 };
		menuLastIndex = BoxingCanvas.menuItems.length - 1;

		optionItems = new int[] { 8, 9 };
		optionLastIndex = BoxingCanvas.optionItems.length - 1;

		helpItems = new int[] { 154, 155, 156, 157, 158 };
		helpLastIndex = BoxingCanvas.helpItems.length - 1;

		statLabels = new int[] { 16, 17, 18, 19, 20 };

		heldKeys = 0;
		pressedKeys = 0;
		playerName = "";
		fightBarDrawn = false;
		cheatInput = 0;
		cheatMode = false;
		soundFiles = new String[] { "/roundbell.wav", "/punch.wav" };
		lastSoundTime = -1L;
		soundBusy = false;
	}

	public BoxingCanvas(final BoxingMIDlet midlet) {
		super();

		System.gc();
		this.setFullScreenMode(true);
		this.running = false;
		this.midlet = midlet;
		this.frameTimeAccum = 0L;
		this.frameCount = 0;
		this.firstPaint = true;
		this.keyEvents = new int[4];
		this.keyEventCount = 0;
		this.needsClear = false;
		this.canvasMenuShown = false;
		this.overlayActive = false;
		this.menuSelection = 0;
		this.optionSelection = 0;
		this.helpSelection = 0;
		this.screenState = 0;
		this.scrollOffset = 0;
		this.pendingScreenId = -1;
		this.pendingStartState = -1;
		this.moreGamesMode = 0;
		this.menuScroll = 0;
		this.careerRecords = new int[6][2];
		this.careerWins = 0;
		this.careerLosses = 0;
		this.knockoutWins = 0;
		this.tkoWins = 0;
		this.decisionWins = 0;
		this.careerMoney = 0;
		this.careerStats = new int[ResourceFile.boxerStats[0].length];
		for (int i = 0; i < this.careerStats.length; ++i) {
			this.careerStats[i] = 0;
		}
		this.careerEarnings = 0;
		this.careerDivision = 0;
		this.arenaIndex = 0;
		this.opponentIndex = 0;
		this.boxerSkinId = 0;
		this.careerNameLength = 0;
		this.nameChar1 = '\uffff';
		this.nameChar2 = '\uffff';
		this.nameChar3 = '\uffff';
		this.nameChar4 = '\uffff';
		this.careerNew = false;
		this.careerStarted = false;
		this.lastFightWon = false;
		this.careerName = BoxingCanvas.playerName;
		BoxingCanvas.settingsValue = 0;
		this.playMode = 2;
		this.unlockedFlags = new boolean[20];
		try {
			this.midlet.getAppProperty("JAMDAT-TurnOffGore").equals("true");
		} catch (Exception ex) {
			
		}
		this.skinColourIndex = 0;
		this.glovesColourIndex = 0;
		this.shortsColourIndex = 0;
		this.loadResources();
		this.suspended = false;
		this.curtainMaxHeight = this.getHeight() << 16;
		this.curtainHeight = 0;
		this.curtainSpeed = 0x4000;
		this.curtainOpening = false;
		this.drawEnabled = true;
		this.screenState = -2;
		BoxingCanvas.soundQuestionShown = true;
		this.canvasMenuShown = true;
		this.questionTitleId = 160;
		this.setState(-2);
	}

	public final void run() {
		long elapsed = 0L;
		long timestamp = System.currentTimeMillis();

		BoxingCanvas.random = new Random(System.currentTimeMillis());

		try {
			this.running = true;
			while (this.running) {
				this.updateFrame(elapsed);
				this.repaint();
				this.serviceRepaints();
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ex) {
				}
				elapsed = System.currentTimeMillis() - timestamp;
				timestamp = System.currentTimeMillis();
			}
		} catch (Throwable any) {
			any.printStackTrace();
		}
		if (!this.running) {
			try {
				this.midlet.destroyApp(true);
			} catch (Exception ex2) {
			}
		}
	}

	public final void hideNotify() {
		System.out.println("hide");
		this.screen.onPause();
		this.midlet.pauseApp();
	}

	public final void showNotify() {
		System.out.println("show");
		if (!this.skipResume) {
			this.midlet.startApp();
			return;
		}
		this.skipResume = false;
	}

	public final void stopLoop() {
		this.running = false;
	}

	public final void pauseGame() {
		this.suspended = true;
		this.screen.onPause();
	}

	public final void resumeGame() {
		if (this.screen != null) {
			if (!this.screen.loaded) {
				this.screen.restartLoading();
			}
			this.screen.onResume();
		}
		this.firstPaint = true;
		this.resetPressedKeys();
		this.resetHeldKeys();
		this.keyEventCount = 0;
		this.screen.requestRedraw();
		this.suspended = false;
	}

	private void resetSettings() {
		BoxingCanvas.soundEnabled = true;
		BoxingCanvas.vibrationEnabled = true;
		BoxingCanvas.helpEnabled = false;
		this.playMode = 2;
		BoxingCanvas.settingsValue = 0;
	}

	private void resetCareer() {
		this.careerRank = ResourceFile.boxerCount() + 1;
		for (int i = 0; i < this.careerRecords[0].length; ++i) {
			for (int j = 0; j < this.careerRecords.length; ++j) {
				this.careerRecords[j][i] = 0;
			}
		}
		this.careerWins = 0;
		this.careerLosses = 0;
		this.knockoutWins = 0;
		this.tkoWins = 0;
		this.decisionWins = 0;
		this.careerMoney = 0;
		this.careerStats[2] = 0;
		this.careerStats[1] = 0;
		this.careerStats[3] = 0;
		this.careerStats[0] = 0;
		this.careerStats[4] = 0;
		this.careerEarnings = 0;
		this.careerDivision = 0;
		this.arenaIndex = 0;
		this.opponentIndex = 0;
		this.boxerSkinId = 0;
		this.careerNameLength = 0;
		this.nameChar1 = '\0';
		this.nameChar2 = '\0';
		this.nameChar3 = '\0';
		this.nameChar4 = '\0';
		this.careerNew = false;
		this.opponentChosen = false;
		this.careerStarted = false;
		this.lastFightWon = false;
		this.skinColourIndex = 0;
		this.glovesColourIndex = 0;
		this.shortsColourIndex = 0;
		this.careerName = "Bruiser";
		this.clearUnlocked();
	}

	private void loadResources() {
		this.textLines = new char[111][58];

		this.resourceFile = new ResourceFile("/");
		this.spriteBank = new SpriteBank();
		this.spriteBank.loadDefinitions(this.resourceFile.open(1103));
		this.spriteBank.loadLooks(this.resourceFile.open(1104));
		this.reloadCanvasSprites();

		this.boxerSpriteId    = this.spriteBank.firstPalette(1069);
		this.careerPalette   = this.spriteBank.firstPalette(1070);
		this.tutorialPalette     = this.spriteBank.firstPalette(1053);
		this.boxer0Palette     = this.spriteBank.firstPalette(1033);
		this.boxer1Palette   = this.spriteBank.firstPalette(1035);
		this.boxer2Palette     = this.spriteBank.firstPalette(1037);
		this.boxer3Palette     = this.spriteBank.firstPalette(1039);
		this.boxer4Palette    = this.spriteBank.firstPalette(1041);
		this.boxer5Palette     = this.spriteBank.firstPalette(1043);
		this.boxer6Palette     = this.spriteBank.firstPalette(1045);
		this.boxer7Palette      = this.spriteBank.firstPalette(1047);
		this.boxer8Palette  = this.spriteBank.firstPalette(1050);
		this.boxer9Palette    = this.spriteBank.firstPalette(1051);
		this.shadowSpriteId   = this.spriteBank.lastPalette(1069);

		this.font = Font.load(this.resourceFile, 1106, 1);
		this.font.secondary = Font.load(this.resourceFile, 1107, 1);

		this.smallFont = Font.load(this.resourceFile, 1110, 1);
		this.titleFont = Font.loadImageFont(this.resourceFile, 1108, 0, true);
		this.titleFont.secondary = Font.load(this.resourceFile, 1109, 1);
		this.careerRank = ResourceFile.boxerCount() + 1;
		this.loadSettings();
		this.loadCareer();
		this.loadTextTable(this.resourceFile.open(1105));
		BoxingCanvas.playerName = this.textLine(32);
		this.spriteBank.loadSprite(this.resourceFile, 113);
		this.spriteBank.loadSprite(this.resourceFile, 112);
		this.spriteBank.loadSprite(this.resourceFile, 111);
		this.spriteBank.loadSprite(this.resourceFile, 110);
		this.upArrow = this.spriteBank.createAnimation();
		this.upArrow.setAnimation(113, true, true);
		this.downArrow = this.spriteBank.createAnimation();
		this.downArrow.setAnimation(111, true, true);
		this.screen = new TradeScreen(this, this.spriteBank);
		this.spriteBank.loadSprite(this.resourceFile, 134);

		this.screen.loadContent();
		this.screen.changeState(46);
		this.getHeight();
	}

	private final void updateFrame(final long elapsed) {

		final long clampedElapsed = (elapsed > 100L) ? 100L : elapsed;
		this.frameTimeAccum += clampedElapsed;

		// The curtain only moves while no menu is shown
		if (!this.canvasMenuShown) {
			this.updateCurtain(clampedElapsed);
		}
		if (this.previousScreen != null) {
			this.previousScreen = null;
		}
		for (int i = this.keyEventCount - 1; i >= 0; --i) {
			if (this.keyEvents[i] < 0) {
				BoxingCanvas.heldKeys &= ~(-this.keyEvents[i]);
			}
		}
		for (int i = this.keyEventCount - 1; i >= 0; --i) {
			if (this.keyEvents[i] > 0) {
				BoxingCanvas.heldKeys |= this.keyEvents[i];
			}
		}
		if (this.screen == null || this.overlayActive || this.canvasMenuShown) {
			this.updateInput();
			this.updateScreen(clampedElapsed);
		} else if (this.screen.loaded) {
			this.screen.handleKeys(BoxingCanvas.heldKeys, BoxingCanvas.pressedKeys);
			this.screen.step(clampedElapsed);
		}
		int releasedKeys = 0;
		for (int j = 1; j <= 18; ++j) {
			for (int k = 0; k < this.keyEventCount; ++k) {
				if (this.keyEvents[k] < 0) {
					releasedKeys |= -this.keyEvents[k];
				} else if (releasedKeys == 1 << j && this.keyEvents[k] > 0) {
					releasedKeys &= ~this.keyEvents[k];
				}
				this.keyEvents[k] = 0;
			}
		}
		this.clearHeldKeys(releasedKeys);
		this.keyEventCount = 0;
		if (this.frameTimeAccum > 1000L) { // Restart the count every second
			this.frameTimeAccum = 0L;
			this.frameCount = 0;
		}
	}

	public final void paint(final Graphics graphics) {
		
		try
		{
		if (this.firstPaint) {
			graphics.setClip(0, 0, this.getWidth(), this.getHeight());
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			this.firstPaint = false;
		}
		if (BoxingCanvas.soundQuestionShown) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			if (this.overlayActive || this.canvasMenuShown) {
				this.drawScreen(graphics);
			}
			this.leftCommand = BoxingMIDlet.cancelCommand;
			this.rightCommand = BoxingMIDlet.acceptCommand;
			this.drawBottomBar(graphics);
			this.frameCount += 1;
			return;
		}
		
		if(!this.drawEnabled){
			if( (this.screen != null) && !this.screen.loaded )
				this.drawLoadingBar(graphics);
			
			return;
		}
		
		if (this.screen != null) {
			if (!this.screen.loaded) {
				this.drawLoadingBar(graphics);
			} else if (this.screenState != 11 && !this.overlayActive) {
				this.screen.render(graphics);
			}
		}
		
		if (this.overlayActive || this.canvasMenuShown) {
			this.drawScreen(graphics);
		}
		if ( (!(this.screen instanceof TradeScreen) || this.screen.currentState != 46) && this.drawEnabled) {
			try {
				this.drawBottomBar(graphics);
			}
			catch (Exception ex)
			{
				
			}
		}
		this.frameCount += 1;
		}
		catch(OutOfMemoryError e)
		{
			System.gc();
			
			try
			{
				Thread.sleep(10);
			}
			catch (Exception ex)
			{
				
			}
		}
	}

	public final void drawBottomBar(final Graphics graphics) {
		final int width = this.getWidth();
		final int height = this.getHeight();
		final int menuBarHeight = this.spriteBank.spriteHeight(132, 0);
		final int[] clipBounds = { graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(),
				graphics.getClipHeight() };
		String leftLabel = null;
		String rightLabel = null;
		if (this.leftCommand != null) {
			leftLabel = this.leftCommand.getLabel();
		}
		if (this.rightCommand != null) {
			rightLabel = this.rightCommand.getLabel();
		}
		int textY = height + 1;
		int leftWidth = 0;
		if (this.screen instanceof TradeScreen || this.screenState == 11 || this.overlayActive) {
			BoxingCanvas.fightBarDrawn = false;
			final int barHeight = this.spriteBank.spriteHeight(134, 0);
			graphics.setClip(0, height - barHeight, width, barHeight);
			this.spriteBank.drawSprite(graphics, 134, 0, 0, height - barHeight, false, false);
			textY -= barHeight >> 1;
		} else if (this.screen instanceof SelectScreen) {
			BoxingCanvas.fightBarDrawn = true;
			final int pieceWidth = this.spriteBank.spriteWidth(131, 0);
			graphics.setClip(0, height - menuBarHeight, width, menuBarHeight);
			graphics.setColor(0);
			graphics.fillRect(0, height - menuBarHeight, width, menuBarHeight);
			int leftRepCount = 0;
			int rightRepCount = 0;
			if (leftLabel != null) {
				leftRepCount = leftLabel.length() - 5;
				leftWidth = 0;
				for (int i = 0; i < leftRepCount; ++i) {
					this.spriteBank.drawSprite(graphics, 131, 0, leftWidth, height, false, false);
					leftWidth += pieceWidth;
				}
				this.spriteBank.drawSprite(graphics, 132, 0, width - leftWidth, height, false, false);
			}
			if (rightLabel != null) {
				rightRepCount = rightLabel.length() - 5;
				int rightWidth = 0;
				for (int i = 0; i < rightRepCount; ++i) {
					rightWidth += pieceWidth;
					this.spriteBank.drawSprite(graphics, 131, 0, width - rightWidth, height, false, false);
				}
				this.spriteBank.drawSprite(graphics, 133, 0, rightWidth, height, false, false);
			}
			textY -= menuBarHeight >> 1;
		}
		if (leftLabel != null) {
			if (!BoxingCanvas.fightBarDrawn) {
				graphics.setColor(0);
				graphics.fillRect(0, height - menuBarHeight, width, menuBarHeight);
			}
			this.font.drawString(graphics, leftLabel, width - 5, textY, Graphics.VCENTER | Graphics.RIGHT);
		}
		if (rightLabel != null) {
			this.font.drawString(graphics, rightLabel, 5, textY, Graphics.VCENTER | Graphics.LEFT);
		}
		graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
	}

	public final void drawMenu(final Graphics graphics, final char panelStyle, final int width, final int headerTextId,
			final int[] items, final int selection) {
		this.drawMenu(graphics, panelStyle, width, headerTextId, items, selection, -1);
	}

	public final void drawMenu(final Graphics graphics, final char panelStyle, final int width, final int headerTextId,
			final String[] items, final int selection) {
		this.drawMenu(graphics, panelStyle, width, headerTextId, items, selection, -1);
	}

	public final void drawMenu(final Graphics graphics, final char panelStyle, final int width, final int headerTextId,
			final int[] items, final int selection, final int bodyTextId) {
		if (items != null) {
			final String[] itemTexts = new String[items.length];
			for (int i = items.length - 1; i >= 0; --i) {
				itemTexts[i] = this.textLine(items[i]);
			}
			this.drawMenu(graphics, panelStyle, width, headerTextId, itemTexts, selection, bodyTextId);
		} else {
			this.drawMenu(graphics, panelStyle, width, headerTextId, (String[]) null, selection, bodyTextId);
		}
	}

	public final void drawMenu(final Graphics graphics, final char panelStyle, final int width, final int headerTextId,
			final String[] items, final int selection, final int bodyTextId) {
		final int bodyGap = (bodyTextId == -1) ? 0 : 10;
		final int screenCenterX = this.getWidth() >> 1;
		final int screenCenterY = this.getHeight() >> 1;
		int bodyTextHeight = 0;
		if (bodyTextId != -1) {
			bodyTextHeight = 10 * (this.textLineCount - 1) + this.font.height;
		}
		int totalHeight = 41 + bodyGap + bodyTextHeight + this.font.height;
		if (items == null) {
			totalHeight -= this.font.height;
			totalHeight += 5;
		} else {
			totalHeight += 16 * (items.length - 1);
		}
		final int y = screenCenterY - (totalHeight >> 1);
		final int x = screenCenterX - (width >> 1);
		graphics.setClip(x, y, width, totalHeight);
		this.drawPanel(graphics, panelStyle, x, y, width, totalHeight, headerTextId);
		if (bodyTextId != -1) {
			this.drawTextLines(graphics, this.font, 16, screenCenterX,
					y + 3 + 15 + 10 + this.font.height, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (items != null) {
			int maxItemWidth = 0;
			for (int i = 0; i < items.length; ++i) {
				final int itemWidth;
				if ((itemWidth = items[i].length()) > maxItemWidth) {
					maxItemWidth = itemWidth;
				}
			}
			int listWidth;
			if ((listWidth = maxItemWidth * (this.font.charWidth('X') + this.font.spacing)) > width - 6 - 20) {
				listWidth = width - 6;
			}
			final int itemsStartY = y + 3 + 15 + 10 + bodyTextHeight + bodyGap + this.font.height;
			graphics.setColor(8169128);
			graphics.fillRect(screenCenterX - (listWidth >> 1) - 4,
					itemsStartY - this.font.height - 1 + selection * 16, listWidth + 8, this.font.height + 2);
			for (int j = 0; j < items.length; ++j) {
				this.font.drawString(graphics, items[j], screenCenterX, itemsStartY + j * 16, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}

	private void drawPanel(final Graphics graphics, final char panelStyle, final int x, final int y, final int width,
			final int height, final int headerId) {
		final int headerGlowWidth = this.spriteBank.spriteWidth(121, 0);
		final int headerNormalWidth = this.spriteBank.spriteWidth(120, 0);
		final int rightCapWidth = this.spriteBank.spriteWidth(122, 0);
		graphics.setColor(0);
		graphics.fillRect(x + 3, y + 3 + 12, width - 6, height - 12 - 6);
		graphics.setColor(4291232);
		graphics.drawRect(x, y, width - 1, height - 1);
		graphics.setColor(7253203);
		graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
		graphics.setColor(4291232);
		graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
		final int headerWidth = (panelStyle == 1) ? headerGlowWidth : headerNormalWidth;
		if (panelStyle == 1) {
			this.spriteBank.drawSprite(graphics, 121, 0, x + 3, y + 3, false, false);
		} else {
			this.spriteBank.drawSprite(graphics, 120, 0, x + 3, y + 3, false, false);
		}
		this.spriteBank.drawSprite(graphics, 122, 0, x + width - 3 - rightCapWidth, y + 3, false, false);
		for (int row = 0; row < 4; ++row) {
			switch (row) {
			case 0:
				graphics.setColor(1665436);
				break;
			case 1:
				graphics.setColor(3307679);
				break;
			case 2:
				graphics.setColor(4884386);
				break;
			default:
				graphics.setColor(6526885);
				break;
			}
			graphics.drawLine(x + 3 + headerWidth, y + 3 + row, x + width - 3 - rightCapWidth - 1, y + 3 + row);
		}
		graphics.setColor(8169128);
		graphics.fillRect(x + 3 + headerWidth, y + 3 + 4, width - 6 - headerWidth - rightCapWidth, 8);
		if (headerId >= 0) {
			this.drawText(graphics, headerId, this.font, this.getWidth() >> 1, y + 3 + 6 + 1, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	public final void drawHighlightBar(final Graphics graphics, final int x, final int y, final int desiredWidth,
			final int usedPortion) {
		final int leftRightBorderWidth = this.spriteBank.spriteWidth(100, 0);
		final int borderHeight = (usedPortion == 0) ? this.spriteBank.spriteHeight(100, 0) : this.spriteBank.spriteHeight(101, 0);
		int innerWidth = desiredWidth - leftRightBorderWidth;
		if (innerWidth < 0) {
			innerWidth = 0;
		}
		graphics.setColor(7375500);
		graphics.drawRect(x, y, innerWidth, borderHeight - 1);
		graphics.setColor(8169128);
		graphics.fillRect(x + 1, y + 1, innerWidth - 1, borderHeight - 2);
		int imageToDraw = 100;
		if (usedPortion != 0) {
			imageToDraw = 101;
		}
		this.spriteBank.drawSprite(graphics, imageToDraw, 0, x + innerWidth, y, false, false);
	}

	public final void keyPressed(final int keyCode) {
		if (keyCode == 32) {
			return;
		}
		if (keyCode == 10) {
			return;
		}
		if (keyCode == 122) {
			return;
		}
		this.handleCheatKey(keyCode);

		final int k = (keyCode == 109 || keyCode == KEY_NUM0) ? KEY_NUM0 : keyCode;
		final int k2 = (k == 114 || k == KEY_NUM1) ? KEY_NUM1 : k;
		final int k3 = (k2 == 116 || k2 == KEY_NUM2) ? KEY_NUM2 : k2;
		final int k4 = (k3 == 121 || k3 == KEY_NUM3) ? KEY_NUM3 : k3;
		final int k5 = (k4 == 102 || k4 == KEY_NUM4) ? KEY_NUM4 : k4;
		final int k6 = (k5 == 103 || k5 == KEY_NUM5) ? KEY_NUM5 : k5;
		final int k7 = (k6 == 104 || k6 == KEY_NUM6) ? KEY_NUM6 : k6;
		final int k8 = (k7 == 118 || k7 == KEY_NUM7) ? KEY_NUM7 : k7;
		final int k9 = (k8 == 98 || k8 == KEY_NUM8) ? KEY_NUM8 : k8;
		final int k10 = (k9 == 110 || k9 == KEY_NUM9) ? KEY_NUM9 : k9;
		final int k11 = (k10 == 117 || k10 == KEY_STAR) ? KEY_STAR : k10;
		final int k12 = (k11 == 106 || k11 == KEY_POUND) ? KEY_POUND : k11;
		if ((this.keyEventCount < this.keyEvents.length)) {
			switch (k12) {
			case -22:
			case -7: {
				this.keyEvents[this.keyEventCount++] = 131072;
				BoxingCanvas.pressedKeys |= this.leftSoftKeyCode;
				this.handleCommand(this.leftCommand);
				return;
			}
			case -21:
			case -6:
				this.keyEvents[this.keyEventCount++] = 262144;
				BoxingCanvas.pressedKeys |= this.rightSoftKeyCode;
				this.handleCommand(this.rightCommand);
				return;
			case -8:
				this.keyEvents[this.keyEventCount++] = 524288;
				BoxingCanvas.pressedKeys |= 0x8;
				this.handleCommand(BoxingMIDlet.backCommand);
				return;
			case KEY_POUND:
				this.keyEvents[this.keyEventCount++] = 1024;
				return;
			case KEY_STAR:
				this.keyEvents[this.keyEventCount++] = 2048;
				return;
			case KEY_NUM0:
				this.keyEvents[this.keyEventCount++] = 1;
				return;
			case KEY_NUM1:
				this.keyEvents[this.keyEventCount++] = 2;
				return;
			case KEY_NUM2:
				this.keyEvents[this.keyEventCount++] = 4;
				return;
			case KEY_NUM3:
				this.keyEvents[this.keyEventCount++] = 8;
				return;
			case KEY_NUM4:
				this.keyEvents[this.keyEventCount++] = 16;
				return;
			case KEY_NUM5:
				this.keyEvents[this.keyEventCount++] = 32;
				return;
			case KEY_NUM6:
				this.keyEvents[this.keyEventCount++] = 64;
				return;
			case KEY_NUM7:
				this.keyEvents[this.keyEventCount++] = 128;
				return;
			case KEY_NUM8:
				this.keyEvents[this.keyEventCount++] = 256;
				return;
			case KEY_NUM9:
				this.keyEvents[this.keyEventCount++] = 512;
				return;
			default: {
				switch (Math.abs(this.getGameAction(k12))) {
				case UP:
					this.keyEvents[this.keyEventCount++] = 8192;
					return;
				case DOWN:
					this.keyEvents[this.keyEventCount++] = 16384;
					return;
				case LEFT:
					this.keyEvents[this.keyEventCount++] = 32768;
					return;
				case RIGHT:
					this.keyEvents[this.keyEventCount++] = 65536;
					return;
				case FIRE:
					this.keyEvents[this.keyEventCount++] = 4096;
					return;
				}
				break;
			}
			}
		}
		
	}

	public final void handleCheatKey(final int keyCode) {
		if (this.screenState != 1) {
			return;
		}
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			BoxingCanvas.cheatInput *= 10;
			BoxingCanvas.cheatInput -= KEY_NUM0 - keyCode;
		}
		if (BoxingCanvas.cheatInput > 9999) {
			BoxingCanvas.cheatInput %= 10000;
		}
		if (BoxingCanvas.cheatInput == 1984) {
			SelectScreen.cheatTimer = 0L;
			++SelectScreen.cheatCount;
			BoxingCanvas.cheatInput = 0;
		}
		if (BoxingCanvas.cheatInput == 1907) {
			BoxingCanvas.cheatMode = !BoxingCanvas.cheatMode;
			BoxingCanvas.cheatInput = 0;
		}
	}

	public final void keyReleased(final int keyCode) {
		if (keyCode == 32) {
			return;
		}
		if (keyCode == 10) {
			return;
		}
		if (keyCode == 122) {
			return;
		}
		final int k = (keyCode == 109 || keyCode == KEY_NUM0) ? KEY_NUM0 : keyCode;
		final int k2 = (k == 114 || k == KEY_NUM1) ? KEY_NUM1 : k;
		final int k3 = (k2 == 116 || k2 == KEY_NUM2) ? KEY_NUM2 : k2;
		final int k4 = (k3 == 121 || k3 == KEY_NUM3) ? KEY_NUM3 : k3;
		final int k5 = (k4 == 102 || k4 == KEY_NUM4) ? KEY_NUM4 : k4;
		final int k6 = (k5 == 103 || k5 == KEY_NUM5) ? KEY_NUM5 : k5;
		final int k7 = (k6 == 104 || k6 == KEY_NUM6) ? KEY_NUM6 : k6;
		final int k8 = (k7 == 118 || k7 == KEY_NUM7) ? KEY_NUM7 : k7;
		final int k9 = (k8 == 98 || k8 == KEY_NUM8) ? KEY_NUM8 : k8;
		final int k10 = (k9 == 110 || k9 == KEY_NUM9) ? KEY_NUM9 : k9;
		final int k11 = (k10 == 117 || k10 == KEY_STAR) ? KEY_STAR : k10;
		final int k12 = (k11 == 106 || k11 == KEY_POUND) ? KEY_POUND : k11;
		if ((this.keyEventCount < this.keyEvents.length)) {
			switch (k12) {
			case -21:
			case -6: {
				BoxingCanvas.heldKeys &= ~262144;
				this.keyEvents[this.keyEventCount++] = -262144;
				BoxingCanvas.pressedKeys &= ~this.rightSoftKeyCode;
				return;
			}
			case -22:
			case -7:
				this.keyEvents[this.keyEventCount++] = -131072;
				BoxingCanvas.pressedKeys &= ~this.leftSoftKeyCode;
				return;
			case -8:
				BoxingCanvas.heldKeys &= -524289;
				this.keyEvents[this.keyEventCount++] = -524288;
				BoxingCanvas.pressedKeys &= ~0x8;
				return;
			case KEY_POUND:
				this.keyEvents[this.keyEventCount++] = -1024;
				BoxingCanvas.pressedKeys &= ~0x12;
				return;
			case KEY_STAR:
				this.keyEvents[this.keyEventCount++] = -2048;
				BoxingCanvas.pressedKeys &= ~0x20;
				return;
			case KEY_NUM0:
				this.keyEvents[this.keyEventCount++] = -1;
				return;
			case KEY_NUM1:
				this.keyEvents[this.keyEventCount++] = -2;
				return;
			case KEY_NUM2:
				this.keyEvents[this.keyEventCount++] = -4;
				return;
			case KEY_NUM3:
				this.keyEvents[this.keyEventCount++] = -8;
				return;
			case KEY_NUM4:
				this.keyEvents[this.keyEventCount++] = -16;
				return;
			case KEY_NUM5:
				this.keyEvents[this.keyEventCount++] = -32;
				return;
			case KEY_NUM6:
				this.keyEvents[this.keyEventCount++] = -64;
				return;
			case KEY_NUM7:
				this.keyEvents[this.keyEventCount++] = -128;
				return;
			case KEY_NUM8:
				this.keyEvents[this.keyEventCount++] = -256;
				return;
			case KEY_NUM9:
				this.keyEvents[this.keyEventCount++] = -512;
				return;
			default: {
				switch (Math.abs(this.getGameAction(k12))) {
				case UP:
					this.keyEvents[this.keyEventCount++] = -8192;
					return;
				case DOWN:
					this.keyEvents[this.keyEventCount++] = -16384;
					return;
				case LEFT:
					this.keyEvents[this.keyEventCount++] = -32768;
					return;
				case RIGHT:
					this.keyEvents[this.keyEventCount++] = -65536;
					return;
				case FIRE:
					this.keyEvents[this.keyEventCount++] = -4096;
					return;
				}
				break;
			}
			}
		}
	}

	public final void clearHeldKeys(final int releasedKeys) {
		BoxingCanvas.heldKeys &= ~releasedKeys;
	}

	public final void resetHeldKeys() {
		BoxingCanvas.heldKeys = 0;
	}

	public final void resetPressedKeys() {
		BoxingCanvas.pressedKeys = 0;
	}

	public final void handleCommand(final Command command) {
		if (command == this.leftCommand) {
			BoxingCanvas.pressedKeys = this.leftSoftKeyCode;
		}
		if (command == this.rightCommand) {
			BoxingCanvas.pressedKeys = this.rightSoftKeyCode;
		}
	}

	public final void setSoftKeys(final int left, final int right) {
		if (left != this.leftSoftKeyCode && this.leftCommand != null) {
			this.removeCommand(this.leftCommand);
		}
		if (right != this.rightSoftKeyCode && this.rightCommand != null) {
			this.removeCommand(this.rightCommand);
		}
		if (left != this.leftSoftKeyCode) {
			this.leftSoftKeyCode = left;
			switch (this.leftSoftKeyCode) {
			case 1:
				this.leftCommand = BoxingMIDlet.exitCommand;
				break;
			case 2:
				this.leftCommand = BoxingMIDlet.confirmCommand;
				break;
			case 4:
				this.leftCommand = BoxingMIDlet.selectCommand;
				break;
			case 8:
				this.leftCommand = BoxingMIDlet.backCommand;
				break;
			case 16:
				this.leftCommand = BoxingMIDlet.acceptCommand;
				break;
			case 32:
				this.leftCommand = BoxingMIDlet.cancelCommand;
				break;
			case 64:
				this.leftCommand = BoxingMIDlet.screenCommand;
				break;
			case 128:
				this.leftCommand = BoxingMIDlet.infoCommand;
				break;
			case 256:
				this.leftCommand = BoxingMIDlet.nextCommand;
				break;
			case 512:
				this.leftCommand = BoxingMIDlet.prevCommand;
				break;
			case 1024:
				this.leftCommand = BoxingMIDlet.saveCommand;
				break;
			case 2048:
				this.leftCommand = BoxingMIDlet.playCommand;
				break;
			default:
				this.leftCommand = null;
				break;
			}
		}
		if (right != this.rightSoftKeyCode) {
			this.rightSoftKeyCode = right;
			switch (this.rightSoftKeyCode) {
			case 1:
				this.rightCommand = BoxingMIDlet.exitCommand;
				break;
			case 2:
				this.rightCommand = BoxingMIDlet.confirmCommand;
				break;
			case 4:
				this.rightCommand = BoxingMIDlet.selectCommand;
				break;
			case 8:
				this.rightCommand = BoxingMIDlet.backCommand;
				break;
			case 16:
				this.rightCommand = BoxingMIDlet.acceptCommand;
				break;
			case 32:
				this.rightCommand = BoxingMIDlet.cancelCommand;
				break;
			case 64:
				this.rightCommand = BoxingMIDlet.screenCommand;
				break;
			case 128:
				this.rightCommand = BoxingMIDlet.infoCommand;
				break;
			case 256:
				this.rightCommand = BoxingMIDlet.nextCommand;
				break;
			case 512:
				this.rightCommand = BoxingMIDlet.prevCommand;
				break;
			case 1024:
				this.rightCommand = BoxingMIDlet.saveCommand;
				break;
			case 2048:
				this.rightCommand = BoxingMIDlet.playCommand;
				break;
			default:
				this.rightCommand = null;
				break;
			}
		}
	}

	public final void addCareerRecords(final int[][] results) {
		for (int i = 0; i < results.length; ++i) {
			for (int j = 0; j < results[0].length; ++j) {
				this.careerRecords[i][j] += results[i][j];
			}
		}
	}

	public final void switchScreen(final int screenId) {
		this.changeScreen(screenId, -1);
	}

	public final synchronized void changeScreen(final int screenId, final int startState) {
		this.drawEnabled = false;
		switch (screenId) {
			case 0: {
				this.previousScreen = this.screen;
				if (this.previousScreen != null) {
					this.previousScreen.cleanup();
					this.previousScreen = null;
					this.reloadCanvasSprites();
					System.gc();
				}
				this.screen = new TradeScreen(this, this.spriteBank);
				this.screen.startLoading(startState);
				if (startState == 13) {
					this.saveCareer();
				}
				break;
			}
			case 1: {
				this.previousScreen = this.screen;
				if (this.previousScreen != null) {
					this.previousScreen.cleanup();
					this.previousScreen = null;
					this.reloadCanvasSprites();
					System.gc();
				}
				this.screen = null;
				this.screen = new SelectScreen(this, this.spriteBank);
				this.screen.startLoading(startState);
				break;
			}
		}
		if(suspended) this.screen.onPause(); 
		this.drawEnabled = true;
	}

	private void loadTextTable(final InputStream inputStream) {
		try {
			inputStream.read();
			inputStream.read();
			int textCount = inputStream.read();
			textCount |= inputStream.read() << 8;
			int charCount = inputStream.read();
			charCount |= inputStream.read() << 8;
			this.textRanges = new int[textCount << 1];
			for (int i = 0; i < textCount << 1; i += 2) {
				int offset = inputStream.read();
				offset |= inputStream.read() << 8;
				this.textRanges[i] = offset;
				int length = inputStream.read();
				length |= inputStream.read() << 8;
				this.textRanges[i + 1] = length;
			}
			this.textChars = new char[charCount];
			for (int i = 0; i < this.textChars.length; ++i) {
				this.textChars[i] = (char) inputStream.read();
			}
			inputStream.close();
		}
		catch (Exception ex) {
		}
	}

	public final int wrapTextId(final int id, final Font font, final int maxWidth) {
		final int lines = this.wrapText(this.textChars, this.textOffset(id), this.textLength(id), font, maxWidth);
		if (lines > 0) {
			this.lastTextId = id;
		}
		return lines;
	}

	public final void drawText(final Graphics graphics, final int textId, final Font font, final int x,
			final int y, final int anchor) {
		font.drawChars(graphics, this.textChars, this.textOffset(textId), this.textLength(textId), x, y, anchor);
	}

	public final void drawTextLines(final Graphics graphics, final Font font, final int lineSpacing, final int x,
			int y, final int anchor) {
		if (this.textLineCount <= 0) {
			return;
		}
		final int clipTop = graphics.getClipY();
		final int clipHeight = graphics.getClipHeight();
		final int lineHeight = font.height;
		for (int i = 0; i < this.textLineCount; ++i) {
			if (y > clipTop && y + lineHeight < clipTop + clipHeight) {
				font.drawChars(graphics, this.textLines[i], 0, 58, x, y, anchor);
			}
			if (y - lineHeight > clipTop + clipHeight) {
				break;
			}
			y += lineSpacing;
		}
	}

	public final void drawTextBlock(final Graphics graphics, final int textId, final Font font, final int maxWidth,
			final int lineSpacing, final int x, final int y, final int anchor) {
		if (this.lastTextId != textId) {
			this.wrapTextId(textId, font, maxWidth);
		}
		this.drawTextLines(graphics, font, lineSpacing, x, y, anchor);
	}

	private int textOffset(final int index) {
		return this.textRanges[index << 1];
	}

	private int textLength(final int index) {
		return this.textRanges[(index << 1) + 1];
	}

	public final String textLine(final int index) {
		return new String(this.textChars, this.textOffset(index), this.textLength(index));
	}

	private int wrapText(final char[] chars, final int start, final int length, final Font font, final int maxWidth) {
		int lineCount = 0;
		int nextStart = start;
		int width = 0;
		int splitIndex = 0;
		boolean moreLines = true;
		do {
			if (lineCount >= 111) {
				this.textLineCount = 111;
				return this.textLineCount;
			}
			int measured;
			for (int i = nextStart; i < start + length && (measured = font.charsWidth(chars, nextStart, i - nextStart + 1)) <= maxWidth; ++i) {
				if (chars[i] == '|' || chars[i] == ' ' || i == start + length - 1) {
					width = measured;
					splitIndex = i;
					if (i == start + length - 1) {
						width += font.charWidth(chars[i]);
						splitIndex = i + 1;
					}
					if (chars[i] == '|') {
						break;
					}
				}
			}
			if (width == 0 && (splitIndex == start + length - 1 || chars[splitIndex] != '|')) {
				splitIndex = start + length;
				moreLines = false;
			}
			int col = 0;
			for (int i = nextStart; i < splitIndex && col < 58; ++i) {
				this.textLines[lineCount][col++] = chars[i];
			}
			this.textLines[lineCount++][col] = '\0';
			splitIndex = (nextStart = splitIndex + 1);
			width = 0;
		} while (moreLines);
		this.textLineCount = lineCount;
		return this.textLineCount;
	}

	public final void saveSettings() {
		try {
			final ByteArrayOutputStream byteOut = new ByteArrayOutputStream(11);
			final DataOutputStream dataOut = new DataOutputStream(byteOut);
			dataOut.writeBoolean(BoxingCanvas.soundEnabled);
			dataOut.writeBoolean(BoxingCanvas.vibrationEnabled);
			dataOut.writeBoolean(BoxingCanvas.helpEnabled);
			dataOut.writeInt(this.playMode);
			dataOut.writeInt(BoxingCanvas.settingsValue);
			final byte[] bytes = byteOut.toByteArray();
			RecordStore rs;
			if ((rs = RecordStore.openRecordStore("gamesett", true)).getNumRecords() == 0) {
				rs.addRecord(bytes, 0, bytes.length);
			} else {
				rs.setRecord(1, bytes, 0, bytes.length);
			}
			dataOut.close();
			byteOut.close();
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public final void loadSettings() {
		BoxingCanvas.soundEnabled = true;
		BoxingCanvas.vibrationEnabled = true;
		BoxingCanvas.helpEnabled = false;
		try {
			final RecordStore rs = RecordStore.openRecordStore("gamesett", false);
			final byte[] bytes = rs.getRecord(1);
			rs.closeRecordStore();
			if (bytes.length != 11) {
				throw new RecordStoreNotFoundException();
			}
			final ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
			final DataInputStream dataIn = new DataInputStream(byteIn);
			BoxingCanvas.soundEnabled = dataIn.readBoolean();
			BoxingCanvas.vibrationEnabled = dataIn.readBoolean();
			BoxingCanvas.helpEnabled = dataIn.readBoolean();
			this.playMode = dataIn.readInt();
			if (this.playMode < 0 || this.playMode > 2) {
				throw new Exception("RMS: mPlayMode OoB");
			}
			BoxingCanvas.settingsValue = dataIn.readInt();
			byteIn.close();
			dataIn.close();
		} catch (RecordStoreNotFoundException ex2) {
			this.saveSettings();
		} catch (Exception ex3) {
			this.resetSettings();
			this.saveSettings();
		}
	}

	public final boolean saveCareer() {
		try {
			final ByteArrayOutputStream byteOut = new ByteArrayOutputStream(142 + this.careerNameLength * 2 + 20);
			final DataOutputStream dataOut = new DataOutputStream(byteOut);
			for (int i = 0; i < this.careerRecords[0].length; ++i) {
				for (int j = 0; j < this.careerRecords.length; ++j) {
					dataOut.writeInt(this.careerRecords[j][i]);
				}
			}
			dataOut.writeInt(this.careerWins);
			dataOut.writeInt(this.careerLosses);
			dataOut.writeInt(this.knockoutWins);
			dataOut.writeInt(this.tkoWins);
			dataOut.writeInt(this.decisionWins);
			dataOut.writeInt(this.careerMoney);
			dataOut.writeInt(this.careerStats[2]);
			dataOut.writeInt(this.careerStats[1]);
			dataOut.writeInt(this.careerStats[3]);
			dataOut.writeInt(this.careerStats[0]);
			dataOut.writeInt(this.careerStats[4]);
			dataOut.writeInt(this.careerEarnings);
			dataOut.writeInt(this.careerDivision);
			dataOut.writeInt(this.careerRank);
			dataOut.writeInt(this.arenaIndex);
			dataOut.writeInt(this.opponentIndex);
			dataOut.writeInt(this.boxerSkinId);
			this.careerNameLength = this.careerName.length();
			dataOut.writeInt(this.careerNameLength);
			dataOut.writeChar(this.nameChar1);
			dataOut.writeChar(this.nameChar2);
			dataOut.writeChar(this.nameChar3);
			dataOut.writeChar(this.nameChar4);
			dataOut.writeBoolean(this.careerNew);
			dataOut.writeBoolean(this.opponentChosen);
			dataOut.writeBoolean(this.careerStarted);
			dataOut.writeBoolean(this.lastFightWon);
			dataOut.writeInt(this.skinColourIndex);
			dataOut.writeInt(this.glovesColourIndex);
			dataOut.writeInt(this.shortsColourIndex);
			dataOut.writeChars(this.careerName);
			for (int i = 0; i < 20; ++i) {
				dataOut.writeBoolean(this.unlockedFlags[i]);
			}
			dataOut.writeBoolean(false);
			final byte[] bytes = byteOut.toByteArray();
			RecordStore rs;
			if ((rs = RecordStore.openRecordStore("gamedata", true)).getNumRecords() == 0) {
				rs.addRecord(bytes, 0, bytes.length);
			} else {
				rs.setRecord(1, bytes, 0, bytes.length);
			}
			dataOut.close();
			byteOut.close();
			rs.closeRecordStore();
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public final boolean loadCareer() {
		final int opponents = ResourceFile.boxerCount();
		this.careerRank = opponents + 1;
		try {
			final RecordStore rs = RecordStore.openRecordStore("gamedata", false);
			final byte[] bytes = rs.getRecord(1);
			rs.closeRecordStore();
			if (bytes.length < 142 + 20 || bytes.length > 165 + 20 * 2) {
				throw new RecordStoreNotFoundException();
			}
			final ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
			final DataInputStream dataIn = new DataInputStream(byteIn);
			for (int i = 0; i < this.careerRecords[0].length; ++i) {
				for (int j = 0; j < this.careerRecords.length; ++j) {
					this.careerRecords[j][i] = dataIn.readInt();
				}
			}
			this.careerWins = dataIn.readInt();
			if (this.careerWins < 0) {
				throw new Exception("RMS: mCareerWins OoB");
			}
			this.careerLosses = dataIn.readInt();
			if (this.careerLosses < 0) {
				throw new Exception("RMS: mCareerLosses OoB");
			}
			this.knockoutWins = dataIn.readInt();
			if (this.knockoutWins < 0) {
				throw new Exception("RMS: mWonByKnockout OoB");
			}
			this.tkoWins = dataIn.readInt();
			if (this.tkoWins < 0) {
				throw new Exception("RMS: mWonByTKO OoB");
			}
			this.decisionWins = dataIn.readInt();
			if (this.decisionWins < 0) {
				throw new Exception("RMS: mWonByDecision OoB");
			}
			this.careerMoney = dataIn.readInt();
			if (this.careerMoney < 0) {
				throw new Exception("RMS: mCareerMoney OoB");
			}
			this.careerStats[2] = dataIn.readInt();
			if (this.careerStats[2] < 0 || this.careerStats[2] > 100) {
				throw new Exception("RMS: mCareerStats[STR] OoB");
			}
			this.careerStats[1] = dataIn.readInt();
			if (this.careerStats[1] < 0 || this.careerStats[1] > 1000) {
				throw new Exception("RMS: mCareerStats[STA] OoB");
			}
			this.careerStats[3] = dataIn.readInt();
			if (this.careerStats[3] < 0 || this.careerStats[3] > 100) {
				throw new Exception("RMS: mCareerStats[SPE] OoB");
			}
			this.careerStats[0] = dataIn.readInt();
			if (this.careerStats[0] < 0 || this.careerStats[0] > 1000) {
				throw new Exception("RMS: mCareerStats[HEA] OoB");
			}
			this.careerStats[4] = dataIn.readInt();
			if (this.careerStats[4] < 0 || this.careerStats[4] > 100) {
				throw new Exception("RMS: mCareerStats[RES] OoB");
			}
			this.careerEarnings = dataIn.readInt();
			if (this.careerEarnings < 0) {
				throw new Exception("RMS: mCareerEarnings OoB");
			}
			this.careerDivision = dataIn.readInt();
			if (this.careerDivision < 0) {
				throw new Exception("RMS: mCareerDivision OoB");
			}
			this.careerRank = dataIn.readInt();
			if (this.careerRank < 0 || this.careerRank > opponents + 1) {
				throw new Exception("RMS: mCareerRank OoB");
			}
			this.arenaIndex = dataIn.readInt();
			if (this.arenaIndex < 0 || this.arenaIndex > 4) {
				throw new Exception("RMS: mArena OoB");
			}
			this.opponentIndex = dataIn.readInt();
			if (this.opponentIndex < 0 || this.opponentIndex >= opponents) {
				throw new Exception("RMS: mOpponentBoxer OoB");
			}
			this.boxerSkinId = dataIn.readInt();
			if (this.boxerSkinId < 0) {
				throw new Exception("RMS: mBoxerSkinID OoB");
			}
			this.careerNameLength = dataIn.readInt();
			if (this.careerNameLength < 0 || this.careerNameLength > 20) {
				throw new Exception("RMS: mCareerNameLength OoB");
			}
			this.nameChar1 = dataIn.readChar();
			this.nameChar2 = dataIn.readChar();
			this.nameChar3 = dataIn.readChar();
			this.nameChar4 = dataIn.readChar();
			this.careerNew = dataIn.readBoolean();
			this.opponentChosen = dataIn.readBoolean();
			this.careerStarted = dataIn.readBoolean();
			this.lastFightWon = dataIn.readBoolean();
			this.skinColourIndex = dataIn.readInt();
			if (this.skinColourIndex < 0 || this.skinColourIndex >= BoxingCanvas.skinColours.length) {
				throw new Exception("RMS: mCustomSkinColour OoB");
			}
			this.glovesColourIndex = dataIn.readInt();
			if (this.glovesColourIndex < 0 || this.glovesColourIndex >= BoxingCanvas.glovesColours.length) {
				throw new Exception("RMS: mCustomGlovesColour OoB");
			}
			this.shortsColourIndex = dataIn.readInt();
			if (this.shortsColourIndex < 0 || this.shortsColourIndex >= BoxingCanvas.shortsColours.length) {
				throw new Exception("RMS: mCustomShortsColour OoB");
			}
			final StringBuffer buffer = new StringBuffer(this.careerNameLength);
			for (int j = 0; j < this.careerNameLength; ++j) {
				buffer.append(dataIn.readChar());
			}
			this.careerName = buffer.toString();
			for (int j = 0; j < 20; ++j) {
				this.unlockedFlags[j] = dataIn.readBoolean();
			}
			byteIn.close();
			dataIn.close();
		} catch (RecordStoreNotFoundException ex2) {
			this.saveCareer();
			return false;
		} catch (Exception ex3) {
			this.resetCareer();
			this.saveCareer();
			return false;
		}
		return true;
	}

	public final void advanceDivision() {
		this.clearUnlocked();
		++this.careerDivision;
		if (this.careerDivision >= 3) {
			this.careerDivision = 3;
		}
		if (this.careerDivision == 1) {
			this.careerRank = 15;
		} else if (this.careerDivision == 2) {
			this.careerRank = 11;
		}
	}

	public final byte getRoundCount() {
		if (this.isCareer()) {
			if (this.careerDivision == 0) {
				return 4;
			}
			return 10;
		} else {
			return 6;
		}
	}

	// Sound playback
	public static long lastSoundTime;
	public static Player player;
	private static final String[] soundFiles;
	public static boolean soundBusy;

	public static final void playSound(int id) {
		if(BoxingCanvas.soundEnabled == false)
			return;
		
		soundBusy = true;
		BoxingCanvas.loadSound(id);
		if (lastSoundTime != -1) {
			// Keep at least 300 ms between two sounds
			while (System.currentTimeMillis() - lastSoundTime < 300);
		}
		lastSoundTime = System.currentTimeMillis();
		soundBusy = false;
		
		if ((player != null) && (soundBusy == false)) {
			try {
				if (player.getState() == Player.PREFETCHED) {
					player.start();
				}
			} catch (Exception _ex) {
				return;
			}
		}
		
	}

	public static final void loadSound(int id) {
		if (id >= soundFiles.length)
			return;
		
		InputStream input;
		soundBusy = true;
		releaseSound();
		try {
			input = BoxingCanvas.class.getResourceAsStream(soundFiles[id]);
			player = Manager.createPlayer(input, "audio/x-wav");
		} catch (Exception _ex) {}
		try {
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}
		} catch (Exception _ex) {}
		try {
			if (player.getState() == Player.REALIZED) {
				player.prefetch();
			}
		} catch (Exception _ex) {}
		soundBusy = false;
	}

	public static final void releaseSound() {
		try {
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
		} catch (Exception _ex) {}
		try {
			if (player.getState() == Player.PREFETCHED) {
				player.deallocate();
			}
		} catch (Exception _ex) {}
		try {
			if (player.getState() == Player.REALIZED) {
				player.close();
			}
		} catch (Exception _ex) {}
		player = null;
	}

	public final void vibrate(final int duration) {
		if(BoxingCanvas.vibrationEnabled)
		{
			try {
				Display.getDisplay(this.midlet).vibrate(duration);
			} catch (Exception ex) {
			}
		}
	}

	public final void setCareerMode() {
		this.playMode = 1;
		this.saveSettings();
	}

	public final boolean isCareer() {
		if (this.playMode == 1) {
			return true;
		}
		return false;
	}

	public final boolean isTutorial() {
		if (this.playMode == 2) {
			return true;
		}
		return false;
	}

	public final void setExhibitionMode() {
		this.playMode = 0;
		this.saveSettings();
	}

	public final void addMoney(final int value) {
		if (value < 0) {
			return;
		}
		this.careerMoney += value;
		if (this.careerMoney > 1000000) {
			this.careerMoney = 1000000;
		}
	}

	public final void unlockFlag(final int flag) {
		this.unlockedFlags[flag] = true;
	}

	public final void clearUnlocked() {
		for (int i = 0; i < 20; ++i) {
			this.unlockedFlags[i] = false;
		}
	}

	// Starts a new career with the given stats and rank
	public final void startCareer(final int strength, final int staminaLevel, final int health, final int resistance,
			final int speed, final int unused, final int rank) {
		this.careerStats[2] = strength;
		this.careerStats[1] = staminaLevel;
		this.careerStats[3] = speed;
		this.careerStats[0] = health;
		this.careerStats[4] = resistance;
		this.careerEarnings = 0;
		this.careerDivision = 0;
		this.careerRank = rank;
		this.careerMoney = 0;
		this.careerNew = true;
		this.opponentChosen = false;
		for (int i = 0; i < this.careerRecords.length; ++i) {
			for (int j = 0; j < this.careerRecords[0].length; ++j) {
				this.careerRecords[i][j] = 0;
			}
		}
		this.careerWins = 0;
		this.careerLosses = 0;
		this.knockoutWins = 0;
		this.tkoWins = 0;
		this.decisionWins = 0;
		this.careerStarted = true;
		this.lastFightWon = true;
	}

	public final void drawStatsPanel(final Graphics graphics, final int x, final int y) {
		final int panelHeight = this.playMode == 1 ? 184 : 163;
		this.drawFrame(graphics, x + 5, y, 198, panelHeight, 7, 7);
		graphics.setColor(0);
		graphics.fillRect(x, y, 5, panelHeight);
		graphics.fillRect(x, y + panelHeight, 198, 5);
		graphics.fillRect(x + 198, y + panelHeight, 3, 3);
		graphics.drawLine(x + 198, y + panelHeight + 3, x + 198 + 3, y + panelHeight);
		graphics.drawLine(x + 198, y + panelHeight + 4, x + 198 + 4, y + panelHeight);
		if (this.playMode == 1) {
			graphics.drawRect(x + 5 + 2, y + 7 + 14 + 1, 193, panelHeight - 16 - 14 - 30);
			graphics.fillRect(x + 5 + 2, y + panelHeight - 7 - 30, 194, 30);
		} else {
			graphics.drawRect(x + 5 + 2, y + 7 + 14 + 1, 193, panelHeight - 16 - 14);
			graphics.fillRect(x + 5 + 2 + 1, y + panelHeight - 7 - 12 - 1, 192, 12);
		}
		graphics.fillRect(x + 8, y + 38, 192, 14);
		graphics.fillRect(x + 8, y + 66, 192, 14);
		graphics.fillRect(x + 8, y + 94, 192, 14);
		graphics.fillRect(x + 8, y + 118, 192, 14);
		graphics.setColor(2957336);
		graphics.fillRect(x + 8, y + 22, 192, 16);
		graphics.fillRect(x + 8, y + 52, 192, 14);
		graphics.fillRect(x + 8, y + 80, 192, 14);
		graphics.fillRect(x + 8, y + 108, 192, 10);
		graphics.fillRect(x + 8, y + 132, 192, 14);
	}

	public final void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height,
			final int topInset, final int bottomInset) {
		graphics.setColor(12682593);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(6834487);
		graphics.drawLine(x + 2, y + topInset, x + width - 3, y + topInset);
		graphics.drawLine(x + 2, y + topInset + 1, x + 2, y + height - bottomInset - 1);
		graphics.drawLine(x + width - 3, y + topInset + 1, x + width - 3, y + height - bottomInset - 1);
		graphics.setColor(9791567);
		graphics.fillRect(x + 3, y + topInset + 1, width - 6, height - topInset - bottomInset - 1);
		graphics.setColor(0);
		graphics.drawLine(x + 1, y + height, x + width - 2, y + height);
	}

	public final void openMenu() {
		this.spriteBank.loadSprite(this.resourceFile, 120);
		this.spriteBank.loadSprite(this.resourceFile, 122);

		if (!this.canContinue() && this.menuSelection == 2) {
			--this.menuSelection;
		}
		if (this.canOpenMenu()) {
			this.savedLeftCode = this.leftSoftKeyCode;
			this.savedRightCode = this.rightSoftKeyCode;
			this.canvasMenuShown = true;
			this.setState(1);
		}
	}

	private boolean canOpenMenu() {
		if (this.canvasMenuShown || this.screenState == 11) {
			return false;
		}
		final int index = this.screen.currentState;
		int[] excludedState = null;
		if (this.screen instanceof TradeScreen) {
			excludedState = TradeScreen.noMenuStates;
		} else if (this.screen instanceof SelectScreen) {
			excludedState = SelectScreen.noMenuStates;
		}
		if (excludedState != null) {
			for (int i = excludedState.length - 1; i >= 0; --i) {
				if (index == excludedState[i]) {
					return false;
				}
			}
		}
		return true;
	}

	public final boolean canContinue() {
		if (this.screen == null) {
			return false;
		}
		return this.playMode != 1;
	}

	private void loadMoreGamesUrl() {
		try {
			String param = this.midlet.getAppProperty("MoreGames_Impl");
			if (param.equals("wap")) {
				param = "wapstatic";
			}
			if (param == null || param.length() == 0) {
				this.moreGamesMode = 1;
				return;
			}
			param = param.trim().toLowerCase();
			if (param.length() == 0) {
				this.moreGamesMode = 1;
				return;
			}
			if (param.equals("off")) {
				this.moreGamesMode = 1;
				return;
			}
			if (param.startsWith("wap")) {
				this.moreGamesMode = 3;
				final String sub = param.substring(3);
				int abortMode = 1;
				if (sub.equals("static")) {
					abortMode = 2;
				}
				try {
					param = this.midlet.getAppProperty("MoreGames_WAP_URI");
					if (param == null || sub.length() == 0) {
						this.moreGamesMode = abortMode;
						return;
					}
					param = param.trim();
					if (param.length() == 0) {
						this.moreGamesMode = abortMode;
						return;
					}
					this.moreGamesUrl = param;
				} catch (Exception ex) {
					this.moreGamesMode = abortMode;
					return;
				}
			} else if (param.startsWith("static")) {
				this.moreGamesMode = 2;
				String prop = this.midlet.getAppProperty("MoreGames_WAP_URI");
				if (prop == null || param.length() == 0) {
					moreGamesLink = textLine(147);
					StringBuffer fixedLink = new StringBuffer(moreGamesLink);
					for(int pos = wrapWidth; pos < fixedLink.length(); pos += wrapWidth)
						fixedLink.insert(pos, "|");
					moreGamesLink = new String(fixedLink.toString());
					moreGamesLink.trim();
							
					return;
				}
				prop = prop.trim();
				moreGamesUrl = prop;
				moreGamesLink = textLine(147);
				StringBuffer fixedLink = new StringBuffer(moreGamesLink.substring(0, 0));
				fixedLink.append(moreGamesUrl);
				fixedLink.append(moreGamesLink.substring(16, moreGamesLink.length()));
				for(int pos = wrapWidth; pos < fixedLink.length(); pos += wrapWidth)
					fixedLink.insert(pos, "|");
				moreGamesLink = new String(fixedLink.toString());
				moreGamesLink.trim();
					
			} else {
				this.moreGamesMode = 1;
			}
		} catch (Exception _ex) {
			this.moreGamesMode = 1;
		}
	}

	public final boolean hasMoreGames() {
		if (this.moreGamesMode == 0) {
			this.loadMoreGamesUrl();
		}
		return this.moreGamesMode == 2 || this.moreGamesMode == 3;
	}

	private void drawScreen(final Graphics graphics) {
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
		if (this.overlayActive) {
			this.drawTutorialOffer(graphics);
		}
		switch (this.screenState) {
		case -2:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 19: {
			this.drawQuestion(graphics);
			break;
		}
		case 1: {
			this.drawMainMenu(graphics);
			break;
		}
		case 12: {
			if (this.moreGamesMode == 2) {
				final int width = this.getWidth();
				final int height = this.getHeight();
				final int listBottomY = height - 46 - 18;
				final int listHeight = listBottomY - 22;
				this.drawPanel(graphics, '\0', 18, 9, width - 36, height - 36, 146);
				final int[] clipBounds = { graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(),
						graphics.getClipHeight() };

				graphics.setClip(0, 42, width, listHeight);
				this.drawTextLines(graphics, this.font, 14, 25, 55, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
			}
			else if (this.moreGamesMode == 3) {
				this.drawQuestion(graphics);
			}
			break;
		}
		case 3: {
			this.drawOptionsMenu(graphics);
			break;
		}
		case 11: {
			this.drawLoading(graphics);
			break;
		}
		case 4: {
			this.drawHelpMenu(graphics);
			break;
		}
		case 5:
		case 15:
		case 16:
		case 17:
		case 18: {
			this.drawTextPage(graphics);
			break;
		}
		}
	}

	private void drawMainMenu(final Graphics graphics) {
		int selection = this.menuSelection;
		int filteredItemCount = 0;
		if (!this.canContinue()) {
			++filteredItemCount;
		}
		if (!this.hasMoreGames()) {
			++filteredItemCount;
		}
		int[] filteredItems = new int[BoxingCanvas.menuItems.length - filteredItemCount];
		int insertIndex = filteredItems.length - 1;
		for (int i = BoxingCanvas.menuItems.length - 1; i >= 0; --i) {
			if (i == 2 && !this.canContinue()) {
				if (this.menuSelection >= 2) {
					--selection;
				}
			} else if (i == 6 && !this.hasMoreGames()) {
				if (this.menuSelection >= 6) {
					--selection;
				}
			} else {
				filteredItems[insertIndex] = BoxingCanvas.menuItems[i];
				--insertIndex;
			}
		}
		this.drawMenu(graphics, '\0', 140, 114, filteredItems, selection);
	}

	private void drawOptionsMenu(final Graphics graphics) {
		final String[] optionTexts = new String[BoxingCanvas.optionLastIndex + 1];
		for (int i = 0; i <= BoxingCanvas.optionLastIndex; ++i) {
			String itemText = this.textLine(BoxingCanvas.optionItems[i]);
			switch (i) {
			case 0: {
				itemText += (BoxingCanvas.soundEnabled ? this.textLine(13)
						: this.textLine(14));
				break;
			}
			case 1: {
				itemText += (BoxingCanvas.vibrationEnabled ? this.textLine(13)
						: this.textLine(14));
				break;
			}
			}
			optionTexts[i] = itemText;
		}
		this.drawMenu(graphics, '\0', 140, 3, optionTexts, this.optionSelection);
	}

	private void drawHelpMenu(final Graphics graphics) {
		this.drawMenu(graphics, '\0', 140, 4, BoxingCanvas.helpItems, this.helpSelection);
	}

	private void drawTextPage(final Graphics graphics) {
		final int width = this.getWidth();
		final int height = this.getHeight();
		final int panelWidth = width - 46;
		final int listBottomY = height - 46 - 18;
		int listTopY = 42;
		final int listHeight = listBottomY - 22;
		int headerId = -1;
		switch (this.screenState) {
		default: {
			break;
		}
		case 4: {
			headerId = 4;
			break;
		}
		case 5: {
			headerId = 5;
			break;
		}
		case 15: {
			headerId = 154;
			break;
		}
		case 16: {
			headerId = 155;
			break;
		}
		case 17: {
			headerId = 156;
			break;
		}
		case 18: {
			headerId = 157;
			listTopY -= 30;
			break;
		}
		case 12: {
			headerId = 146;
			break;
		}
		}
		this.drawPanel(graphics, '\0', 18, 9, width - 36, height - 36, headerId);
		if (this.screenState == 5) {
			try {
				final String version = this.midlet.getAppProperty("MIDlet-Version");
				this.font.drawString(graphics, "v" + version, this.getWidth() - 1, 1, Graphics.TOP | Graphics.RIGHT);
			} catch (Exception ex) {
			}
		}
		final int[] clipBounds = { graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(),
				graphics.getClipHeight() };

		graphics.setClip(0, listTopY, width, listHeight);
		this.drawTextLines(graphics, this.font, 14, 25, listTopY - this.scrollOffset + 20, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
		final int maxScrollOffset = 14 * (this.textLineCount - 2);
		int upArrowState = 0;
		if (this.scrollOffset <= 0) {
			upArrowState = 2;
		} else if (this.upArrow.current == 112) {
			upArrowState = 1;
		}
		int downArrowState = 0;
		if (this.scrollOffset + 94 >= maxScrollOffset) {
			downArrowState = 2;
			this.downArrow.setAnimation(111, true, true);
		} else if (upArrowState != 1 && this.downArrow.current == 110) {
			downArrowState = 1;
		}
		 
		this.drawScrollBar(graphics, 23, 31, panelWidth, listBottomY, upArrowState, downArrowState);
	}

	public final void drawScrollBar(final Graphics graphics, final int leftX, final int top, final int panelWidth, final int panelHeight, final int upArrowState, final int downArrowState) {
		int sbTop = top;
		graphics.setColor(22937);
		graphics.drawLine(leftX, sbTop + 10, leftX, sbTop + panelHeight - 10);
		graphics.drawLine(leftX + panelWidth - 1, sbTop + 10, leftX + panelWidth - 1, sbTop + panelHeight - 10);
		if (upArrowState == 1) {
			graphics.setColor(8169128);
		}
		graphics.drawRect(leftX, sbTop, panelWidth - 1, 9);
		if (upArrowState == 1) {
			graphics.setColor(22937);
		} else {
			graphics.setColor(8169128);
		}
		graphics.fillRect(leftX + 1, sbTop + 1, panelWidth - 2, 8);
		if (upArrowState != 2) {
			this.upArrow.draw(graphics, leftX + (panelWidth >> 1), sbTop + 5);
		}
		if (downArrowState == 1) {
			graphics.setColor(8169128);
		} else {
			graphics.setColor(22937);
		}
		 
		graphics.drawRect(leftX, sbTop + panelHeight - 10, panelWidth - 1, 9);
		if (downArrowState == 1) {
			graphics.setColor(22937);
		} else {
			graphics.setColor(8169128);
		}
		graphics.fillRect(leftX + 1, sbTop + panelHeight - 10 + 1, panelWidth - 2, 8);
		if (downArrowState != 2) {
			this.downArrow.draw(graphics, leftX + (panelWidth >> 1), sbTop + panelHeight - 5);
		}
	}

	private void drawQuestion(final Graphics graphics) {
		int bodyTextId = -1;
		switch (this.screenState) {
		case 7: {
			bodyTextId = ((this.playMode == 0) ? 29 : 28);
			break;
		}
		case 9: {
			bodyTextId = 28;
			break;
		}
		case 8: {
			bodyTextId = 29;
			break;
		}
		case 6: {
			bodyTextId = 27;
			break;
		}
		case 10: {
			bodyTextId = 153;
			break;
		}
		case 19: {
			bodyTextId = 29;
			break;
		}
		case 12: {
			bodyTextId = 31;
			break;
		}
		case -2: {
			bodyTextId = 159;
			break;
		}
		}
		this.drawMenu(graphics, '\u0001', 140, this.questionTitleId, (int[]) null, 0, bodyTextId);
	}

	private void drawLoading(final Graphics graphics) {
		if (this.needsClear) {
			this.needsClear = false;
			graphics.setColor(0);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		this.drawLoadingBar(graphics);
	}

	public final void drawLoadingBar(final Graphics graphics) {
		this.drawPercentBar(graphics, 4291232, 70, 241, 100, 16, this.screen.loadProgress % 100, this.font);
	}

	public final void drawPercentBar(final Graphics graphics, final int color, final int x, final int y, final int maxWidth, final int height, int percent, final Font labelFont) {
		graphics.setClip(x, y, maxWidth, height);
		graphics.setColor(0);
		graphics.fillRect(x + 1, y + 1, maxWidth - 2, height - 2);
		graphics.setColor(color);
		graphics.drawRect(x, y, maxWidth - 1, height - 1);
		final int width = (maxWidth * percent * 41 >> 12);
		graphics.fillRect(x + 2, y + 2, width - 4, height - 4); //fill

		if (labelFont != null) {
			this.drawText(graphics, 26, labelFont, x + (maxWidth >> 1) + labelFont.stringWidth("."), y + (height >> 1), Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	private void drawTutorialOffer(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		if (this.screenState == 20) {
			this.drawText(graphics, 158, this.titleFont, this.getWidth() >> 1, 56, Graphics.TOP | Graphics.HCENTER);
			this.drawTextBlock(graphics, 102, this.font, this.getWidth() - 50, 13, this.getWidth() >> 1,
					80, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void updateScreen(final long elapsed) {
		switch (this.screenState) {
		case 5:
		case 12:
		case 15:
		case 16:
		case 17:
		case 18: {
			this.updateTextPage(elapsed);
			break;
		}
		case 11: {
			this.updateLoading(elapsed);
			break;
		}
		}
	}

	private void updateTextPage(final long elapsed) {
		this.upArrow.update((int) elapsed);
		this.downArrow.update((int) elapsed);
		if (!this.upArrow.playing) {
			this.upArrow.setAnimation(113, true, true);
		}
		if (!this.downArrow.playing) {
			this.downArrow.setAnimation(111, true, true);
		}
		final int maxScrollOffset = 14 * (this.textLineCount - 2);
		if (this.scrollOffset + 94 > maxScrollOffset) {
			this.scrollOffset = maxScrollOffset - 94;
			this.downArrow.setAnimation(111, true, true);
		}
		if (this.scrollOffset < 0) {
			this.scrollOffset = 0;
			this.upArrow.setAnimation(113, true, true);
		}
	}

	private void updateLoading(final long elapsed) {
		this.elapsedTime += elapsed;
		this.repaint();
		this.serviceRepaints();
		 
		if (this.screenState == 11 && this.elapsedTime > 200) {
			if (this.pendingScreenId == 1) {
				this.spriteBank.preload(18);
			}
			this.changeScreen(this.pendingScreenId, this.pendingStartState);
			this.canvasMenuShown = false;
			this.overlayActive = false;
			this.screenState = -1;
		}
	}

	private void updateInput() {
		switch (this.screenState) {
		case 1: {
			this.handleMainInput(BoxingCanvas.heldKeys, BoxingCanvas.pressedKeys);
			break;
		}
		case 12: {
			if (this.moreGamesMode == 3) {
				this.handleQuestionInput(BoxingCanvas.heldKeys, BoxingCanvas.pressedKeys);
			} else if (this.moreGamesMode == 2) {
				this.handleTextPageInput(BoxingCanvas.heldKeys, BoxingCanvas.pressedKeys);
			}
			break;
		}
		case 3: {
			this.handleOptionsInput(BoxingCanvas.heldKeys, BoxingCanvas.pressedKeys);
			break;
		}
		case -2:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 19: {
			this.handleQuestionInput(BoxingCanvas.heldKeys, BoxingCanvas.pressedKeys);
			break;
		}
		case 20: {
			this.handleTutorialOfferInput(BoxingCanvas.heldKeys, BoxingCanvas.pressedKeys);
			break;
		}
		case 4: {
			this.handleHelpMenuInput(BoxingCanvas.heldKeys, BoxingCanvas.pressedKeys);
			break;
		}
		case 5:
		case 15:
		case 16:
		case 17:
		case 18: {
			this.handleTextPageInput(BoxingCanvas.heldKeys, BoxingCanvas.pressedKeys);
			break;
		}
		}
	}

	private void handleMainInput(final int heldKeys, final int pressedKeys) {
		if ((heldKeys & 0x1020) > 0 || pressedKeys == 4) {
			this.handleMainSelect();
			this.clearHeldKeys(4128);
			this.resetPressedKeys();
			 
		} else if (pressedKeys == 8) {
			this.resetPressedKeys();
			if (this.playMode == 2 && this.overlayActive) {
				this.setState(20);
				return;
			}
			this.canvasMenuShown = false;
			this.overlayActive = false;
			this.screenState = 0;
			this.setSoftKeys(this.savedLeftCode, this.savedRightCode);
			 
			this.screen.requestRedraw();
		} else if ((heldKeys & 0x2004) > 0) {
			this.clearHeldKeys(8192 | 4);
			--this.menuSelection;
			if (!this.hasMoreGames() && this.menuSelection == 6) {
				--this.menuSelection;
			}
			if (!this.canContinue() && this.menuSelection == 2) {
				--this.menuSelection;
			}
			if (this.menuSelection < 0) {
				this.menuSelection = BoxingCanvas.menuLastIndex;
			}
		} else if ((heldKeys & 0x4100) > 0) {
			this.clearHeldKeys(0x4000 | 0x100);
			++this.menuSelection;
			if (!this.canContinue() && this.menuSelection == 2) {
				++this.menuSelection;
			}
			if (!this.hasMoreGames() && this.menuSelection == 6) {
				++this.menuSelection;
			}
			if (this.menuSelection > BoxingCanvas.menuLastIndex) {
				this.menuSelection = 0;
			}
		}
	}

	private void handleOptionsInput(final int heldKeys, final int pressedKeys) {
		if ((heldKeys & 0x19070) > 0 || pressedKeys == 4) {
			this.clearHeldKeys(0x19070);
			this.resetPressedKeys();
			this.handleOptionSelect();
		} else if (pressedKeys == 8) {
			this.resetPressedKeys();
			this.setState(1);
		} else if ((heldKeys & 0x2004) > 0) {
			this.clearHeldKeys(8192 | 4);
			--this.optionSelection;
			if (this.optionSelection < 0) {
				this.optionSelection = BoxingCanvas.optionLastIndex;
			}
		} else if ((heldKeys & 0x4100) > 0) {
			this.clearHeldKeys(0x4000 | 0x100);
			++this.optionSelection;
			if (this.optionSelection > BoxingCanvas.optionLastIndex) {
				this.optionSelection = 0;
			}
		}
	}

	private void handleHelpMenuInput(final int heldKeys, final int pressedKeys) {
		if ((heldKeys & 0x1020) > 0 || pressedKeys == 4) {
			this.clearHeldKeys(4128);
			this.resetPressedKeys();
			this.handleHelpSelect();
		} else if (pressedKeys == 8) {
			this.resetPressedKeys();
			this.setState(1);
		} else if ((heldKeys & 0x2004) > 0) {
			this.clearHeldKeys(8192 | 4);
			--this.helpSelection;
			if (this.helpSelection < 0) {
				this.helpSelection = BoxingCanvas.helpLastIndex;
			}
		} else if ((heldKeys & 0x4100) > 0) {
			this.clearHeldKeys(0x4000 | 0x100);
			++this.helpSelection;
			if (this.helpSelection > BoxingCanvas.helpLastIndex) {
				this.helpSelection = 0;
			}
		}
	}

	private void handleTextPageInput(final int heldKeys, final int pressedKeys) {
		if (pressedKeys == 8) {
			this.resetPressedKeys();
			if (this.screenState != 5 && this.screenState != 12) {
				this.setState(4);
			} else {
				this.setState(1);
			}
		}
		this.handleScrollInput(heldKeys);
	}

	private void handleScrollInput(final int heldKeys) {
		if ((heldKeys & 0x2004) != 0) {
			this.scrollOffset -= 102;
			this.upArrow.setAnimation(112, true, false);
			this.clearHeldKeys(8192 | 4);
			return;
		}
		if ((heldKeys & 0x4100) != 0) {
			this.scrollOffset += 102;
			this.downArrow.setAnimation(110, true, false);
			this.clearHeldKeys(0x4000 | 0x100);
		}
	}

	private void handleQuestionInput(final int heldKeys, final int pressedKeys) {
		if ((heldKeys & 0x1020) > 0 || pressedKeys == 16) {
			switch (this.screenState) {
			case 19: {
				this.setState(20);
				break;
			}
			case 12: {
				try {
					this.midlet.platformRequest(this.moreGamesUrl);
					Thread.sleep(500);
					Thread.yield();
					
					try {
						this.midlet.destroyApp(true);
					} catch (Exception ex) {}
					
				} catch (Exception ex_) {
					ex_.printStackTrace();
					
					break;
				}
			
				break;
			}
			case 8:
			case 9:
			case 10: {
				this.startChosenMode();
				break;
			}
			case 7: {
				this.setState(2);
				break;
			}
			case 6: {
				this.saveCareer();
				this.stopLoop();
				break;
			}
			case -2: {
				BoxingCanvas.soundEnabled = true;
				BoxingCanvas.soundQuestionShown = false;
				this.screenState = 0;
				this.canvasMenuShown = false;
				this.screen.changeState(46);
				break;
			}
			 
			}
			this.clearHeldKeys(4128);
			this.resetPressedKeys();
			
		} else if (pressedKeys == 32 || pressedKeys == 8) {
			if (this.screenState == -2) {
				BoxingCanvas.soundEnabled = false;
				BoxingCanvas.soundQuestionShown = false;
				this.screenState = 0;
				this.canvasMenuShown = false;
				this.screen.changeState(46);
				this.resetPressedKeys();
				this.resetHeldKeys();
			} else if (this.screenState == 19) {
				this.setState(4);
				this.resetPressedKeys();
				this.resetHeldKeys();
			} else {
				this.setState(1);
				this.resetPressedKeys();
				this.resetHeldKeys();
			}
		}
	}

	private void handleTutorialOfferInput(final int heldKeys, final int pressedKeys) {
		if (pressedKeys == 64 || pressedKeys == 8) {
			this.resetPressedKeys();
			this.setState(1);
		} else if (pressedKeys == 2 || (heldKeys & 0x1020) > 0) {
			this.clearHeldKeys(4128);
			this.resetPressedKeys();
			this.playMode = 2;
			this.saveSettings();
			this.overlayActive = false;
			this.arenaIndex = 4;
			this.pendingScreenId = 1;
			this.pendingStartState = 22;
			this.setState(11);
		}
		this.handleScrollInput(heldKeys);
	}

	private void startChosenMode() { 
		if ( this.pendingStartState == 13 || this.pendingStartState == 16 )
			this.playMode = 1;
		else
			this.playMode = 0;
		
		this.saveSettings();
		this.saveCareer();
		this.pendingScreenId = 0;
		
		if (this.screen instanceof TradeScreen) { 
			this.canvasMenuShown = false;
			this.overlayActive = false;
			this.screen.changeState(this.pendingStartState);
		} else {
			this.setState(11); 
		}
	}
	private void handleMainSelect() {
		switch (this.menuSelection) {
		case 0: 
				if (this.playMode == 2 && this.overlayActive) {
					this.setState(20);
					return;
				}
				this.canvasMenuShown = false;
				this.overlayActive = false;
				this.screenState = 0;
				this.setSoftKeys(this.savedLeftCode, this.savedRightCode);
				 
				this.screen.requestRedraw();
				return;
			
		case 5: {
			this.setState(5);
			break;
		}
		case 2: {
			this.questionTitleId = 2;
			if (this.careerStarted) {
				this.pendingStartState = 13;
			} else {
				this.pendingStartState = 16;
			}
			this.pendingScreenId = 0;
			if (this.playMode == 2) {
				this.setState(10);
			} else if (this.playMode == 0) {
				this.setState(8);
			} else {
				this.setState(9);
			}
			break;
		} 
		case 1: {
			this.pendingScreenId = 0;
			this.pendingStartState = 7;
			this.questionTitleId = 1;
			if (this.playMode == 0) {
				this.setState(8);
			} else if (this.playMode == 1) {
				this.setState(9);
			} else if (this.playMode == 2) {
				this.setState(10);
			}
			break;
		}
		case 7: {
			this.setState(6);
			break;
		}
		case 3: {
			this.setState(3);
			break;
		}
		case 4: {
			this.setState(4);
			break;
		}
		case 6: {
			this.setState(12);
			 
			break;
		}
		}
	}

	public final void handleOptionSelect() {
		switch (this.optionSelection) {
		case 0: {
			if (BoxingCanvas.soundEnabled) {
				BoxingCanvas.soundEnabled = false;
			} else {
				BoxingCanvas.soundEnabled = true;
				BoxingCanvas.playSound(1);
			}
			break;
		}
		case 1: {
			if (BoxingCanvas.vibrationEnabled) {
				BoxingCanvas.vibrationEnabled = false;
			} else {
				BoxingCanvas.vibrationEnabled = true;
				this.vibrate(300);
			}
			break;
		}
		}
		this.saveSettings();
	}

	public final void handleHelpSelect() {
		switch (this.helpSelection) {
		case 0: {
			this.setState(15);
			break;
		}
		case 1: {
			this.setState(16);
			break;
		}
		case 2: {
			this.setState(17);
			break;
		}
		case 3: {
			this.setState(18);
			break;
		}
		case 4: {
			this.setState(19);
			break;
		}
		}
	}

	public final void setState(final int id) {
		switch (id) {
			case 20: {
				this.showTutorialOffer();
				break;
			}
			case -1:
			case 0: {
				this.canvasMenuShown = false;
				this.overlayActive = false;
				break;
			}
			case 7:
			case 8: {
				this.showStartQuestionInExhibition();
				break;
			}
			case 9: {
				this.showStartQuestionInCareer();
				break;
			}
			case 10: {
				this.showStartQuestionInTutorial();
				break;
			}
			case -2: {
				this.showSoundQuestion();
				break;
			}
			case 19: {
				this.showTutorialQuestion();
				break;
			}
			case 6: {
				this.showExitQuestion();
				break;
			}
			case 12: {
				this.showMoreGamesPage();
				break;
			}
			case 4: {
				this.showHelpMenu();
				break;
			}
			case 15: {
				this.showMessage(148);
				break;
			}
			case 16: {
				this.showMessage(149);
				break;
			}
			case 17: {
				this.showMessage(150);
				break;
			}
			case 18: {
				this.showMessage(151);
				break;
			}
			case 2: {
				this.startRandomFight();
				break;
			}
			case 3: {
				this.showOptions();
				break;
			}
			case 1: {
				this.showMainMenu();
				break;
			}
			case 11: {
				this.showLoading();
				break;
			}
			case 5: {
				this.showMessage(0);
				break;
			}

		}
		if (id != 20 && this.screenState != 20) {
			this.screen.requestRedraw();
		}
		this.screenState = id;
	}

	private void showMainMenu() {
		this.setSoftKeys(8, 4);
	}

	private void showStartQuestionInExhibition() {
		this.wrapTextId(this.playMode == 0 ? 29 : 28, this.font, 132);
		this.setSoftKeys(1 << 5, 1 << 4);
	}

	private void showStartQuestionInCareer() {
		this.wrapTextId(28, this.font, 132);
		this.setSoftKeys(1 << 5, 1 << 4);
	}

	private void showStartQuestionInTutorial() {
		this.wrapTextId(153, this.font, 132);
		this.setSoftKeys(1 << 5, 1 << 4);
	}

	private void startRandomFight() {
		this.playMode = 0;
		this.saveSettings();
		final Random r = new Random();
		final int first = ((((r.nextInt() >> 1) + 1073741823) % ResourceFile.boxerCount()));
		int second;
		while ((second = (((r.nextInt() >> 1) + 1073741823) % ResourceFile.boxerCount())) == first || r.nextInt() > 536870911) {
		}
		final int arena = ((((r.nextInt() >> 1) + 1073741823) % 5));
		if (!(this.screen instanceof TradeScreen)) {
			this.changeScreen(0, -1);
		}
		((TradeScreen) this.screen).setChoices(first, second, arena);
		this.canvasMenuShown = false;
		this.overlayActive = false;
		this.screen.changeState(10);
	}

	private void showOptions() {
		this.setSoftKeys(8, 4);
	}

	private void showHelpMenu() {
		this.setSoftKeys(8, 4);
	}

	private void showMessage(final int textId) {
		this.scrollOffset = 0;
		this.wrapTextId(textId, this.font, this.getWidth() - 48);
		this.setSoftKeys(8, -1);
	}

	private void showTutorialQuestion() {
		this.questionTitleId = 158;
		this.wrapTextId(29, this.font, 132);
		this.setSoftKeys(1 << 5, 1 << 4);
	}

	private void showExitQuestion() {
		this.questionTitleId = 6;
		this.wrapTextId(27, this.font, 132);
		this.setSoftKeys(1 << 5, 1 << 4);
	}

	private void showTutorialOffer() {
		this.overlayActive = true;
		this.playMode = 2;
		this.saveSettings();
		this.canvasMenuShown = true;
		this.spriteBank.loadSprite(this.resourceFile, 134);
		this.wrapTextId(102, this.font, this.getWidth() - 50);
		this.setSoftKeys(8 << 3, 1 << 1);
	}

	private void showSoundQuestion() {
		this.wrapTextId(159, this.font, 132);
		this.setSoftKeys(1 << 5, 1 << 4);
	}

	private void showLoading() {
		this.spriteBank.loadSprite(this.resourceFile, 134);
		this.setSoftKeys(-1, -1);
		 
		this.elapsedTime = 0;
		this.needsClear = true;
	}

	private void showMoreGamesPage() {
		switch (this.moreGamesMode) {
		case 3: {
			this.questionTitleId = 6;
			this.wrapTextId(31, this.font, 132);
			this.setSoftKeys(1 << 5, 1 << 4);
			break;
		}
		case 2: {
			this.scrollOffset = 0;
			final int maxWidth = this.getWidth() - 48;
			// wrapText reads one character past the text, hence the spare ones
			final String page = (this.moreGamesLink != null ? this.moreGamesLink : this.textLine(147)) + "  ";
			this.lastTextId = -1;
			this.wrapText(page.toCharArray(), 0, page.length() - 2, this.font, maxWidth);
			this.setSoftKeys(8, -1);
			break;
		}
		}
	}

	public final void openCurtain() {
		this.curtainOpening = true;
	}

	public final void closeCurtain() {
		this.curtainOpening = false;
	}

	// Cover the screen at once and stop opening
	public final void closeCurtainNow() {
		this.curtainOpening = false;
		this.curtainHeight = this.curtainMaxHeight;
	}

	public final boolean isCurtainOpen() {
		if (this.curtainHeight == 0) {
			return true;
		}
		return false;
	}

	public final boolean isCurtainOpening() {
		if (this.curtainOpening && this.curtainHeight > 0) {
			return true;
		}
		return false;
	}

	public final boolean isCurtainClosed() {
		if (this.curtainHeight >= this.curtainMaxHeight) {
			return true;
		}
		return false;
	}

	public final boolean isCurtainClosing() {
		if (!this.curtainOpening && this.curtainHeight <= this.curtainMaxHeight) {
			return true;
		}
		return false;
	}

	// Move the curtain (called once per frame while no canvas menu is shown)
	public final void updateCurtain(final long deltaMs) {
		if (this.curtainOpening) {
			// Opening: height -= speed * elapsed
			this.curtainHeight -= mulFixed(this.curtainSpeed, (int) deltaMs << 16);
			if (this.curtainHeight < 0) {
				this.curtainHeight = 0;
			}
		} else {
			// Closing: height += speed * elapsed
			this.curtainHeight += mulFixed(this.curtainSpeed, (int) deltaMs << 16);
			if (this.curtainHeight > this.curtainMaxHeight) {
				this.curtainHeight = this.curtainMaxHeight;
			}
		}
	}

	// Draw the curtain: black bands of the current height from the top and from the bottom
	public final void drawCurtain(final Graphics g) {
		// Convert fixed-point to int with rounding
		final int barHeight = this.curtainHeight + 32768 >> 16;
		// Fill black rectangles to hide screen
		// Top portion hides from top down
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), barHeight);
		// Bottom portion hides from bottom up
		g.fillRect(0, this.getHeight() - barHeight, this.getWidth(), barHeight);
	}

	// Unload every sprite and reload only the canvas's own (bottom bar, scroll arrows)
	public final void reloadCanvasSprites() {
		// First clear all loaded sprites
		this.spriteBank.unloadAll();
		// Bottom bar pieces
		this.spriteBank.loadSprite(this.resourceFile, 134);
		this.spriteBank.loadSprite(this.resourceFile, 132);
		this.spriteBank.loadSprite(this.resourceFile, 133);
		this.spriteBank.loadSprite(this.resourceFile, 131);

		// Scroll arrows
		this.spriteBank.loadSprite(this.resourceFile, 113);
		this.spriteBank.loadSprite(this.resourceFile, 112);
		this.spriteBank.loadSprite(this.resourceFile, 111);
		this.spriteBank.loadSprite(this.resourceFile, 110);
	}

}
