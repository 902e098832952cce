import javax.microedition.lcdui.Graphics;

public final class SelectScreen extends GameLoop {
    /** Number of rounds in the fight (canvas.getRoundCount(): 4, 10 or 6). */
    private static byte totalRounds;
    /**
     * Colour layouts of boxers 0-19, picked by boxerLayout() (TradeScreen shows them too).
     */
    public static final int[] BOXER_LAYOUT_6 = { 1065, 4, 0, 1, 0, 1066, 4, 0, 1, 0, 1067, 4, 0, 1,
     0, 1068, 4, 0, 1, 0, 1083, 4, 0, 0, 0, 1084, 4, 0, 0, 0, 1011, 4, 3, 2, 0,
     1012, 4, 3, 2, 0, 1013, 4, 3, 2, 0, 1014, 4, 3, 2, 0, 1015, 4, 3, 2, 0,
     1090, 4, 3, 2, 0, 1091, 4, 3, 2, 0, 1092, 4, 3, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_0 = { 1065, 4, 1, 1, 0, 1066, 4, 1, 1, 0, 1067, 4, 1, 1,
     0, 1068, 4, 1, 1, 0, 1083, 4, 5, 0, 0, 1084, 4, 5, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_4 = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 2, 0, 0, 1084, 4, 2, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_8 = { 1065, 4, 5, 1, 0, 1066, 4, 5, 1, 0, 1067, 4, 5, 1,
     0, 1068, 4, 5, 1, 0, 1083, 4, 0, 0, 0, 1084, 4, 0, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_9 = { 1065, 4, 4, 1, 0, 1066, 4, 4, 1, 0, 1067, 4, 4, 1,
     0, 1068, 4, 4, 1, 0, 1083, 4, 4, 0, 0, 1084, 4, 4, 0, 0, 1011, 4, 8, 2, 0,
     1012, 4, 8, 2, 0, 1013, 4, 8, 2, 0, 1014, 4, 8, 2, 0, 1015, 4, 8, 2, 0,
     1090, 4, 8, 2, 0, 1091, 4, 8, 2, 0, 1092, 4, 8, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_1 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 0, 0, 0, 1084, 4, 0, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_2 = { 1065, 4, 0, 1, 0, 1066, 4, 0, 1, 0, 1067, 4, 0, 1,
     0, 1068, 4, 0, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 2, 2, 0,
     1012, 4, 2, 2, 0, 1013, 4, 2, 2, 0, 1014, 4, 2, 2, 0, 1015, 4, 2, 2, 0,
     1090, 4, 2, 2, 0, 1091, 4, 2, 2, 0, 1092, 4, 2, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_5 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_7 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 4, 0, 0, 1084, 4, 4, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_3 = { 1065, 4, 5, 1, 0, 1066, 4, 5, 1, 0, 1067, 4, 5, 1,
     0, 1068, 4, 5, 1, 0, 1083, 4, 5, 0, 0, 1084, 4, 5, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_10 = { 1065, 4, 4, 1, 0, 1066, 4, 4, 1, 0, 1067, 4, 4, 1,
     0, 1068, 4, 4, 1, 0, 1083, 4, 3, 0, 0, 1084, 4, 3, 0, 0, 1011, 4, 6, 2, 0,
     1012, 4, 6, 2, 0, 1013, 4, 6, 2, 0, 1014, 4, 6, 2, 0, 1015, 4, 6, 2, 0,
     1090, 4, 6, 2, 0, 1091, 4, 6, 2, 0, 1092, 4, 6, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_11 = { 1065, 4, 5, 1, 0, 1066, 4, 5, 1, 0, 1067, 4, 5, 1,
     0, 1068, 4, 5, 1, 0, 1083, 4, 4, 0, 0, 1084, 4, 4, 0, 0, 1011, 4, 6, 2, 0,
     1012, 4, 6, 2, 0, 1013, 4, 6, 2, 0, 1014, 4, 6, 2, 0, 1015, 4, 6, 2, 0,
     1090, 4, 6, 2, 0, 1091, 4, 6, 2, 0, 1092, 4, 6, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_12 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 5, 0, 0, 1084, 4, 5, 0, 0, 1011, 4, 1, 2, 0,
     1012, 4, 1, 2, 0, 1013, 4, 1, 2, 0, 1014, 4, 1, 2, 0, 1015, 4, 1, 2, 0,
     1090, 4, 1, 2, 0, 1091, 4, 1, 2, 0, 1092, 4, 1, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_13 = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 0, 0, 0, 1084, 4, 0, 0, 0, 1011, 4, 8, 2, 0,
     1012, 4, 8, 2, 0, 1013, 4, 8, 2, 0, 1014, 4, 8, 2, 0, 1015, 4, 8, 2, 0,
     1090, 4, 8, 2, 0, 1091, 4, 8, 2, 0, 1092, 4, 8, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_14 = { 1065, 4, 4, 1, 0, 1066, 4, 4, 1, 0, 1067, 4, 4, 1,
     0, 1068, 4, 4, 1, 0, 1083, 4, 4, 0, 0, 1084, 4, 4, 0, 0, 1011, 4, 11, 2, 0,
     1012, 4, 11, 2, 0, 1013, 4, 11, 2, 0, 1014, 4, 11, 2, 0, 1015, 4, 11, 2, 0,
     1090, 4, 11, 2, 0, 1091, 4, 11, 2, 0, 1092, 4, 11, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_15 = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 3, 0, 0, 1084, 4, 3, 0, 0, 1011, 4, 6, 2, 0,
     1012, 4, 6, 2, 0, 1013, 4, 6, 2, 0, 1014, 4, 6, 2, 0, 1015, 4, 6, 2, 0,
     1090, 4, 6, 2, 0, 1091, 4, 6, 2, 0, 1092, 4, 6, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_16 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 2, 0, 0, 1084, 4, 2, 0, 0, 1011, 4, 6, 2, 0,
     1012, 4, 6, 2, 0, 1013, 4, 6, 2, 0, 1014, 4, 6, 2, 0, 1015, 4, 6, 2, 0,
     1090, 4, 6, 2, 0, 1091, 4, 6, 2, 0, 1092, 4, 6, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_17 = { 1065, 4, 4, 1, 0, 1066, 4, 4, 1, 0, 1067, 4, 4, 1,
     0, 1068, 4, 4, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 1, 2, 0,
     1012, 4, 1, 2, 0, 1013, 4, 1, 2, 0, 1014, 4, 1, 2, 0, 1015, 4, 1, 2, 0,
     1090, 4, 1, 2, 0, 1091, 4, 1, 2, 0, 1092, 4, 1, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_18 = { 1065, 4, 1, 1, 0, 1066, 4, 1, 1, 0, 1067, 4, 1, 1,
     0, 1068, 4, 1, 1, 0, 1083, 4, 5, 0, 0, 1084, 4, 5, 0, 0, 1011, 4, 8, 2, 0,
     1012, 4, 8, 2, 0, 1013, 4, 8, 2, 0, 1014, 4, 8, 2, 0, 1015, 4, 8, 2, 0,
     1090, 4, 8, 2, 0, 1091, 4, 8, 2, 0, 1092, 4, 8, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] BOXER_LAYOUT_19 = { 1065, 4, 5, 1, 0, 1066, 4, 5, 1, 0, 1067, 4, 5, 1,
     0, 1068, 4, 5, 1, 0, 1083, 4, 3, 0, 0, 1084, 4, 3, 0, 0, 1011, 4, 11, 2, 0,
     1012, 4, 11, 2, 0, 1013, 4, 11, 2, 0, 1014, 4, 11, 2, 0, 1015, 4, 11, 2, 0,
     1090, 4, 11, 2, 0, 1091, 4, 11, 2, 0, 1092, 4, 11, 2, 0, 1069, 0, 0, 0, 0, };
    /**
     * Layout of the player's own boxer in a career.
     */
    public static final int[] CAREER_PLAYER_LAYOUT = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 5, 2, 0,
     1012, 4, 5, 2, 0, 1013, 4, 5, 2, 0, 1014, 4, 5, 2, 0, 1015, 4, 5, 2, 0,
     1090, 4, 5, 2, 0, 1091, 4, 5, 2, 0, 1092, 4, 5, 2, 0, 1070, 0, 0, 0, 0, };
    /**
     * Layout of the player's boxer in the tutorial.
     */
    public static final int[] TUTORIAL_PLAYER_LAYOUT = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 5, 2, 0,
     1012, 4, 5, 2, 0, 1013, 4, 5, 2, 0, 1014, 4, 5, 2, 0, 1015, 4, 5, 2, 0,
     1090, 4, 5, 2, 0, 1091, 4, 5, 2, 0, 1092, 4, 5, 2, 0, 1053, 0, 0, 0, 0, };
    /**
     * Layout of the tutorial partner.
     */
    public static final int[] TUTORIAL_PARTNER_LAYOUT = { 1065, 4, 0, 1, 0, 1066, 4, 0, 1, 0, 1067, 4, 0, 1,
     0, 1068, 4, 0, 1, 0, 1083, 4, 2, 0, 0, 1084, 4, 2, 0, 0, 1011, 4, 5, 2, 0,
     1012, 4, 5, 2, 0, 1013, 4, 5, 2, 0, 1014, 4, 5, 2, 0, 1015, 4, 5, 2, 0,
     1090, 4, 5, 2, 0, 1091, 4, 5, 2, 0, 1092, 4, 5, 2, 0, 1053, 4, 1, 3, 0, };

    /**
     * States in which the menu is not opened.
     */
    public static final int[] noMenuStates = { 14, 17, 18, };
    public static long cheatTimer;
    public static int cheatCount;

    /** Text shown in the top message bar. */
    private static int topMessageId;

    /**
     * Text ids of the tutorial steps, indexed by tutorialStep.
     */
    public final short[] tutorialMessageIds = { 98, 81, 83, 82, 84, 88, 90, 89, 91, 85, 86, 92, 93,
     94, 95, 96, 97 };

    /**
     * Text ids of the punch kinds, the rows of the statistics page.
     */
    private final short[] punchTextIds = { 60, 61, 62, 63, 64, 65 };

    /**
     * Arena background sprites, indexed by canvas.arenaIndex.
     */
    private final short[] backgroundSpriteIds = { 3, 4, 5, 6, 7 };

    /** Current round, from 0 */
    private byte currentRound;
    /** Round clock: ms left in the round (3:00 at the bell) */
    private long roundClock;
    /** Rounds won by the player */
    private byte roundsWon;
    /** State being entered */
    private int pendingState;
    /** Set while a state change is running */
    private boolean changingState;
    /** Current tutorial step (index into tutorialMessageIds) */
    public int tutorialStep;
    /** Which tutorial message is shown: 1 the step, 2 text 100, 0 text 101, 3 step just done */
    private int messageStage;
    /** Sprite set */
    private SpriteBank sprites;
    /** The player's boxer. */
    private Car playerBoxer;
    /** The computer's boxer (the partner in the tutorial). */
    private Car rivalBoxer;
    /** Boxer knocked down (falling or on the floor); null while both stand. */
    private Car downedBoxer;
    /** Winner of the fight (knockout, stoppage or decision). */
    private Car winner;
    /** Boxer stopped by three knockdowns in a round. */
    private Car stoppedBoxer;
    /**
     * Get-up animation (sprite 142), played when the player beats the count.
     */
    private Animation getUpAnim;
    /**
     * Wreath sprite.
     */
    private Animation wreath;
    /**
     * Flag sprite.
     */
    private Animation flag;
    /**
     * Flash sprite, also times the shake effect.
     */
    private Animation flash;
    /** Parameter for the screen after the fight. */
    private int exitParam;
    /** Screen after the fight, -1 if none. */
    private int exitScreen;

    // Camera state
    /** Current camera position */
    private int cameraX;
    /** Current camera target */
    private int cameraTarget;
    /** Camera speed */
    private int cameraSpeed;
    /**
     * Ring x (px) at the screen's left edge.
     */
    public int scrollX;
    /** Minimum camera position */
    private int cameraMin;
    /** Maximum camera position */
    private int cameraMax;
    private int cameraSide = 0;
    /** Left limit of the ring for the boxers (16.16) */
    private int ringLeft;
    /** Right limit of the ring (16.16) */
    private int ringRight;
    /** Starting mark of the player's boxer */
    private int playerStart;
    /** Starting mark of the rival boxer */
    private int rivalStart;
    /** Top of the ring strip (sprite 127) */
    private int ringStripTop;
    /** Top of the ring floor (sprite 126) */
    private int floorY;
    /** Top of the background */
    private int backgroundTop;
    /** y of the boxers' feet */
    private int boxerY;
    /** Round sign's y (16.16) */
    private int roundSignY;
    /** Round sign's speed (negative: sliding in) */
    private int roundSignSpeed;
    /** Round sign's shown (highest) y */
    private int roundSignTopY;
    /** Round sign's hidden (lowest) y */
    private int roundSignBottomY;
    /** Round clock when the round sign was restarted */
    private long roundSignShownAt;
    /**
     * Round sign (sprite 128).
     */
    private Animation roundSign;
    /**
     * Aim area bounds.
     */
    private int aimLeft;
    private int aimRight;
    private int aimTop;
    private int aimBottom;
    /**
     * Aim area center.
     */
    private int centerX;
    private int centerY;
    /**
     * Squared distance from the center to a corner.
     */
    private int maxDistance;
    /** Clear whole screen on next draw */
    private boolean clearScreen;
    /** Redraw flag */
    private boolean redraw;
    /** Aim position */
    private int aimX;
    private int aimY;
    /** Steering direction */
    private int steerX;
    private int steerY;
    /** Bar scales */
    private int playerHealthScale;
    private int rivalHealthScale;
    private int playerStaminaScale;
    private int rivalStaminaScale;
    /** Frames drawn */
    private long frameCount;
    /** Palette of the player's boxer. */
    private int playerPalette;
    /** Palette of the rival boxer. */
    private int rivalPalette;
    /** Shake effect state */
    private boolean shaking;
    private int shakeSign;
    private int shakeAmplitude;
    private int shakeOffset;
    private int shakeElapsed;
    private int shakeInterval;
    private int shakeDecay;

    /** Multiply using 16.16 fixed point */
    private static final int mul(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    /**
     * Divide using 16.16 fixed point
     */
    private static final int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /** Draw the hatched top and bottom rulers */
    public final void drawRulers(Graphics graphics) {
        int width = canvas.getWidth();
        int bottomRulerY = canvas.getHeight() - 27 - sprites.spriteHeight(132, 0);
        int x = 0;
        int slantX = -27;
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, 27);
        graphics.fillRect(0, bottomRulerY, width, 27);
        graphics.setColor(-15133690);

        for (; x <= width; x += 20, slantX += 20) {
            graphics.drawLine(x - 1, 27, slantX - 1, 0);
            graphics.drawLine(slantX - 1, 27, x - 1, 0);
            graphics.drawLine(x + 1, 27, slantX + 1, 0);
            graphics.drawLine(slantX + 1, 27, x + 1, 0);
            graphics.drawLine(x - 1, bottomRulerY + 27 - 1, slantX - 1, bottomRulerY - 1);
            graphics.drawLine(slantX - 1, bottomRulerY + 27 - 1, x - 1, bottomRulerY - 1);
            graphics.drawLine(x + 1, bottomRulerY + 27 - 1, slantX + 1, bottomRulerY - 1);
            graphics.drawLine(slantX + 1, bottomRulerY + 27 - 1, x + 1, bottomRulerY - 1);
        }
    }

    public SelectScreen(BoxingCanvas canvas, SpriteBank sprites) {
        super(canvas);
        System.gc();

        // Reference to the sprite set
        this.sprites = sprites;

        // No result yet
        exitParam = -1;
        exitScreen = -1;

        changingState = false;
        if (canvas.titleFont == null) {
            canvas.getWidth();
        } else {
            canvas.titleFont.stringWidth(canvas.textLine(26));
        }
        System.gc();
    }

    /**
     * True while the player is down in the count (states 4, 5).
     */
    public final boolean isPlayerGettingUp() {
        if (currentState != 5 && currentState != 4 || downedBoxer != playerBoxer) {
            return false;
        }
        return true;
    }

    /**
     * Load a boxer sprite with a colour layout; rivalCopy loads the rival's copy.
     */
    private void loadBoxerSprite(boolean rivalCopy, int[] layout, int spriteId) {
        // Set correct loading options
        sprites.makeSecondCopy = rivalCopy;
        sprites.layout = layout;

        sprites.loadSprite(canvas.resourceFile, spriteId);

        // Done
        sprites.makeSecondCopy = false;
        sprites.start();
        sprites.reset();
        // Increment progress
        loadProgress += 2;
        System.gc();
    }

    /** Load the fight's resources */
    public final synchronized void loadContent() {
        System.gc();
        try {
            totalRounds = canvas.getRoundCount();
            loadProgress = 1;
            if (canvas.suspended) {
                return;
            }
            playerPalette = boxerPalette(true);
            rivalPalette = boxerPalette(false);
            sprites.makeSecondCopy = false;
            loadProgress = 5;
            if (canvas.suspended) {
                return;
            }
            sprites.setPalette(canvas.boxerSpriteId, playerPalette, canvas.shadowSpriteId);
            loadProgress = 10;
            if (canvas.suspended) {
                return;
            }
            getUpAnim = sprites.createAnimation();
            getUpAnim.setAnimation(142, true, false);
            roundSign = sprites.createAnimation();
            roundSign.setAnimation(128, true, false);
            roundSign.visible = false;
            int height = canvas.getHeight();
            roundSignY = height << 16;
            roundSignSpeed = 0;
            roundSignTopY = height - 33 - 27 << 16;
            roundSignBottomY = height << 16;
            roundSignShownAt = 0L;
            sprites.loadSprite(canvas.resourceFile, backgroundSpriteIds[canvas.arenaIndex]);
            loadProgress = 15;

            // Load both boxers' sprites, each with its layout
            int[] playerLayout = boxerLayout(true);
            int[] rivalLayout = boxerLayout(false);
            loadBoxerSprite(false, playerLayout, 13);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 13);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 14);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 14);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 15);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 15);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 129);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 129);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 146);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 146);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 130);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 130);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 16);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 16);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 147);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 147);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 83);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 83);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 145);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 145);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 84);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 84);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 81);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 81);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 82);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 82);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 17);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(true, rivalLayout, 17);
            if (canvas.suspended) {
                return;
            }
            loadBoxerSprite(false, playerLayout, 0);
            if (canvas.suspended) {
                return;
            }
            // Rival palette for the rival copy
            sprites.makeSecondCopy = true;
            sprites.setPalette(canvas.boxerSpriteId, rivalPalette, canvas.shadowSpriteId);
            loadBoxerSprite(true, rivalLayout, 0);
            if (canvas.suspended) {
                return;
            }
            sprites.loadSprite(canvas.resourceFile, 158);
            sprites.loadSprite(canvas.resourceFile, 157);
            sprites.loadSprite(canvas.resourceFile, 159);
            if (canvas.suspended) {
                return;
            }
            sprites.makeSecondCopy = false;
            sprites.start();
            sprites.reset();
            if (canvas.suspended) {
                return;
            }
            sprites.loadSprite(canvas.resourceFile, 141);
            sprites.loadSprite(canvas.resourceFile, 142);
            sprites.loadSprite(canvas.resourceFile, 143);
            sprites.loadSprite(canvas.resourceFile, 144);
            if (canvas.suspended) {
                return;
            }
            sprites.loadSprite(canvas.resourceFile, 97);
            loadProgress = 74;
            sprites.loadSprite(canvas.resourceFile, 126);
            loadProgress = 76;
            sprites.loadSprite(canvas.resourceFile, 127);
            loadProgress = 78;
            if (canvas.suspended) {
                return;
            }
            sprites.loadSprite(canvas.resourceFile, 108);
            loadProgress = 80;
            sprites.loadSprite(canvas.resourceFile, 132);
            loadProgress = 82;
            sprites.loadSprite(canvas.resourceFile, 133);
            loadProgress = 84;
            sprites.loadSprite(canvas.resourceFile, 131);
            loadProgress = 86;
            if (canvas.suspended) {
                return;
            }
            sprites.loadSprite(canvas.resourceFile, 120);
            loadProgress = 88;
            sprites.loadSprite(canvas.resourceFile, 122);
            loadProgress = 90;
            sprites.loadSprite(canvas.resourceFile, 93);
            sprites.loadSprite(canvas.resourceFile, 94);
            sprites.loadSprite(canvas.resourceFile, 95);
            loadProgress = 92;
            sprites.loadSprite(canvas.resourceFile, 96);
            sprites.loadSprite(canvas.resourceFile, 128);
            sprites.loadSprite(canvas.resourceFile, 123);
            sprites.loadSprite(canvas.resourceFile, 77);
            if (canvas.suspended) {
                return;
            }
            // Ring limits and starting marks
            ringLeft = (sprites.spriteWidth(127, 0) - 248) / 2 << 16;
            ringRight = ringLeft + (248 << 16);
            cameraMin = canvas.getWidth() / 2 << 16;
            cameraMax = (sprites.spriteWidth(127, 0) << 16) - cameraMin;
            int ringTwentieth = div(ringRight - ringLeft, 20 << 16);
            playerStart = ringLeft + mul(ringTwentieth, 5 << 16);
            rivalStart = ringLeft + mul(ringTwentieth, 15 << 16);

            playerBoxer = new Car(ringLeft, ringRight, canvas);
            loadProgress = 94;
            rivalBoxer = new Car(ringLeft, ringRight, canvas);
            playerBoxer.rival = rivalBoxer;
            rivalBoxer.rival = playerBoxer;
            loadProgress = 96;
            if (canvas.suspended) {
                return;
            }
            playerBoxer.owner = this;
            playerBoxer.position = playerStart;
            playerBoxer.setDirection(1);
            playerBoxer.isPlayer = true;
            rivalBoxer.owner = this;
            rivalBoxer.position = rivalStart;
            rivalBoxer.setDirection(-1);
            rivalBoxer.isPlayer = false;
            backgroundTop = sprites.spriteHeight(97, 0);
            ringStripTop = backgroundTop + sprites.spriteHeight(backgroundSpriteIds[canvas.arenaIndex], 0);
            ringStripTop += 27;
            floorY = canvas.getHeight() - sprites.spriteHeight(126, 0)
                    - sprites.spriteHeight(132, 0);
            floorY -= 141;
            boxerY = floorY + 1;
            if (canvas.suspended) {
                return;
            }
            // Aim area of the get-up game
            int aimMargin = sprites.spriteWidth(143, 0) >> 1;
            aimLeft = aimMargin << 16;
            aimRight = canvas.getWidth() - aimMargin - 1 << 16;
            aimTop = backgroundTop + aimMargin + 27 << 16;
            aimBottom = floorY - aimMargin - 1 << 16;
            centerX = aimLeft + (aimRight - aimLeft >> 1);
            centerY = aimTop + (aimBottom - aimTop >> 1);
            maxDistance = mul(centerX - aimLeft, centerX - aimLeft);
            maxDistance += mul(centerY - aimTop, centerY - aimTop);
            if (canvas.suspended) {
                return;
            }
            playerBoxer.pickBoxer();
            if (canvas.suspended) {
                return;
            }
            rivalBoxer.pickBoxer();
            loadProgress = 97;
            canvas.setSoftKeys(64, -1);
            if (canvas.suspended) {
                return;
            }
            // Scales of the health and stamina bars
            playerHealthScale = 419430400 / (playerBoxer.getMaxHealth() << 11);
            rivalHealthScale = 419430400 / (rivalBoxer.getMaxHealth() << 11);
            playerStaminaScale = 419430400 / (playerBoxer.getMaxStamina() << 11);
            rivalStaminaScale = 419430400 / (rivalBoxer.getMaxStamina() << 11);

            flag = sprites.createAnimation();
            flag.setAnimation(108, true, true);
            flash = sprites.createAnimation();
            loadProgress = 100;
            resetFight();
            if (canvas.isTutorial()) {
                changeState(22);
            } else {
                changeState(1);
            }
            resetShake();
            // Done loading
            loaded = true;
        } catch (OutOfMemoryError e) {
            if (canvas.suspended) {
                return;
            }
            e.printStackTrace();
            canvas.pauseGame();
        }
        System.gc();
    }

    /**
     * Restart the fight from round 1, boxers fresh and on their marks (at load and on Retry).
     */
    private void resetFight() {
        roundClock = 0L;
        currentRound = 0;
        roundsWon = 0;
        cameraX = cameraMax + cameraMin >> 1;
        playerBoxer.position = playerStart;
        playerBoxer.refill();
        playerBoxer.clearFightStats();
        playerBoxer.backToGuard();
        rivalBoxer.position = rivalStart;
        rivalBoxer.refill();
        rivalBoxer.clearFightStats();
        rivalBoxer.backToGuard();
        canvas.setSoftKeys(64, -1);
        clearScreen = true;
        redraw = true;
        frameCount = 0L;
        stoppedBoxer = null;
        downedBoxer = null;
        winner = null;
        resetShake();
        changeState(1);
    }

    /**
     * Finish an interrupted state change and open the menu unless the state
     * forbids it.
     */
    public final synchronized void onPause() {
        if (currentState != 10 && currentState != 11 && currentState != 12 && currentState != 19
                && currentState != 20 && currentState != 14 && currentState != 17 && currentState != 18
                && changingState) {
            currentState = pendingState;
            stateTimeMs = 0L;
        }
        if (loaded) {
            boolean canExit = true;
            for (int i = 0; canExit && i < noMenuStates.length; i++) {
                if (currentState == noMenuStates[i]) {
                    canExit = false;
                }
            }
            if (canExit) {
                canvas.openMenu();
            }
        }
    }

    /**
     * Request redraw.
     */
    public final synchronized void onResume() {
        redraw = true;
    }

    /**
     * Free memory.
     */
    public final synchronized void cleanup() {
        System.gc();
        flash = null;
        flag = null;
        sprites.unloadSprite(77);
        sprites.unloadSprite(123);
        sprites.unloadSprite(128);
        sprites.unloadSprite(96);
        sprites.unloadSprite(95);
        sprites.unloadSprite(94);
        sprites.unloadSprite(93);
        sprites.unloadSprite(122);
        sprites.unloadSprite(120);
        sprites.unloadSprite(131);
        sprites.unloadSprite(133);
        sprites.unloadSprite(132);
        sprites.unloadSprite(108);
        sprites.unloadSprite(127);
        sprites.unloadSprite(126);
        sprites.unloadSprite(97);
        sprites.unloadSprite(144);
        sprites.unloadSprite(143);
        sprites.unloadSprite(142);
        sprites.unloadSprite(141);
        sprites.unloadSprite(159);
        sprites.unloadSprite(157);
        sprites.unloadSprite(158);
        sprites.unloadSprite(0);
        sprites.unloadSprite(17);
        sprites.unloadSprite(82);
        sprites.unloadSprite(81);
        sprites.unloadSprite(84);
        sprites.unloadSprite(145);
        sprites.unloadSprite(83);
        sprites.unloadSprite(147);
        sprites.unloadSprite(16);
        sprites.unloadSprite(130);
        sprites.unloadSprite(146);
        sprites.unloadSprite(129);
        sprites.unloadSprite(15);
        sprites.unloadSprite(14);
        sprites.unloadSprite(13);
        sprites.unloadSprite(backgroundSpriteIds[canvas.arenaIndex]);
        roundSign = null;
        getUpAnim = null;
        rivalBoxer = null;
        playerBoxer = null;
        System.gc();
    }

    /**
     * Render.
     */
    public final void render(Graphics graphics) {
        if (clearScreen) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            clearScreen = false;
        }

        if (currentState != 5 && currentState != 4 || downedBoxer != playerBoxer) {
            switch (currentState) {
                case 11:
                    // Statistics page
                    drawStatsPage(graphics);
                    break;
                case 12:
                case 19:
                case 20:
                    drawTrophyPage(graphics);
                    break;
                case 18:
                    break;
                default:
                    redraw = true;
                    if (canvas.isTutorial()) {
                        drawMessageBar(graphics);
                    }
                    drawBackground(graphics);
                    drawRulers(graphics);
                    // Inactive area is underneath bottom ruler
                    graphics.clipRect(0, 0, canvas.getWidth(), canvas.getHeight() - 27 - sprites.spriteHeight(132, 0));
                    drawBoxers(graphics);
                    drawFloor(graphics);
                    if (canvas.isTutorial()) {
                        drawMessageBar(graphics);
                    } else {
                        drawHud(graphics);
                    }
                    drawRoundSign(graphics);
                    if (canvas.isCurtainOpening() || canvas.isCurtainClosed() || canvas.isCurtainClosing()) {
                        canvas.drawCurtain(graphics);
                    }
                    switch (currentState) {
                        case 4:
                        case 5:
                            if (downedBoxer != playerBoxer) {
                                drawCount(graphics);
                            }
                            break;
                        case 6:
                            drawMessageBox(graphics, 121);
                            break;
                        case 10:
                            drawFightResult(graphics);
                            break;
                        case 15:
                            if (stateTimeMs > 350L) {
                                drawMessageBox(graphics, 120);
                            }
                            break;
                        case 23:
                            drawRetryQuestion(graphics);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            frameCount += 1L;
            return;
        }
        drawGetUpGame(graphics);
        frameCount += 1L;
    }

    /**
     * Draw both boxers (the punching one in front, effects behind), then the hit flash.
     */
    private void drawBoxers(Graphics graphics) {
        if (playerBoxer != null && rivalBoxer != null) {
            graphics.setColor(0);
            graphics.fillRect(0, ringStripTop + sprites.spriteHeight(127, 0), canvas.getWidth(), canvas.getHeight());
            if (playerBoxer.isPunching()) {
                drawPlayerEffects(graphics);
                drawRivalEffects(graphics);
                drawRival(graphics);
                drawPlayer(graphics);
            } else if (rivalBoxer.isPunching()) {
                drawRivalEffects(graphics);
                drawPlayerEffects(graphics);
                drawPlayer(graphics);
                drawRival(graphics);
            } else if (playerBoxer.isFloored()) {
                if (rivalBoxer.isOnFeet()) {
                    drawPlayer(graphics);
                    drawRival(graphics);
                } else {
                    drawRival(graphics);
                    drawPlayer(graphics);
                }
            } else if (playerBoxer.isOnFeet()) {
                if (playerBoxer.pose != 4) {
                    drawPlayer(graphics);
                    drawRival(graphics);
                } else {
                    drawRival(graphics);
                    drawPlayer(graphics);
                }
            } else {
                drawPlayer(graphics);
                drawRival(graphics);
            }
            if (playerBoxer.justHit) {
                drawHitFlash(graphics, playerBoxer);
                return;
            }
            if (rivalBoxer.justHit) {
                drawHitFlash(graphics, rivalBoxer);
            }
        }
    }

    /**
     * Draw the rival boxer and its dazed flag.
     */
    private void drawRival(Graphics graphics) {
        sprites.setPalette(canvas.boxerSpriteId, rivalPalette, canvas.shadowSpriteId);
        int x = toScreenX(rivalBoxer);
        rivalBoxer.draw(graphics, x, boxerY);
        if (rivalBoxer.dazed) {
            flag.draw(graphics, x, boxerY);
        }
    }

    /**
     * Draw the player's boxer and its dazed flag.
     */
    private void drawPlayer(Graphics graphics) {
        sprites.setPalette(canvas.boxerSpriteId, playerPalette, canvas.shadowSpriteId);
        int x = toScreenX(playerBoxer);
        playerBoxer.draw(graphics, x, boxerY);
        if (playerBoxer.dazed) {
            flag.draw(graphics, x, boxerY);
        }
    }

    /**
     * Draw the rival's punch effects (swoosh, block spark).
     */
    private void drawRivalEffects(Graphics graphics) {
        rivalBoxer.drawEffects(graphics, toScreenX(rivalBoxer), boxerY);
    }

    /**
     * Draw the player's punch effects.
     */
    private void drawPlayerEffects(Graphics graphics) {
        playerBoxer.drawEffects(graphics, toScreenX(playerBoxer), boxerY);
    }

    /**
     * Draw the round sign while it is on screen.
     */
    private void drawRoundSign(Graphics graphics) {
        if (roundSignY < roundSignBottomY) {
            roundSign.draw(graphics, canvas.getWidth() >> 1, roundSignY >> 16);
        }
    }

    /**
     * Display top message bar.
     */
    private void drawMessageBar(Graphics graphics) {
        int clipX = graphics.getClipX();
        graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int screenWidth = canvas.getWidth();
        int barHeight = 2 * sprites.spriteHeight(97, 0) - 3;
        graphics.setClip(0, 0, clipWidth, barHeight);
        graphics.setColor(10420226);
        graphics.drawRect(0, 0, screenWidth - 1, barHeight - 1);
        graphics.setColor(16716800);
        graphics.drawRect(1, 1, screenWidth - 3, barHeight - 3);
        graphics.setColor(10420226);
        graphics.drawRect(2, 2, screenWidth - 5, barHeight - 5);
        Font font = canvas.font;
        if (!canvas.canvasMenuShown) {
            if (redraw) {
                graphics.setColor(0);
                graphics.fillRect(3, 3, screenWidth - 6, barHeight - 6);
                canvas.drawTextBlock(graphics, topMessageId, canvas.font, canvas.getWidth() - 8, 10, 4, 4, Graphics.TOP | Graphics.LEFT);
                redraw = false;
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(3, 3, screenWidth - 6, barHeight - 6);
            canvas.drawText(graphics, 114, font, screenWidth >> 1, barHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        graphics.setClip(clipX, barHeight, clipWidth, clipHeight);
    }

    /**
     * Display top bars.
     */
    private void drawHud(Graphics graphics) {
        // Save old clipping
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if (redraw) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvas.getWidth(), backgroundTop + 27);
            sprites.drawSprite(graphics, 97, 0, 40, 0, false, false);
            drawNames(graphics);
            drawPlayerHealth(graphics);
            drawPlayerStamina(graphics);
            drawRivalHealth(graphics);
            drawRivalStamina(graphics);
            drawRoundNumber(graphics);
        } else {
            // Refresh one bar per frame
            switch ((int) (frameCount & 0xffffL) & 3) {
                case 0:
                    drawPlayerHealth(graphics);
                    break;
                case 1:
                    drawRivalHealth(graphics);
                    break;
                case 2:
                    drawPlayerStamina(graphics);
                    break;
                case 3:
                    drawRivalStamina(graphics);
                    break;
                default:
                    break;
            }
        }
        drawRoundClock(graphics);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draw the retry question (state 23).
     */
    private void drawRetryQuestion(Graphics graphics) {
        canvas.drawMenu(graphics, '\u0001', 96, -1, (int[]) null, 0, 30);
    }

    /**
     * Draw framed box around a centered area.
     */
    private void drawCenteredBox(Graphics graphics, int innerWidth, int innerHeight) {
        int boxWidth = innerWidth + 22;
        int boxHeight = innerHeight + 22;
        drawFramedBox(graphics, canvas.getWidth() - boxWidth >> 1, canvas.getHeight() - boxHeight >> 1,
                boxWidth, boxHeight);
    }

    /**
     * Draw block with frame at position.
     */
    private void drawFramedBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(10420226);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(16716800);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(10420226);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        g.setColor(0);
        g.fillRect(x + 3, y + 3, width - 6, height - 6);
    }

    /** Show message box */
    private void drawMessageBox(Graphics graphics, int textId) {
        Font font = canvas.font;
        drawCenteredBox(graphics, canvas.textLine(textId).length() * (font.charWidth('x') + font.spacing) - 1, font.height);
        canvas.drawText(graphics, textId, font, canvas.getWidth() >> 1, canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }

    /** Statistics page (state 11): punches by kind, knockdowns, rounds won and lost, career record */
    private void drawStatsPage(Graphics graphics) {
        Font font = canvas.font;
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawStatsPanel(graphics, 2, 46);
        sprites.drawSprite(graphics, 77, 0, 0, 0, false, false);
        canvas.drawText(graphics, 111, canvas.titleFont, 131, 27, Graphics.TOP | Graphics.HCENTER);
        canvas.drawText(graphics, 45, font, 126, 55, Graphics.TOP | Graphics.HCENTER);
        canvas.drawText(graphics, 46, font, 159, 55, Graphics.TOP | Graphics.HCENTER);
        canvas.drawText(graphics, 47, font, 197, 55, Graphics.TOP | Graphics.RIGHT);
        StringBuffer stringbuffer = new StringBuffer();

        // Punch statistics of the player's boxer
        for (int row = 0; row < punchTextIds.length; row++) {
            int y = 72 + row * 14;
            canvas.drawText(graphics, punchTextIds[row], font, 14, y, Graphics.TOP | Graphics.LEFT);
            stringbuffer.setLength(0);
            stringbuffer.append(playerBoxer.getStat(row, 0));
            font.drawString(graphics, stringbuffer.toString(), 126, y, Graphics.TOP | Graphics.HCENTER);
            stringbuffer.setLength(0);
            stringbuffer.append(playerBoxer.getStat(row, 1));
            font.drawString(graphics, stringbuffer.toString(), 159, y, Graphics.TOP | Graphics.HCENTER);
            stringbuffer.setLength(0);
            stringbuffer.append(playerBoxer.getStat(row, 4));
            stringbuffer.append(canvas.textLine(48));
            font.drawString(graphics, stringbuffer.toString(), 197, y, Graphics.TOP | Graphics.RIGHT);
        }

        graphics.setColor(8169128);
        graphics.fillRect(9, 156, 192, 2);
        graphics.fillRect(9, 203, 192, 2);
        canvas.drawText(graphics, 52, font, 14, 162, Graphics.TOP | Graphics.LEFT);
        stringbuffer.setLength(0);
        stringbuffer.append(rivalBoxer.knockdowns);
        font.drawString(graphics, stringbuffer.toString(), 197, 162, Graphics.TOP | Graphics.RIGHT);
        canvas.drawText(graphics, 53, font, 14, 176, Graphics.TOP | Graphics.LEFT);
        stringbuffer.setLength(0);
        stringbuffer.append(roundsWon);
        font.drawString(graphics, stringbuffer.toString(), 197, 176, Graphics.TOP | Graphics.RIGHT);
        canvas.drawText(graphics, 54, font, 14, 190, Graphics.TOP | Graphics.LEFT);
        stringbuffer.setLength(0);
        // Rounds lost
        stringbuffer.append(currentRound + 1 - roundsWon);
        font.drawString(graphics, stringbuffer.toString(), 197, 190, Graphics.TOP | Graphics.RIGHT);
        if (canvas.isCareer()) {
            stringbuffer.setLength(0);
            stringbuffer.append(canvas.textLine(55)).append(canvas.careerWins);
            canvas.titleFont.drawString(graphics, stringbuffer.toString(), 14, 209, Graphics.TOP | Graphics.LEFT);
            stringbuffer.setLength(0);
            stringbuffer.append(canvas.textLine(56)).append(canvas.careerLosses);
            canvas.titleFont.drawString(graphics, stringbuffer.toString(), 197, 209, Graphics.TOP | Graphics.RIGHT);
        }

        stringbuffer.setLength(0);
        clearScreen = false;
    }

    /**
     * Draw the get-up aim game: reticle, target, and the count (get-up animation in state 5).
     */
    public final void drawGetUpGame(Graphics graphics) {
        drawHud(graphics);
        drawBackground(graphics);
        drawBoxers(graphics);
        drawFloor(graphics);
        // Reticle
        sprites.drawSprite(graphics, 143, 0, aimX >> 16, aimY >> 16, false, false);
        sprites.drawSprite(graphics, 144, 0, centerX >> 16, centerY >> 16, false, false);
        if (currentState == 5) {
            getUpAnim.draw(graphics, centerX >> 16, centerY >> 16);
            return;
        }
        drawCount(graphics);
    }

    /**
     * Draw the count (sprite 141): number n in second n + 1, off the last 60 ms of each second.
     */
    public final void drawCount(Graphics graphics) {
        if (stateTimeMs > 1000L && stateTimeMs % 1000L < 940L) {
            sprites.drawSprite(graphics, 141, (int) ((stateTimeMs - 1000L) / 1000L), centerX >> 16,
                    centerY >> 16, false, false);
        }
    }

    /**
     * Move the aim; it is pulled back against the steering and jitters.
     */
    private void moveAim(long deltaTime) {
        int step = mul(3000, (int) deltaTime << 16);
        int moveX = mul(step, steerX);
        int moveY = mul(step, steerY);
        aimX += moveX;
        aimY += moveY;
        int distX = centerX - aimX;
        int distY = centerY - aimY;
        int distance = mul(distX, distX) + mul(distY, distY);
        int pull = div(maxDistance - distance, maxDistance);
        int force = mul(downedBoxer.getAimPull(), pull);
        int pullX = mul(force, -moveX);
        int pullY = mul(force, -moveY);
        aimX += pullX;
        aimY += pullY;
        aimX += BoxingCanvas.randomRange(0, 2) - 1 << 16;
        aimY += BoxingCanvas.randomRange(0, 2) - 1 << 16;

        if (aimX < aimLeft) {
            aimX = aimLeft;
        } else if (aimX > aimRight) {
            aimX = aimRight;
        }
        if (aimY < aimTop) {
            aimY = aimTop;
        } else if (aimY > aimBottom) {
            aimY = aimBottom;
        }

        distX = centerX - aimX;
        distY = centerY - aimY;
        // Within 5 px of the centre: the player gets up (state 5)
        if (mul(distX, distX) + mul(distY, distY) < 1638400) {
            aimX = centerX;
            aimY = centerY;
            playerBoxer.wonGetUpGame = true;
            changeState(5);
        }
    }

    /**
     * Draw the trophy pages: 12 the player's boxer, 19 the cup, 20 the champion's wreath.
     */
    public final void drawTrophyPage(Graphics graphics) {
        int width = canvas.getWidth();
        int midX = width >> 1;
        int height = canvas.getHeight();
        graphics.setColor(5570560);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        switch (currentState) {
            case 12:
            {
                canvas.drawText(graphics, 127, canvas.titleFont, midX, 17, Graphics.TOP | Graphics.HCENTER);
                canvas.titleFont.drawString(graphics, canvas.careerName, midX, 31, Graphics.TOP | Graphics.HCENTER);
                int sw = sprites.spriteWidth(22, 0);
                sprites.drawSprite(graphics, 22, 0, (width - sw) / 2, 54, false, false);
                drawFrame(graphics, (width - sw) / 2 - 1, 53, 99, 149);
                return;
            }
            case 19:
            {
                int barHeight = sprites.spriteHeight(134, 0);
                // Cup
                sprites.drawSprite(graphics, 161, 0, midX, height - barHeight >> 1, false, false);
                int sw = sprites.spriteWidth(161, 0);
                int cupHeight = sprites.spriteHeight(161, 0);
                drawFrame(graphics, (width - sw) / 2 - 6, (height - cupHeight - 2 * barHeight) / 2, 140, 100);
                canvas.drawText(graphics, 128, canvas.titleFont, midX, 71, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            case 20:
            {
                if (stateTimeMs > 750L) {
                    canvas.drawText(graphics, 129, canvas.titleFont, midX, 8, Graphics.TOP | Graphics.HCENTER);
                }
                if (stateTimeMs > 1500L) {
                    int textId = 130;
                    if (canvas.careerDivision == 1) {
                        textId = 131;
                    } else if (canvas.careerDivision == 2) {
                        textId = 132;
                    }
                    canvas.drawTextBlock(graphics, textId, canvas.titleFont, canvas.getWidth() - 4, 12, midX, 22, Graphics.TOP | Graphics.HCENTER);
                }
                int sw = sprites.spriteWidth(22, 0);
                sprites.drawSprite(graphics, 22, 0, (width - sw) / 2, 47, false, false);
                wreath.draw(graphics, (width - sw) / 2, 47);
                drawFrame(graphics, (width - sw) / 2 - 1, 47, 99, 149);
                if (stateTimeMs > 3000L && canvas.careerDivision == 2) {
                    canvas.drawText(graphics, 133, canvas.titleFont, midX, 215, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draw simple frame for menu entries.
     */
    public final void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(15765006);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(16763674);
        g.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Advance the fight.
     */
    public final void step(long deltaTime) {
        if (playerBoxer != null && rivalBoxer != null) {

            flag.update((int) deltaTime);
            flash.update((int) deltaTime);
            if (!flash.visible) {
                resetShake();
            }
            updateShake(deltaTime);
            if (currentState == 2) {
                rivalBoxer.updateAi(deltaTime);
            }
            if (currentState == 21) {
                if (tutorialStep >= 16) {
                    rivalBoxer.updateAi(deltaTime);
                } else {
                    rivalBoxer.idle(deltaTime);
                }
            }

            playerBoxer.update(deltaTime);
            rivalBoxer.update(deltaTime);

            if (currentState == 17) {
                return;
            }
            // Slide the round sign in when 7 s are left, out 4 s after it was restarted
            if (roundClock - deltaTime <= 7000L && 7000L <= roundClock + (deltaTime << 1)) {
                roundSignSpeed = -4325;
            }
            if (roundSignShownAt - 4000L - deltaTime <= roundClock
                    && roundClock <= roundSignShownAt - 4000L + (deltaTime << 1)) {
                roundSignSpeed = 4325;
            }
            if (roundSignSpeed != 0) {
                roundSignY += (int) (roundSignSpeed * deltaTime);
                if (roundSignY > roundSignBottomY) {
                    roundSignY = roundSignBottomY;
                    roundSignSpeed = 0;
                } else if (roundSignY < roundSignTopY) {
                    roundSignY = roundSignTopY;
                    roundSignSpeed = 0;
                }
            }

            roundSign.update((int) deltaTime);

            stateTimeMs += deltaTime;

            if (playerBoxer != null && playerBoxer.isKnockedDown()) {
                downedBoxer = playerBoxer;
            } else if (rivalBoxer != null && rivalBoxer.isKnockedDown()) {
                downedBoxer = rivalBoxer;
            }
            switch (currentState) {
                case 1:
                    updateStart(deltaTime);
                    break;
                case 2:
                    updateFighting(deltaTime);
                    break;
                case 3:
                    updateKnockdown(deltaTime);
                    break;
                case 4:
                    if (currentState != 4) {
                        break;
                    }
                    updateCount(deltaTime);
                    break;
                case 5:
                    updateGetUp(deltaTime);
                    break;
                case 6:
                    updateRoundEnd(deltaTime);
                    break;
                case 15:
                    updateRoundIntro(deltaTime);
                    break;
                case 18:
                    updateLeaving(deltaTime);
                    break;
                case 20:
                    updateTrophy(deltaTime);
                    break;
                case 21:
                    updateTutorial(deltaTime);
                    break;
                case 22:
                    updateTutorialIntro(deltaTime);
                    break;
                case 24:
                    if (stateTimeMs > 1500L) {
                        changeState(6);
                    }
                    break;
                default:
                    break;
            }
            prepareCameraTarget();
            updateCamera(deltaTime);
        }
    }

    /** Round intro: after 0.7 s and the fade-in, the round starts. */
    private void updateRoundIntro(long deltaTime) {
        if (stateTimeMs > 700L && canvas.isCurtainOpen()) {
            changeState(2);
        }
    }

    /** Show the first tutorial step and wait. */
    private void updateTutorialIntro(long deltaTime) {
        topMessageId = tutorialMessageIds[tutorialStep];
        canvas.wrapTextId(tutorialMessageIds[tutorialStep], canvas.font, canvas.getWidth() - 8);
        if (stateTimeMs > 700L && canvas.isCurtainOpen()) {
            changeState(21);
        }
    }

    /** A round in progress: clock, knockdowns, stoppages. */
    private void updateFighting(long deltaTime) {
        if (updateRoundClock(deltaTime)) {
            return;
        }
        if (downedBoxer != null) {
            changeState(3);
            return;
        }
        if (playerBoxer != null && playerBoxer.isStopped) {
            stoppedBoxer = playerBoxer;
            winner = rivalBoxer;
            changeState(10);
            return;
        }
        if (rivalBoxer != null && rivalBoxer.isStopped) {
            stoppedBoxer = rivalBoxer;
            winner = playerBoxer;
            changeState(10);
        }
    }

    /** Tutorial in progress: next step when done, wrong-move texts 100/101. */
    private void updateTutorial(long deltaTime) {
        if (rivalBoxer.tutorialStepDone) {
            rivalBoxer.tutorialStepDone = false;
            redraw = false;
            tutorialStep++;
            messageStage = 3;
        }
        if (rivalBoxer.wrongMoveTime > 500) {
            if (messageStage == 1 || redraw) {
                topMessageId = 100;
                canvas.wrapTextId(100, canvas.font, canvas.getWidth() - 8);
                redraw = true;
                messageStage = 2;
            }
        } else if (rivalBoxer.wrongMoveTime > 0) {
            if (messageStage == 2 || redraw) {
                topMessageId = 101;
                canvas.wrapTextId(101, canvas.font, canvas.getWidth() - 8);
                redraw = true;
                messageStage = 0;
            }
        } else {
            topMessageId = tutorialMessageIds[tutorialStep];
            canvas.wrapTextId(tutorialMessageIds[tutorialStep], canvas.font, canvas.getWidth() - 8);
            redraw = true;
            messageStage = 1;
        }
    }

    /** A boxer goes down: the count starts once he lies on the floor. */
    private void updateKnockdown(long deltaTime) {
        if (updateRoundClock(deltaTime)) {
            return;
        }
        if (downedBoxer.isLyingDown()) {
            changeState(4);
        }
    }

    /** The count: the computer's boxer may get up; out after 11 s (a count of 10) is a knockout; a downed player steers the aim. */
    private void updateCount(long deltaTime) {
        if (updateRoundClock(deltaTime)) {
            return;
        }
        if (downedBoxer == rivalBoxer && !downedBoxer.isKnockedDown()) {
            downedBoxer = null;
            changeState(2);
            return;
        }
        if (stateTimeMs > 11000L) {
            if (downedBoxer.isKnockedDown()) {
                winner = downedBoxer.rival;
                if (winner == playerBoxer) {
                    switch (canvas.playMode) {
                        case 1:
                            canvas.knockoutWins++;
                            break;
                        default:
                            break;
                    }
                    roundsWon++;
                }
                changeState(10);
            }
        } else if (playerBoxer != null && playerBoxer.isKnockedDown()) {
            moveAim(deltaTime);
        }
    }

    /** The player got up: 0.7 s of the get-up animation, then fight on. */
    private void updateGetUp(long deltaTime) {
        if (updateRoundClock(deltaTime)) {
            return;
        }
        if (stateTimeMs >= 700L) {
            downedBoxer = null;
            changeState(2);
            return;
        }
        getUpAnim.update((int) deltaTime);
    }

    /** Round over: the next round's intro, or the result after the last round. */
    private void updateRoundEnd(long deltaTime) {
        if (stateTimeMs > 750L && !canvas.isCurtainClosing()) {
            canvas.closeCurtain();
            return;
        }
        if (stateTimeMs > 2250L && canvas.isCurtainClosing()) {
            if (currentRound == totalRounds - 1) {
                changeState(10);
                return;
            }
            if (currentState == 6) {
                currentRound++;
                changeState(15);
            }
        }
    }

    /** Trophy screen. */
    private void updateTrophy(long deltaTime) {
        wreath.update((int) deltaTime);
        if (canvas.leftSoftKeyCode == -1 && canvas.rightSoftKeyCode == -1 && stateTimeMs > 3500L) {
            canvas.setSoftKeys(-1, 2);
        }
    }

    /** Leaving the fight. */
    private void updateLeaving(long deltaTime) {
        canvas.repaint();
        if (stateTimeMs > 200L) {
            changeState(14);
        }
    }

    /**
     * Handle key press.
     */
    public final void handleKeys(int heldKeys, int softKeys) {
        if (softKeys == 64) {
            canvas.resetPressedKeys();
            canvas.openMenu();
            return;
        }
        switch (currentState) {
            case 2:
                onFightKey(heldKeys, softKeys);
                return;
            case 4:
                onAimKey(heldKeys, softKeys);
                return;
            case 10:
            case 12:
            case 19:
            case 20:
                onResultKey(heldKeys, softKeys);
                return;
            case 11:
                onStatsKey(heldKeys, softKeys);
                return;
            case 15:
                onRoundIntroKey(heldKeys, softKeys);
                return;
            case 21:
                onFightKey(heldKeys, softKeys);
                return;
            case 23:
                onRetryKey(heldKeys, softKeys);
                break;
            default:
                break;
        }
    }

    /**
     * Keys before the round starts.
     */
    private void onRoundIntroKey(int heldKeys, int softKeys) {
        if (softKeys == 64) {
            canvas.resetPressedKeys();
            canvas.openMenu();
        }
    }

    /**
     * Pass the keys to the player's boxer.
     */
    private void onFightKey(int heldKeys, int softKeys) {
        if (softKeys == 64) {
            canvas.resetPressedKeys();
            canvas.openMenu();
            return;
        }
        playerBoxer.onKey(heldKeys, softKeys);
    }

    /**
     * Retry or leave after the results.
     */
    private void onRetryKey(int heldKeys, int softKeys) {
        if (softKeys == 16) {
            canvas.resetPressedKeys();
            resetFight();
            return;
        }
        if (softKeys == 32) {
            canvas.resetPressedKeys();
            exitScreen = 7;
            changeState(18);
        }
    }

    /**
     * Steer the aim.
     */
    private void onAimKey(int heldKeys, int softKeys) {
        if ((heldKeys & 0x8010) != 0) {
            steerX = -65536;
        } else if ((heldKeys & 0x10040) != 0) {
            steerX = 65536;
        } else {
            steerX = 0;
        }
        if ((heldKeys & 0x2004) != 0) {
            steerY = -65536;
            return;
        }
        if ((heldKeys & 0x4100) != 0) {
            steerY = 65536;
            return;
        }
        steerY = 0;
    }

    /**
     * Check whether the rank allows the trophy screens for the career division.
     */
    private boolean isDivisionWon() {
        if (canvas.careerDivision == 0 && canvas.careerRank <= 15 || canvas.careerDivision == 1 && canvas.careerRank <= 1
                || canvas.careerDivision == 2 && canvas.careerRank <= 1) {
            return true;
        }
        return false;
    }

    /**
     * Keys on the fight result (10) and the trophy pages (12, 19, 20).
     */
    private void onResultKey(int heldKeys, int softKeys) {
        if ((heldKeys & 0x1020) != 0 || softKeys == 2) {
            if (currentState == 10 && canvas.isCareer() && winner == playerBoxer && isDivisionWon()) {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                changeState(12);
                return;
            }
            if (currentState == 12) {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                changeState(19);
                return;
            }
            if (currentState == 19) {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                changeState(20);
                return;
            }
            if (currentState == 20) {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                if (stateTimeMs > 3500L) {
                    canvas.advanceDivision();
                    exitScreen = 44;
                    sprites.unloadSprite(161);
                    canvas.setSoftKeys(-1, -1);
                    exitParam = 0;
                    changeState(18);
                }
            } else {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                changeState(11);
            }
        }
    }

    /**
     * Keys on the statistics page (11).
     */
    private void onStatsKey(int heldKeys, int softKeys) {
        if ((heldKeys & 0x1020) != 0 || softKeys == 2) {
            canvas.clearHeldKeys(4128);
            canvas.resetPressedKeys();
            exitParam = 0;
            if (canvas.isCareer()) {
                if (winner == playerBoxer) {
                    exitScreen = 44;
                } else {
                    exitScreen = 13;
                }
                changeState(18);
                return;
            }
            changeState(23);
        }
    }

    /**
     * Switch to a new state.
     */
    public final void changeState(int newState) {
        System.gc();
        if (newState != 2 && newState != 21) {
            playerBoxer.frozen = true;
            rivalBoxer.frozen = true;
        } else {
            playerBoxer.frozen = false;
            rivalBoxer.frozen = false;
        }
        pendingState = newState;
        changingState = true;
        switch (newState) {
            case 1:
                startFight();
                break;
            case 2:
                startFighting();
                break;
            case 3:
                startKnockdown();
                break;
            case 4:
                startCount();
                break;
            case 5:
                startGetUp();
                break;
            case 6:
                endRound();
                break;
            case 10:
                endFight();
                break;
            case 11:
                openStatsPage();
                break;
            case 12:
                loadBoxerPicture();
                break;
            case 14:
                storeResults();
                return;
            case 15:
                startRoundIntro(newState);
                break;
            case 17:
                leaveFightScreen();
                break;
            case 18:
                startLeaving();
                break;
            case 19:
                showCupScreen();
                break;
            case 20:
                showChampionScreen();
                break;
            case 21:
                startTutorial();
                break;
            case 22:
                startTutorialIntro();
                break;
            case 23:
                openRetryQuestion();
                break;
            case 24:
                resetShake();
                playerBoxer.onBell();
                rivalBoxer.onBell();
                break;
            default:
                break;
        }
        stateTimeMs = 0L;
        currentState = newState;
        changingState = false;
        System.gc();
    }

    /**
     * Leave the fight screen.
     */
    private void leaveFightScreen() {
        if (exitScreen != -1) {
            canvas.changeScreen(exitParam, exitScreen);
            exitScreen = -1;
            return;
        }
        canvas.switchScreen(exitParam);
    }

    /**
     * Prepare the tutorial intro.
     */
    private synchronized void startTutorialIntro() {
        if (canvas.suspended) {
            onPause();
            return;
        }
        tutorialStep = 0;
        resetStartPositions();
        syncCamera();
        canvas.closeCurtainNow();
        canvas.openCurtain();
        playerBoxer.startRound();
        rivalBoxer.startRound();
    }

    /**
     * Show the retry menu.
     */
    private void openRetryQuestion() {
        canvas.wrapTextId(30, canvas.font, 80);
        canvas.setSoftKeys(32, 16);
        redraw = true;
    }

    /**
     * Prepare the next round's intro.
     */
    private synchronized void startRoundIntro(int state) {
        if (canvas.suspended) {
            onPause();
            return;
        }
        if (!canvas.isTutorial()) {
            roundSignSpeed = -4325;
        }
        resetStartPositions();
        syncCamera();
        canvas.openCurtain();
        playerBoxer.startRound();
        rivalBoxer.startRound();
    }

    /**
     * Fighting; coming from the round intro, the clock starts at 3:00 with the bell.
     */
    private synchronized void startFighting() {
        if (currentState == 15) {
            roundClock = 180000L;
            BoxingCanvas.playSound(0);
            restartRoundSign();
        }
        redraw = true;
    }

    /**
     * Tutorial started.
     */
    private synchronized void startTutorial() {
        redraw = true;
    }

    /**
     * Prepare the fight's start.
     */
    private void startFight() {
        playerBoxer.resetForFight();
        rivalBoxer.resetForFight();
        canvas.closeCurtainNow();
        canvas.openCurtain();
        roundSignY = roundSignBottomY;
        if (!canvas.isTutorial()) {
            roundSignSpeed = -4325;
        }
    }

    /** Wait at the fight's start. */
    private void updateStart(long deltaTime) {
        if (stateTimeMs > 600L) {
            changeState(15);
        }
    }

    /**
     * Knockdown: the standing boxer is put 120 px from the downed one.
     */
    private void startKnockdown() {
        if (downedBoxer != null) {
            if (downedBoxer == playerBoxer) {
                rivalBoxer.setPosition(playerBoxer.position + 7864320);
                return;
            }
            playerBoxer.setPosition(rivalBoxer.position - 7864320);
        }
    }

    /**
     * The count starts; a downed player's aim starts in a random corner.
     */
    private void startCount() {
        canvas.setSoftKeys(64, -1);
        if (downedBoxer != null && downedBoxer == playerBoxer) {
            if (BoxingCanvas.randomRange(0, 1) == 1) {
                aimX = aimLeft;
            } else {
                aimX = aimRight;
            }
            if (BoxingCanvas.randomRange(0, 1) == 1) {
                aimY = aimTop;
            } else {
                aimY = aimBottom;
            }
            steerX = 0;
            steerY = 0;
        }
    }

    /**
     * The player beat the count: start the get-up animation.
     */
    private void startGetUp() {
        getUpAnim.setAnimation(142, true, false);
    }

    /**
     * End the round and score it (lower round score wins; a tie goes to the player).
     */
    private void endRound() {
        BoxingCanvas.playSound(0);
        restartRoundSign();
        resetShake();
        playerBoxer.onBell();
        rivalBoxer.onBell();
        if (playerBoxer.roundScore <= rivalBoxer.roundScore) {
            roundsWon++;
        }
        if (currentRound < totalRounds - 1) {
            playerBoxer.setPosition(ringLeft);
            rivalBoxer.setPosition(ringRight);
        }
    }

    /**
     * Decide the winner and update the player's progress.
     */
    private synchronized void endFight() {
        canvas.openCurtain();
        redraw = true;
        canvas.setSoftKeys(-1, 2);
        if (winner == null) {
            if (roundsWon >= (totalRounds + 1) >> 1) {
                winner = playerBoxer;
                canvas.decisionWins++;
            } else {
                winner = rivalBoxer;
            }
            downedBoxer = null;
        }
        if (canvas.isCareer()) {
            if (winner == playerBoxer) {
                canvas.careerWins++;
                canvas.lastFightWon = true;
                if (canvas.careerRank > canvas.opponentNumber) {
                    canvas.careerRank = canvas.opponentNumber;
                }
                canvas.careerEarnings += canvas.fightPrice;
                canvas.addMoney(canvas.fightPrice);
                canvas.opponentChosen = false;
                canvas.careerNew = false;
                canvas.unlockFlag(canvas.opponentNumber - 1);
            } else {
                canvas.opponentChosen = false;
                canvas.lastFightWon = false;
                if (canvas.careerDivision == 0 || canvas.careerDivision == 1) {
                    canvas.careerRank++;
                }
                if (canvas.careerDivision == 2) {
                    canvas.careerRank = 11;
                }
                canvas.careerLosses++;
            }
        }
        winner.playAnimation(23);
        winner.rival.playAnimation(24);
    }

    /**
     * Prepare the statistics page.
     */
    private void openStatsPage() {
        clearScreen = true;
        roundSignSpeed = 0;
        roundSignY = roundSignBottomY;
        canvas.setSoftKeys(64, 2);
    }

    /**
     * Load the player's boxer picture for the trophy pages.
     */
    private void loadBoxerPicture() {
        canvas.reloadCanvasSprites();
        System.gc();
        sprites.makeSecondCopy = false;
        int[] layout = { 1030, 4, 2, 1, 0, 1031, 4, 6, 0, 0, 1032, 0, 0, 0, 0 };
        sprites.layout = layout;
        sprites.loadSprite(canvas.resourceFile, 22);
        sprites.start();
        sprites.reset();
    }

    /**
     * Load the cup sprite.
     */
    private void showCupScreen() {
        sprites.loadSprite(canvas.resourceFile, 161);
    }

    /** Champion page: load the wreath */
    private void showChampionScreen() {
        sprites.unloadSprite(161);
        sprites.loadSprite(canvas.resourceFile, 135);
        wreath = sprites.createAnimation();
        wreath.setAnimation(135, true, true);
        canvas.setSoftKeys(-1, -1);
    }

    /**
     * Leaving the fight.
     */
    private void startLeaving() {
        canvas.setSoftKeys(-1, -1);
    }

    /**
     * Store results and pick the screen after the fight.
     */
    private void storeResults() {
        canvas.setSoftKeys(-1, -1);
        exitParam = 0;
        if (canvas.isCareer() && canvas.careerStarted) {
            int[][] records = new int[6][2];
            playerBoxer.fillPunchRecords(records);
            canvas.addCareerRecords(records);
        } else if (canvas.isCareer()) {
            exitScreen = 16;
        } else {
            exitScreen = 7;
        }
        canvas.saveCareer();
        changeState(17);
    }

    /**
     * Put both boxers on their starting marks.
     */
    private void resetStartPositions() {
        playerBoxer.position = playerStart;
        rivalBoxer.position = rivalStart;
    }

    /**
     * Format milliseconds as m:ss.
     */
    private String formatTime(long time) {
        if (time <= 0L) {
            return "0:00";
        }
        long minutes = 0L;
        long seconds;
        if ((seconds = time / 1000L) >= 60L) {
            minutes = seconds / 60L;
            seconds %= 60L;
        }
        StringBuffer buffer = new StringBuffer().append(minutes).append(":");
        if (seconds < 10L) {
            buffer.append(0);
        }
        buffer.append(seconds);
        return buffer.toString();
    }

    /** Draw the arena background and the ring strip. */
    private void drawBackground(Graphics graphics) {
        sprites.drawSprite(graphics, backgroundSpriteIds[canvas.arenaIndex], 0, shakeOffset, backgroundTop, false, false);
        drawRingStrip(graphics);
    }

    /** Draw the scrolled ring strip. */
    private void drawRingStrip(Graphics graphics) {
        sprites.drawSprite(graphics, 127, 0, -scrollX + shakeOffset, ringStripTop, false, false);
    }

    /** Draw the tiled ring floor with parallax. */
    private void drawFloor(Graphics graphics) {
        int offset = mul(cameraX, 327680) + 32768 >> 16;
        int tileWidth = sprites.spriteWidth(126, 0);
        int tileHeight = sprites.spriteHeight(126, 0);
        for (int x = -(offset % tileWidth); x < canvas.getWidth(); x += tileWidth) {
            sprites.drawSprite(graphics, 126, 0, x + shakeOffset, floorY, false, false);
        }
        graphics.setColor(0);
        graphics.fillRect(0, floorY + tileHeight, canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Pick the camera target between both boxers.
     */
    private void prepareCameraTarget() {
        if (playerBoxer != null && rivalBoxer != null) {
            if (playerBoxer.distanceTo(rivalBoxer) <= canvas.getWidth() - 31) {
                cameraTarget = playerBoxer.position + rivalBoxer.position >> 1;
            } else if (cameraSide == 1) {
                cameraTarget = rivalBoxer.getX() - (canvas.getWidth() >> 1) + 15 << 16;
            } else {
                cameraTarget = playerBoxer.getX() + (canvas.getWidth() >> 1) - 15 << 16;
            }
            if (cameraTarget < cameraMin) {
                cameraTarget = cameraMin;
                return;
            }
            if (cameraTarget >= cameraMax) {
                cameraTarget = cameraMax - 1;
            }
        }
    }

    /**
     * Spring the camera towards its target in steps of at most 20 ms.
     */
    private void updateCamera(long deltaTime) {
        if (deltaTime > 200L) {
            deltaTime = 200L;
        }

        int distance = cameraTarget - cameraX;
        int remaining;
        for (remaining = (int) deltaTime << 16; remaining > 1310720; remaining -= 1310720) {
            cameraSpeed += mul(mul(426, 1310720), distance);
            cameraSpeed -= mul(16384, cameraSpeed);
        }
        if (remaining > 0) {
            cameraSpeed += mul(mul(426, remaining), distance);
            cameraSpeed -= mul(16384, cameraSpeed);
        }

        cameraX += cameraSpeed;

        if (cameraX >= cameraMax) {
            cameraX = cameraMax - 1;
            if (cameraSpeed > 0) {
                cameraSpeed = 0;
            }
        } else if (cameraX < cameraMin) {
            cameraX = cameraMin;
            if (cameraSpeed < 0) {
                cameraSpeed = 0;
            }
        }

        scrollX = (cameraX + 32768 >> 16) - (canvas.getWidth() >> 1);
    }

    /**
     * Screen x of a boxer.
     */
    private int toScreenX(Car boxer) {
        return boxer.getX() - scrollX;
    }

    /**
     * Put the camera straight onto its target.
     */
    private void syncCamera() {
        prepareCameraTarget();
        cameraX = cameraTarget;
    }

    /**
     * Draw the boxers' names.
     */
    private void drawNames(Graphics graphics) {
        int rightX = canvas.getWidth() - 2;
        if (playerBoxer != null) {
            canvas.font.drawString(graphics, playerBoxer.name, 2, 12, Graphics.TOP | Graphics.LEFT);
        }
        if (rivalBoxer != null) {
            canvas.font.drawString(graphics, rivalBoxer.name, rightX, 12, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draw the player's health bar.
     */
    private void drawPlayerHealth(Graphics graphics) {
        int distance = playerBoxer.getHealth();
        int peak = playerBoxer.getPeakHealth();
        if (distance < 0) {
            distance = 0;
        }
        int scaled = (distance << 11) * playerHealthScale >> 11;
        scaled += 1024;
        int barWidth = scaled >> 11;
        graphics.setColor(2772479);
        graphics.fillRect(0, 7, barWidth, 4);
        if (barWidth < 100) {
            int peakWidth = (peak << 11) * playerHealthScale >> 22;
            graphics.setColor(1452165);
            graphics.fillRect(barWidth, 7, peakWidth - barWidth, 4);
            if (peakWidth < 100) {
                graphics.setColor(0);
                graphics.fillRect(peakWidth, 7, 100 - peakWidth, 4);
            }
        }
        sprites.drawSprite(graphics, 93, 0, 40, 0, false, false);
    }

    /**
     * Draw the player's stamina bar, blinking while exhausted.
     */
    private void drawPlayerStamina(Graphics graphics) {
        int speed = playerBoxer.getStamina();
        int peak = playerBoxer.getPeakStamina();
        if (speed < 0) {
            speed = 0;
        }
        int scaled = (speed << 11) * playerStaminaScale >> 11;
        scaled += 1024;
        int barWidth = scaled >> 11;
        if (playerBoxer.isExhausted() && (System.currentTimeMillis() & 0xffL) > 128L) {
            graphics.setColor(16777130);
        } else {
            graphics.setColor(16305701);
        }
        graphics.fillRect(0, 23, barWidth, 4);
        if (barWidth < 100) {
            int peakWidth = (peak << 11) * playerStaminaScale >> 22;
            graphics.setColor(8810012);
            graphics.fillRect(barWidth, 23, peakWidth - barWidth, 4);
            if (peakWidth < 100) {
                graphics.setColor(0);
                graphics.fillRect(peakWidth, 23, 100 - peakWidth, 4);
            }
        }
        sprites.drawSprite(graphics, 94, 0, 40, 0, false, false);
    }

    /**
     * Draw the rival's health bar.
     */
    private void drawRivalHealth(Graphics graphics) {
        int distance = rivalBoxer.getHealth();
        int peak = rivalBoxer.getPeakHealth();
        if (distance < 0) {
            distance = 0;
        }
        int scaled = (distance << 11) * rivalHealthScale >> 11;
        scaled += 1024;
        int barWidth = scaled >> 11;
        graphics.setColor(16651264);
        graphics.fillRect(320 - barWidth, 7, barWidth, 4);
        if (barWidth < 100) {
            int peakWidth = (peak << 11) * rivalHealthScale >> 22;
            graphics.setColor(9246477);
            graphics.fillRect(320 - peakWidth, 7, peakWidth - barWidth, 4);
            if (peakWidth < 100) {
                graphics.setColor(0);
                graphics.fillRect(220, 7, 100 - peakWidth, 4);
            }
        }
        sprites.drawSprite(graphics, 95, 0, 40, 0, false, false);
    }

    /**
     * Draw the rival's stamina bar, blinking while exhausted.
     */
    private void drawRivalStamina(Graphics graphics) {
        int speed = rivalBoxer.getStamina();
        int peak = rivalBoxer.getPeakStamina();
        if (speed < 0) {
            speed = 0;
        }
        int scaled = (speed << 11) * rivalStaminaScale >> 11;
        scaled += 1024;
        int barWidth = scaled >> 11;
        if (rivalBoxer.isExhausted() && (System.currentTimeMillis() & 0xffL) > 128L) {
            graphics.setColor(16777130);
        } else {
            graphics.setColor(16305701);
        }
        graphics.fillRect(320 - barWidth, 23, barWidth, 4);
        if (barWidth < 100) {
            int peakWidth = (peak << 11) * rivalStaminaScale >> 22;
            graphics.setColor(8810012);
            graphics.fillRect(320 - peakWidth, 23, peakWidth - barWidth, 4);
            if (peakWidth < 100) {
                graphics.setColor(0);
                graphics.fillRect(220, 23, 100 - peakWidth, 4);
            }
        }
        sprites.drawSprite(graphics, 96, 0, 40, 0, false, false);
    }

    /**
     * Draw the round clock.
     */
    private void drawRoundClock(Graphics graphics) {
        graphics.setClip(146, 19, 15, 5);
        sprites.drawSpriteClipped(graphics, 97, 0, 0, 0, false, false, true);
        canvas.smallFont.drawString(graphics, formatTime(roundClock), 146, 19, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw the round number.
     */
    private void drawRoundNumber(Graphics graphics) {
        StringBuffer buffer = new StringBuffer().append(currentRound + 1);
        canvas.font.drawString(graphics, buffer.toString(), 170, 16, Graphics.TOP | Graphics.HCENTER);
        buffer.setLength(0);
    }

    /**
     * Colour layout of the player's or the rival boxer.
     */
    public final int[] boxerLayout(boolean player) {
        int[][] layouts = { BOXER_LAYOUT_0, BOXER_LAYOUT_1, BOXER_LAYOUT_2, BOXER_LAYOUT_3, BOXER_LAYOUT_4, BOXER_LAYOUT_5,
                BOXER_LAYOUT_6, BOXER_LAYOUT_7, BOXER_LAYOUT_8, BOXER_LAYOUT_9, BOXER_LAYOUT_10, BOXER_LAYOUT_11,
                BOXER_LAYOUT_12, BOXER_LAYOUT_13, BOXER_LAYOUT_14, BOXER_LAYOUT_15, BOXER_LAYOUT_16, BOXER_LAYOUT_17,
                BOXER_LAYOUT_18, BOXER_LAYOUT_19 };
        int[] layout;
        if (canvas.isTutorial()) {
            if (player) {
                layout = TUTORIAL_PLAYER_LAYOUT;
            } else {
                layout = TUTORIAL_PARTNER_LAYOUT;
            }
        } else if (player && canvas.isCareer()) {
            layout = CAREER_PLAYER_LAYOUT;
        } else if (player) {
            layout = layouts[canvas.playerChoice];
        } else {
            layout = layouts[canvas.opponentChoice];
        }
        return layout;
    }

    /**
     * Palette of the player's or the rival boxer.
     */
    public final int boxerPalette(boolean player) {
        int[] palettes = { canvas.boxer0Palette, canvas.boxer1Palette, canvas.boxer2Palette, canvas.boxer3Palette, canvas.boxer4Palette,
                canvas.boxer5Palette, canvas.boxer6Palette, canvas.boxer7Palette, canvas.boxer8Palette, canvas.boxer9Palette,
                sprites.getPalette(1018), sprites.getPalette(1019), sprites.getPalette(1020),
                sprites.getPalette(1021), sprites.getPalette(1022), sprites.getPalette(1018),
                sprites.getPalette(1019), sprites.getPalette(1020), sprites.getPalette(1021),
                sprites.getPalette(1022) };
        if (canvas.isTutorial()) {
            return canvas.tutorialPalette;
        }
        if (player) {
            if (canvas.isCareer()) {
                return canvas.careerPalette;
            }
            return palettes[canvas.playerChoice];
        }
        return palettes[canvas.opponentChoice];
    }

    /** Redraw request flag */
    public final void requestRedraw() {
        redraw = true;
    }

    /**
     * Run the round clock (it stops while a boxer shows the hit flash); at 0:00 the round ends.
     */
    private boolean updateRoundClock(long deltaTime) {
        if (!playerBoxer.justHit && !rivalBoxer.justHit) {
            roundClock -= deltaTime;
        }
        if (roundClock < 0L && currentState == 2) {
            if (!playerBoxer.isBusy() && !rivalBoxer.isBusy()) {
                changeState(6);
            } else {
                changeState(24);
            }
            downedBoxer = null;
            roundClock = 0L;
            return true;
        }
        return false;
    }

    /**
     * Draw the hit flash on a boxer.
     */
    private void drawHitFlash(Graphics graphics, Car car) {
        int x = toScreenX(car) + car.getFlashOffsetX();
        int y = boxerY + car.getFlashOffsetY();
        flash.draw(graphics, x, y);
    }

    /**
     * Start shaking the screen.
     */
    public final void startShake(int amplitude, int interval, int decay) {
        shaking = true;
        shakeAmplitude = amplitude;
        shakeInterval = interval;
        shakeDecay = decay;
        flash.setAnimation(123, true, false);
    }

    /**
     * Check whether the flash has ended.
     */
    public final boolean isFlashDone() {
        if (!flash.visible) {
            return true;
        }
        return false;
    }

    /**
     * Advance the shake effect.
     */
    public final void updateShake(long deltaTime) {
        if (shaking) {
            shakeOffset = shakeAmplitude * shakeSign;
            shakeSign = 0 - shakeSign;
            shakeElapsed = (int) (shakeElapsed + deltaTime);
            if (shakeElapsed >= shakeInterval && shakeAmplitude > 0) {
                shakeAmplitude -= shakeDecay;
                shakeElapsed = 0;
            }
        }
    }

    /**
     * Reset shake effect.
     */
    private void resetShake() {
        shaking = false;
        shakeOffset = 0;
        shakeAmplitude = 0;
        shakeSign = -1;
        shakeElapsed = 0;
        shakeDecay = 0;
        shakeInterval = 0;
    }

    /**
     * Restart the round sign.
     */
    private void restartRoundSign() {
        roundSign.setAnimation(128, true, false);
        roundSignShownAt = roundClock;
    }

    /**
     * Draw the fight result: the player's name, won/lost (122/123) and how (124 on points, 125 knockout, 126 stopped).
     */
    private void drawFightResult(Graphics graphics) {
        Font font = canvas.font;
        int top = canvas.getHeight() >> 2;
        int lineHeight = font.height + 8;
        String name = playerBoxer.name;
        String result;
        String reason;
        if (stoppedBoxer == playerBoxer) {
            result = canvas.textLine(123);
            reason = canvas.textLine(126);
        } else {
            if (winner == playerBoxer) {
                result = canvas.textLine(122);
            } else {
                result = canvas.textLine(123);
            }
            if (downedBoxer == null) {
                reason = canvas.textLine(124);
            } else {
                reason = canvas.textLine(125);
            }
        }
        int max = Math.max(font.stringWidth(name), Math.max(font.stringWidth(result), font.stringWidth(reason)));
        max += 32;
        if (max > canvas.getWidth()) {
            max = canvas.getWidth();
        }
        drawFramedBox(graphics, canvas.getWidth() - max >> 1, top, max, lineHeight * 3 + 8);
        font.drawString(graphics, name, canvas.getWidth() >> 1, top + 8, Graphics.HCENTER);
        font.drawString(graphics, result, canvas.getWidth() >> 1, top + 8 + lineHeight, Graphics.HCENTER);
        font.drawString(graphics, reason, canvas.getWidth() >> 1, top + 8 + lineHeight + lineHeight, Graphics.HCENTER);
    }
}
