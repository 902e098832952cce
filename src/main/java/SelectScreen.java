import javax.microedition.lcdui.Graphics;

public final class SelectScreen extends GameLoop {
    /** Number of laps in a race. */
    private static byte totalLaps;
    /**
     * Car layouts, picked by trackLayout().
     */
    public static final int[] CAR_LAYOUT_6 = { 1065, 4, 0, 1, 0, 1066, 4, 0, 1, 0, 1067, 4, 0, 1,
     0, 1068, 4, 0, 1, 0, 1083, 4, 0, 0, 0, 1084, 4, 0, 0, 0, 1011, 4, 3, 2, 0,
     1012, 4, 3, 2, 0, 1013, 4, 3, 2, 0, 1014, 4, 3, 2, 0, 1015, 4, 3, 2, 0,
     1090, 4, 3, 2, 0, 1091, 4, 3, 2, 0, 1092, 4, 3, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_0 = { 1065, 4, 1, 1, 0, 1066, 4, 1, 1, 0, 1067, 4, 1, 1,
     0, 1068, 4, 1, 1, 0, 1083, 4, 5, 0, 0, 1084, 4, 5, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_4 = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 2, 0, 0, 1084, 4, 2, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_8 = { 1065, 4, 5, 1, 0, 1066, 4, 5, 1, 0, 1067, 4, 5, 1,
     0, 1068, 4, 5, 1, 0, 1083, 4, 0, 0, 0, 1084, 4, 0, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_9 = { 1065, 4, 4, 1, 0, 1066, 4, 4, 1, 0, 1067, 4, 4, 1,
     0, 1068, 4, 4, 1, 0, 1083, 4, 4, 0, 0, 1084, 4, 4, 0, 0, 1011, 4, 8, 2, 0,
     1012, 4, 8, 2, 0, 1013, 4, 8, 2, 0, 1014, 4, 8, 2, 0, 1015, 4, 8, 2, 0,
     1090, 4, 8, 2, 0, 1091, 4, 8, 2, 0, 1092, 4, 8, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_1 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 0, 0, 0, 1084, 4, 0, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_2 = { 1065, 4, 0, 1, 0, 1066, 4, 0, 1, 0, 1067, 4, 0, 1,
     0, 1068, 4, 0, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 2, 2, 0,
     1012, 4, 2, 2, 0, 1013, 4, 2, 2, 0, 1014, 4, 2, 2, 0, 1015, 4, 2, 2, 0,
     1090, 4, 2, 2, 0, 1091, 4, 2, 2, 0, 1092, 4, 2, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_5 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_7 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 4, 0, 0, 1084, 4, 4, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_3 = { 1065, 4, 5, 1, 0, 1066, 4, 5, 1, 0, 1067, 4, 5, 1,
     0, 1068, 4, 5, 1, 0, 1083, 4, 5, 0, 0, 1084, 4, 5, 0, 0, 1011, 4, 9, 2, 0,
     1012, 4, 9, 2, 0, 1013, 4, 9, 2, 0, 1014, 4, 9, 2, 0, 1015, 4, 9, 2, 0,
     1090, 4, 9, 2, 0, 1091, 4, 9, 2, 0, 1092, 4, 9, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_10 = { 1065, 4, 4, 1, 0, 1066, 4, 4, 1, 0, 1067, 4, 4, 1,
     0, 1068, 4, 4, 1, 0, 1083, 4, 3, 0, 0, 1084, 4, 3, 0, 0, 1011, 4, 6, 2, 0,
     1012, 4, 6, 2, 0, 1013, 4, 6, 2, 0, 1014, 4, 6, 2, 0, 1015, 4, 6, 2, 0,
     1090, 4, 6, 2, 0, 1091, 4, 6, 2, 0, 1092, 4, 6, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_11 = { 1065, 4, 5, 1, 0, 1066, 4, 5, 1, 0, 1067, 4, 5, 1,
     0, 1068, 4, 5, 1, 0, 1083, 4, 4, 0, 0, 1084, 4, 4, 0, 0, 1011, 4, 6, 2, 0,
     1012, 4, 6, 2, 0, 1013, 4, 6, 2, 0, 1014, 4, 6, 2, 0, 1015, 4, 6, 2, 0,
     1090, 4, 6, 2, 0, 1091, 4, 6, 2, 0, 1092, 4, 6, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_12 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 5, 0, 0, 1084, 4, 5, 0, 0, 1011, 4, 1, 2, 0,
     1012, 4, 1, 2, 0, 1013, 4, 1, 2, 0, 1014, 4, 1, 2, 0, 1015, 4, 1, 2, 0,
     1090, 4, 1, 2, 0, 1091, 4, 1, 2, 0, 1092, 4, 1, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_13 = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 0, 0, 0, 1084, 4, 0, 0, 0, 1011, 4, 8, 2, 0,
     1012, 4, 8, 2, 0, 1013, 4, 8, 2, 0, 1014, 4, 8, 2, 0, 1015, 4, 8, 2, 0,
     1090, 4, 8, 2, 0, 1091, 4, 8, 2, 0, 1092, 4, 8, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_14 = { 1065, 4, 4, 1, 0, 1066, 4, 4, 1, 0, 1067, 4, 4, 1,
     0, 1068, 4, 4, 1, 0, 1083, 4, 4, 0, 0, 1084, 4, 4, 0, 0, 1011, 4, 11, 2, 0,
     1012, 4, 11, 2, 0, 1013, 4, 11, 2, 0, 1014, 4, 11, 2, 0, 1015, 4, 11, 2, 0,
     1090, 4, 11, 2, 0, 1091, 4, 11, 2, 0, 1092, 4, 11, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_15 = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 3, 0, 0, 1084, 4, 3, 0, 0, 1011, 4, 6, 2, 0,
     1012, 4, 6, 2, 0, 1013, 4, 6, 2, 0, 1014, 4, 6, 2, 0, 1015, 4, 6, 2, 0,
     1090, 4, 6, 2, 0, 1091, 4, 6, 2, 0, 1092, 4, 6, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_16 = { 1065, 4, 3, 1, 0, 1066, 4, 3, 1, 0, 1067, 4, 3, 1,
     0, 1068, 4, 3, 1, 0, 1083, 4, 2, 0, 0, 1084, 4, 2, 0, 0, 1011, 4, 6, 2, 0,
     1012, 4, 6, 2, 0, 1013, 4, 6, 2, 0, 1014, 4, 6, 2, 0, 1015, 4, 6, 2, 0,
     1090, 4, 6, 2, 0, 1091, 4, 6, 2, 0, 1092, 4, 6, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_17 = { 1065, 4, 4, 1, 0, 1066, 4, 4, 1, 0, 1067, 4, 4, 1,
     0, 1068, 4, 4, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 1, 2, 0,
     1012, 4, 1, 2, 0, 1013, 4, 1, 2, 0, 1014, 4, 1, 2, 0, 1015, 4, 1, 2, 0,
     1090, 4, 1, 2, 0, 1091, 4, 1, 2, 0, 1092, 4, 1, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_18 = { 1065, 4, 1, 1, 0, 1066, 4, 1, 1, 0, 1067, 4, 1, 1,
     0, 1068, 4, 1, 1, 0, 1083, 4, 5, 0, 0, 1084, 4, 5, 0, 0, 1011, 4, 8, 2, 0,
     1012, 4, 8, 2, 0, 1013, 4, 8, 2, 0, 1014, 4, 8, 2, 0, 1015, 4, 8, 2, 0,
     1090, 4, 8, 2, 0, 1091, 4, 8, 2, 0, 1092, 4, 8, 2, 0, 1069, 0, 0, 0, 0, };
    public static final int[] CAR_LAYOUT_19 = { 1065, 4, 5, 1, 0, 1066, 4, 5, 1, 0, 1067, 4, 5, 1,
     0, 1068, 4, 5, 1, 0, 1083, 4, 3, 0, 0, 1084, 4, 3, 0, 0, 1011, 4, 11, 2, 0,
     1012, 4, 11, 2, 0, 1013, 4, 11, 2, 0, 1014, 4, 11, 2, 0, 1015, 4, 11, 2, 0,
     1090, 4, 11, 2, 0, 1091, 4, 11, 2, 0, 1092, 4, 11, 2, 0, 1069, 0, 0, 0, 0, };
    /**
     * Player car layout in goal mode.
     */
    public static final int[] CAREER_PLAYER_LAYOUT = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 5, 2, 0,
     1012, 4, 5, 2, 0, 1013, 4, 5, 2, 0, 1014, 4, 5, 2, 0, 1015, 4, 5, 2, 0,
     1090, 4, 5, 2, 0, 1091, 4, 5, 2, 0, 1092, 4, 5, 2, 0, 1070, 0, 0, 0, 0, };
    /**
     * Player car layout in time trial.
     */
    public static final int[] TIME_TRIAL_PLAYER_LAYOUT = { 1065, 4, 2, 1, 0, 1066, 4, 2, 1, 0, 1067, 4, 2, 1,
     0, 1068, 4, 2, 1, 0, 1083, 4, 6, 0, 0, 1084, 4, 6, 0, 0, 1011, 4, 5, 2, 0,
     1012, 4, 5, 2, 0, 1013, 4, 5, 2, 0, 1014, 4, 5, 2, 0, 1015, 4, 5, 2, 0,
     1090, 4, 5, 2, 0, 1091, 4, 5, 2, 0, 1092, 4, 5, 2, 0, 1053, 0, 0, 0, 0, };
    /**
     * Rival car layout in time trial.
     */
    public static final int[] TIME_TRIAL_RIVAL_LAYOUT = { 1065, 4, 0, 1, 0, 1066, 4, 0, 1, 0, 1067, 4, 0, 1,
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
     * Text ids for the time trial messages, indexed by lapIndex.
     */
    public final short[] lapMessageIds = { 98, 81, 83, 82, 84, 88, 90, 89, 91, 85, 86, 92, 93,
     94, 95, 96, 97 };

    /**
     * Text ids of the stat rows in the result dialog.
     */
    private final short[] carAnimIds = { 60, 61, 62, 63, 64, 65 };

    /**
     * Background sprites, indexed by app.trackIndex.
     */
    private final short[] backgroundSpriteIds = { 3, 4, 5, 6, 7 };

    /** Current lap counter */
    private byte currentLap;
    /** Race timer */
    private long raceTimer;
    /** Laps won by player */
    private byte lapsWon;
    /** State being entered */
    private int pendingState;
    /** Set while a state change is running */
    private boolean changingState;
    /** Time trial message index */
    public int lapIndex;
    /** Which time trial message is shown */
    private int messageStage;
    /** Sprite set */
    private SpriteBank sprites;
    /** Player car. */
    private Car carController;
    /** Rival car. */
    private Car carController_ai;
    /** Car that crossed the line first. */
    private Car finishedCar;
    /** Winner of the lap. */
    private Car winnerCar;
    /** Car that started too early. */
    private Car faultCar;
    /**
     * Countdown sprite.
     */
    private Animation countdown;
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
    /** Parameter for the screen after the race. */
    private int exitParam;
    /** Screen after the race, -1 if none. */
    private int exitScreen;

    // Camera state
    /** Current camera position */
    private int cameraX;
    /** Current camera target */
    private int cameraTarget;
    /** Camera speed */
    private int cameraSpeed;
    /**
     * Current scroll position of tracks.
     */
    public int scrollX;
    /** Minimum camera position */
    private int cameraMin;
    /** Maximum camera position */
    private int cameraMax;
    private int side = 0;
    /** Track start position */
    private int trackStart;
    /** Track end position */
    private int trackEnd;
    /** Start position of the player car */
    private int playerStart;
    /** Start position of the rival car */
    private int rivalStart;
    /** Top of the lane sprite */
    private int laneTop;
    /** Top of the track */
    private int groundY;
    /** Top of the background */
    private int backgroundTop;
    /** Vertical position of the cars */
    private int carY;
    /** Traffic light position */
    private int lightY;
    /** Traffic light speed */
    private int lightSpeed;
    /** Traffic light highest position */
    private int lightMinY;
    /** Traffic light lowest position */
    private int lightMaxY;
    /** Race timer when the traffic light was restarted */
    private long lightTimerMark;
    /**
     * Traffic light sprite.
     */
    private Animation trafficLight;
    /**
     * Aim area bounds.
     */
    private int cameraLeft;
    private int cameraRight;
    private int cameraTop;
    private int cameraBottom;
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
    private int playerDistanceScale;
    private int rivalDistanceScale;
    private int playerSpeedScale;
    private int rivalSpeedScale;
    /** Frames drawn */
    private long frameCount;
    /** Palette for the player car. */
    private int playerPalette;
    /** Palette for the rival car. */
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
    private static final int mul(int i1, int i2) {
        return (int) ((long) i1 * i2 >> 16);
    }

    /**
     * Divide using 16.16 fixed point
     */
    private static final int div(int i1, int i2) {
        return (int) (((long) i1 << 16) / i2);
    }

    /** Draw the hatched top and bottom rulers */
    public final void drawRulers(Graphics graphics) {
        int l = canvas.getWidth();
        int j2 = canvas.getHeight() - 27 - sprites.spriteHeight(132, 0);
        int i1 = 0;
        int i2 = -27;
        graphics.setColor(0);
        graphics.fillRect(0, 0, l, 27);
        graphics.fillRect(0, j2, l, 27);
        graphics.setColor(-15133690);

        for (; i1 <= l; i1 += 20, i2 += 20) {
            graphics.drawLine(i1 - 1, 27, i2 - 1, 0);
            graphics.drawLine(i2 - 1, 27, i1 - 1, 0);
            graphics.drawLine(i1 + 1, 27, i2 + 1, 0);
            graphics.drawLine(i2 + 1, 27, i1 + 1, 0);
            graphics.drawLine(i1 - 1, j2 + 27 - 1, i2 - 1, j2 - 1);
            graphics.drawLine(i2 - 1, j2 + 27 - 1, i1 - 1, j2 - 1);
            graphics.drawLine(i1 + 1, j2 + 27 - 1, i2 + 1, j2 - 1);
            graphics.drawLine(i2 + 1, j2 + 27 - 1, i1 + 1, j2 - 1);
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
        if (canvas.titleImages == null) {
            canvas.getWidth();
        } else {
            canvas.titleImages.stringWidth(canvas.textLine(26));
        }
        System.gc();
    }

    /**
     * Check if the player car is in the aiming duel.
     */
    public final boolean isRaceFinished() {
        if (index != 5 && index != 4 || finishedCar != carController) {
            return false;
        }
        return true;
    }

    /**
     * Load a sprite with the given car layout.
     */
    private void loadLayoutSprite(boolean flipPalette, int[] animTable, int imgIndex) {
        // Set correct loading options
        sprites.mirrored = flipPalette;
        sprites.animOps = animTable;

        sprites.loadSprite(canvas.resourceFile, imgIndex);

        // Done
        sprites.mirrored = false;
        sprites.start();
        sprites.reset();
        // Increment progress
        phase += 2;
        System.gc();
    }

    /** Load race resources */
    public final synchronized void update() {
        System.gc();
        try {
            totalLaps = canvas.getCornerFrame();
            phase = 1;
            if (canvas.suspended) {
                return;
            }
            playerPalette = startLightSprite(true);
            rivalPalette = startLightSprite(false);
            sprites.mirrored = false;
            phase = 5;
            if (canvas.suspended) {
                return;
            }
            sprites.setPalette(canvas.boxerSpriteId, playerPalette, canvas.shadowSpriteId);
            phase = 10;
            if (canvas.suspended) {
                return;
            }
            countdown = sprites.createAnimation();
            countdown.setAnimation(142, true, false);
            trafficLight = sprites.createAnimation();
            trafficLight.setAnimation(128, true, false);
            trafficLight.visible = false;
            int height = canvas.getHeight();
            lightY = height << 16;
            lightSpeed = 0;
            lightMinY = height - 33 - 27 << 16;
            lightMaxY = height << 16;
            lightTimerMark = 0L;
            sprites.loadSprite(canvas.resourceFile, backgroundSpriteIds[canvas.arenaIndex]);
            phase = 15;

            // Load sprites for both cars with their layouts
            int[] ai = trackLayout(true);
            int[] ai1 = trackLayout(false);
            loadLayoutSprite(false, ai, 13);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 13);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 14);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 14);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 15);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 15);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 129);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 129);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 146);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 146);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 130);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 130);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 16);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 16);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 147);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 147);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 83);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 83);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 145);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 145);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 84);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 84);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 81);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 81);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 82);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 82);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 17);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(true, ai1, 17);
            if (canvas.suspended) {
                return;
            }
            loadLayoutSprite(false, ai, 0);
            if (canvas.suspended) {
                return;
            }
            // Rival palette for the rival copy
            sprites.mirrored = true;
            sprites.setPalette(canvas.boxerSpriteId, rivalPalette, canvas.shadowSpriteId);
            loadLayoutSprite(true, ai1, 0);
            if (canvas.suspended) {
                return;
            }
            sprites.loadSprite(canvas.resourceFile, 158);
            sprites.loadSprite(canvas.resourceFile, 157);
            sprites.loadSprite(canvas.resourceFile, 159);
            if (canvas.suspended) {
                return;
            }
            sprites.mirrored = false;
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
            phase = 74;
            sprites.loadSprite(canvas.resourceFile, 126);
            phase = 76;
            sprites.loadSprite(canvas.resourceFile, 127);
            phase = 78;
            if (canvas.suspended) {
                return;
            }
            sprites.loadSprite(canvas.resourceFile, 108);
            phase = 80;
            sprites.loadSprite(canvas.resourceFile, 132);
            phase = 82;
            sprites.loadSprite(canvas.resourceFile, 133);
            phase = 84;
            sprites.loadSprite(canvas.resourceFile, 131);
            phase = 86;
            if (canvas.suspended) {
                return;
            }
            sprites.loadSprite(canvas.resourceFile, 120);
            phase = 88;
            sprites.loadSprite(canvas.resourceFile, 122);
            phase = 90;
            sprites.loadSprite(canvas.resourceFile, 93);
            sprites.loadSprite(canvas.resourceFile, 94);
            sprites.loadSprite(canvas.resourceFile, 95);
            phase = 92;
            sprites.loadSprite(canvas.resourceFile, 96);
            sprites.loadSprite(canvas.resourceFile, 128);
            sprites.loadSprite(canvas.resourceFile, 123);
            sprites.loadSprite(canvas.resourceFile, 77);
            if (canvas.suspended) {
                return;
            }
            // Precalculate track parameters
            trackStart = (sprites.spriteWidth(127, 0) - 248) / 2 << 16;
            trackEnd = trackStart + (248 << 16);
            cameraMin = canvas.getWidth() / 2 << 16;
            cameraMax = (sprites.spriteWidth(127, 0) << 16) - cameraMin;
            int trackLen = trackEnd - trackStart;
            int j2 = div(trackLen, 20 << 16);
            playerStart = trackStart + mul(j2, 5 << 16);
            rivalStart = trackStart + mul(j2, 15 << 16);

            carController = new Car(trackStart, trackEnd, canvas);
            phase = 94;
            carController_ai = new Car(trackStart, trackEnd, canvas);
            carController.rival = carController_ai;
            carController_ai.rival = carController;
            phase = 96;
            if (canvas.suspended) {
                return;
            }
            carController.owner = this;
            carController.position = playerStart;
            carController.setDirection(1);
            carController.isPlayer = true;
            carController_ai.owner = this;
            carController_ai.position = rivalStart;
            carController_ai.setDirection(-1);
            carController_ai.isPlayer = false;
            backgroundTop = sprites.spriteHeight(97, 0) + 0;
            laneTop = backgroundTop + sprites.spriteHeight(backgroundSpriteIds[canvas.arenaIndex], 0);
            laneTop += 27;
            groundY = canvas.getHeight() - sprites.spriteHeight(126, 0)
                    - sprites.spriteHeight(132, 0);
            groundY -= 141;
            carY = groundY + 1;
            if (canvas.suspended) {
                return;
            }
            // Aim area for the duel
            int k1 = sprites.spriteWidth(143, 0) >> 1;
            cameraLeft = k1 << 16;
            cameraRight = canvas.getWidth() - k1 - 1 << 16;
            cameraTop = backgroundTop + k1 + 27 << 16;
            cameraBottom = groundY - k1 - 1 << 16;
            centerX = cameraLeft + (cameraRight - cameraLeft >> 1);
            centerY = cameraTop + (cameraBottom - cameraTop >> 1);
            maxDistance = mul(centerX - cameraLeft, centerX - cameraLeft);
            maxDistance += mul(centerY - cameraTop, centerY - cameraTop);
            if (canvas.suspended) {
                return;
            }
            carController.run();
            if (canvas.suspended) {
                return;
            }
            carController_ai.run();
            phase = 97;
            canvas.setSoftKeys(64, -1);
            if (canvas.suspended) {
                return;
            }
            // Scales for the distance and speed bars
            playerDistanceScale = 419430400 / (carController.getTrackLength() << 11);
            rivalDistanceScale = 419430400 / (carController_ai.getTrackLength() << 11);
            playerSpeedScale = 419430400 / (carController.getMaxSpeed() << 11);
            rivalSpeedScale = 419430400 / (carController_ai.getMaxSpeed() << 11);

            flag = sprites.createAnimation();
            flag.setAnimation(108, true, true);
            flash = sprites.createAnimation();
            phase = 100;
            resetRace();
            if (canvas.isCareerMode()) {
                onInput(22);
            } else {
                onInput(1);
            }
            resetShake();
            // Done loading
            running = true;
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
     * Restart game.
     */
    private void resetRace() {
        raceTimer = 0L;
        currentLap = 0;
        lapsWon = 0;
        cameraX = cameraMax + cameraMin >> 1;
        carController.position = playerStart;
        carController.initCar();
        carController.loadCar();
        carController.finishInit();
        carController_ai.position = rivalStart;
        carController_ai.initCar();
        carController_ai.loadCar();
        carController_ai.finishInit();
        canvas.setSoftKeys(64, -1);
        clearScreen = true;
        redraw = true;
        frameCount = 0L;
        faultCar = null;
        finishedCar = null;
        winnerCar = null;
        resetShake();
        onInput(1);
    }

    /**
     * Finish an interrupted state change and open the menu unless the state
     * forbids it.
     */
    public final synchronized void resume() {
        if (index != 10 && index != 11 && index != 12 && index != 19
                && index != 20 && index != 14 && index != 17 && index != 18
                && changingState) {
            index = pendingState;
            lastTimeMs = 0L;
        }
        if (running) {
            boolean canExit = true;
            for (int i = 0; canExit && i < noMenuStates.length; i++) {
                if (index == noMenuStates[i]) {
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
    public final synchronized void init() {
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
        trafficLight = null;
        countdown = null;
        carController_ai = null;
        carController = null;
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

        if (index != 5 && index != 4 || finishedCar != carController) {
            switch (index) {
                case 11:
                    // Race stats
                    drawResults(graphics);
                    break;
                case 12:
                case 19:
                case 20:
                    renderMenu(graphics);
                    break;
                case 18:
                    break;
                default:
                    redraw = true;
                    if (canvas.isCareerMode()) {
                        drawMessageBar(graphics);
                    }
                    drawBackground(graphics);
                    drawRulers(graphics);
                    // Inactive area is underneath bottom ruler
                    graphics.clipRect(0, 0, canvas.getWidth(), canvas.getHeight() - 27 - sprites.spriteHeight(132, 0));
                    drawTurf(graphics);
                    drawTrack(graphics);
                    if (canvas.isCareerMode()) {
                        drawMessageBar(graphics);
                    } else {
                        drawHud(graphics);
                    }
                    drawTrackAssignments(graphics);
                    if (canvas.isDrainingStamina() || canvas.isStaminaFull() || canvas.isStaminaRecovering()) {
                        canvas.drawStaminaOverlay(graphics);
                    }
                    switch (index) {
                        case 4:
                        case 5:
                            if (finishedCar != carController) {
                                renderDuel(graphics);
                            }
                            break;
                        case 6:
                            drawMessageBox(graphics, 121);
                            break;
                        case 10:
                            drawRoundResult(graphics);
                            break;
                        case 15:
                            if (lastTimeMs > 350L) {
                                drawMessageBox(graphics, 120);
                            }
                            break;
                        case 23:
                            drawMenuLayer(graphics);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            frameCount += 1L;
            return;
        }
        renderAlliance(graphics);
        frameCount += 1L;
    }

    /**
     * Draw two cars.
     */
    private void drawTurf(Graphics graphics) {
        if (carController != null && carController_ai != null) {
            graphics.setColor(0);
            graphics.fillRect(0, laneTop + sprites.spriteHeight(127, 0), canvas.getWidth(), canvas.getHeight());
            if (carController.isAhead()) {
                renderSmog(graphics);
                drawSmog2(graphics);
                drawSmog(graphics);
                drawPlayerCar(graphics);
            } else if (carController_ai.isAhead()) {
                drawSmog2(graphics);
                renderSmog(graphics);
                drawPlayerCar(graphics);
                drawSmog(graphics);
            } else if (carController.isBehind()) {
                if (carController_ai.isLeading()) {
                    drawPlayerCar(graphics);
                    drawSmog(graphics);
                } else {
                    drawSmog(graphics);
                    drawPlayerCar(graphics);
                }
            } else if (carController.isLeading()) {
                if (carController.lane != 4) {
                    drawPlayerCar(graphics);
                    drawSmog(graphics);
                } else {
                    drawSmog(graphics);
                    drawPlayerCar(graphics);
                }
            } else {
                drawPlayerCar(graphics);
                drawSmog(graphics);
            }
            if (carController.highlighted) {
                showSelection(graphics, carController);
                return;
            }
            if (carController_ai.highlighted) {
                showSelection(graphics, carController_ai);
            }
        }
    }

    /**
     * Draw 2nd car.
     */
    private void drawSmog(Graphics graphics) {
        sprites.setPalette(canvas.boxerSpriteId, rivalPalette, canvas.shadowSpriteId);
        int j1 = toScreenX(carController_ai);
        carController_ai.draw(graphics, j1, carY);
        if (carController_ai.showFlag) {
            flag.draw(graphics, j1, carY);
        }
    }

    /**
     * Draw 1st car.
     */
    private void drawPlayerCar(Graphics graphics) {
        sprites.setPalette(canvas.boxerSpriteId, playerPalette, canvas.shadowSpriteId);
        int j1 = toScreenX(carController);
        carController.draw(graphics, j1, carY);
        if (carController.showFlag) {
            flag.draw(graphics, j1, carY);
        }
    }

    /**
     * Draw 2nd car's glow.
     */
    private void drawSmog2(Graphics graphics) {
        int i1 = toScreenX(carController_ai);
        carController_ai.drawGlow(graphics, i1, carY);
    }

    /**
     * Draw 1st car's glow.
     */
    private void renderSmog(Graphics graphics) {
        int j1 = toScreenX(carController);
        carController.drawGlow(graphics, j1, carY);
    }

    /**
     * Draw the traffic light while it is on screen.
     */
    private void drawTrackAssignments(Graphics graphics) {
        if (lightY < lightMaxY) {
            trafficLight.draw(graphics, canvas.getWidth() >> 1, lightY >> 16);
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
        int clipH = 2 * sprites.spriteHeight(97, 0) - 3;
        graphics.setClip(0, 0, clipWidth, clipH);
        graphics.setColor(10420226);
        graphics.drawRect(0, 0, screenWidth - 1, clipH - 1);
        graphics.setColor(16716800);
        graphics.drawRect(1, 1, screenWidth - 3, clipH - 3);
        graphics.setColor(10420226);
        graphics.drawRect(2, 2, screenWidth - 5, clipH - 5);
        Font f2 = canvas.font;
        if (!canvas.transitioning) {
            if (redraw) {
                graphics.setColor(0);
                graphics.fillRect(3, 3, screenWidth - 6, clipH - 6);
                canvas.drawTextBlock(graphics, topMessageId, canvas.font, canvas.getWidth() - 8, 10, 4, 4, 20);
                redraw = false;
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(3, 3, screenWidth - 6, clipH - 6);
            canvas.drawSprite(graphics, 114, f2, screenWidth >> 1, clipH >> 1, 3);
        }
        graphics.setClip(clipX, clipH, clipWidth, clipHeight);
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
            drawWindowNames(graphics);
            drawWindowContent(graphics);
            drawPlayerSpeed(graphics);
            drawWindow(graphics);
            drawRivalSpeed(graphics);
            drawLapNumber(graphics);
        } else {
            // Refresh one bar per frame
            switch ((int) (frameCount & 0xffffL) & 3) {
                case 0:
                    drawWindowContent(graphics);
                    break;
                case 1:
                    drawWindow(graphics);
                    break;
                case 2:
                    drawPlayerSpeed(graphics);
                    break;
                case 3:
                    drawRivalSpeed(graphics);
                    break;
                default:
                    break;
            }
        }
        screenW(graphics);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Render menu layer.
     */
    private void drawMenuLayer(Graphics graphics) {
        canvas.drawMenu(graphics, '\u0001', 96, -1, (int[]) null, 0, 30);
    }

    /**
     * Draw framed box around a centered area.
     */
    private void drawCenteredBox(Graphics graphics, int i1, int j1) {
        int boxWidth = i1 + 22;
        int boxHeight = j1 + 22;
        drawFramedBox(graphics, canvas.getWidth() - boxWidth >> 1, canvas.getHeight() - boxHeight >> 1,
                boxWidth, boxHeight);
    }

    /**
     * Draw block with frame at position.
     */
    private void drawFramedBox(Graphics g, int i1, int j1, int width, int height) {
        g.setColor(10420226);
        g.drawRect(i1, j1, width - 1, height - 1);
        g.setColor(16716800);
        g.drawRect(i1 + 1, j1 + 1, width - 3, height - 3);
        g.setColor(10420226);
        g.drawRect(i1 + 2, j1 + 2, width - 5, height - 5);
        g.setColor(0);
        g.fillRect(i1 + 3, j1 + 3, width - 6, height - 6);
    }

    /** Show message box */
    private void drawMessageBox(Graphics graphics, int i1) {
        Font f2 = canvas.font;
        drawCenteredBox(graphics, canvas.textLine(i1).length() * (f2.charWidth('x') + f2.spacing) - 1, f2.height);
        canvas.drawSprite(graphics, i1, f2, canvas.getWidth() >> 1, canvas.getHeight() >> 1, 3);
    }

    /** Result dialog */
    private void drawResults(Graphics graphics) {
        Font f2 = canvas.font;
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawStatsPanel(graphics, 2, 46);
        sprites.drawSprite(graphics, 77, 0, 0, 0, false, false);
        canvas.drawSprite(graphics, 111, canvas.titleImages, 131, 27, 17);
        canvas.drawSprite(graphics, 45, f2, 126, 55, 17);
        canvas.drawSprite(graphics, 46, f2, 159, 55, 17);
        canvas.drawSprite(graphics, 47, f2, 197, 55, 24);
        StringBuffer stringbuffer = new StringBuffer();

        // Stats of the player car
        for (int l1 = 0; l1 < 6; l1++) {
            int j1 = 72 + l1 * 14;
            canvas.drawSprite(graphics, carAnimIds[l1], f2, 14, j1, 20);
            stringbuffer.setLength(0);
            stringbuffer.append(carController.getStat(l1, 0));
            f2.drawString(graphics, stringbuffer.toString(), 126, j1, 17);
            stringbuffer.setLength(0);
            stringbuffer.append(carController.getStat(l1, 1));
            f2.drawString(graphics, stringbuffer.toString(), 159, j1, 17);
            stringbuffer.setLength(0);
            stringbuffer.append(carController.getStat(l1, 4));
            stringbuffer.append(canvas.textLine(48));
            f2.drawString(graphics, stringbuffer.toString(), 197, j1, 24);
        }

        graphics.setColor(8169128);
        graphics.fillRect(9, 156, 192, 2);
        graphics.fillRect(9, 203, 192, 2);
        canvas.drawSprite(graphics, 52, f2, 14, 162, 20);
        stringbuffer.setLength(0);
        stringbuffer.append(carController_ai.totalDistance);
        f2.drawString(graphics, stringbuffer.toString(), 197, 162, 24);
        canvas.drawSprite(graphics, 53, f2, 14, 176, 20);
        stringbuffer.setLength(0);
        stringbuffer.append(lapsWon);
        f2.drawString(graphics, stringbuffer.toString(), 197, 176, 24);
        canvas.drawSprite(graphics, 54, f2, 14, 190, 20);
        stringbuffer.setLength(0);
        // Laps lost
        stringbuffer.append(currentLap + 1 - lapsWon);
        f2.drawString(graphics, stringbuffer.toString(), 197, 190, 24);
        if (canvas.isSinglePlayer()) {
            stringbuffer.setLength(0);
            stringbuffer.append(canvas.textLine(55)).append(canvas.careerWins);
            canvas.titleImages.drawString(graphics, stringbuffer.toString(), 14, 209, 20);
            stringbuffer.setLength(0);
            stringbuffer.append(canvas.textLine(56)).append(canvas.careerLosses);
            canvas.titleImages.drawString(graphics, stringbuffer.toString(), 197, 209, 24);
        }

        stringbuffer.setLength(0);
        clearScreen = false;
    }

    /**
     * Draw the aiming duel.
     */
    public final void renderAlliance(Graphics graphics) {
        drawHud(graphics);
        drawBackground(graphics);
        drawTurf(graphics);
        drawTrack(graphics);
        // Reticle
        sprites.drawSprite(graphics, 143, 0, aimX >> 16, aimY >> 16, false, false);
        sprites.drawSprite(graphics, 144, 0, centerX >> 16, centerY >> 16, false, false);
        if (index == 5) {
            countdown.draw(graphics, centerX >> 16, centerY >> 16);
            return;
        }
        renderDuel(graphics);
    }

    /**
     * Show blinking duel countdown.
     */
    public final void renderDuel(Graphics graphics) {
        if (lastTimeMs > 1000L && lastTimeMs % 1000L < 940L) {
            sprites.drawSprite(graphics, 141, (int) ((lastTimeMs - 1000L) / 1000L), centerX >> 16,
                    centerY >> 16, false, false);
        }
    }

    /**
     * Move the aim; it is pulled back against the steering and jitters.
     */
    private void moveCamera(long deltaTime) {
        int step = mul(3000, (int) deltaTime << 16);
        int moveX = mul(step, steerX);
        int stepY = mul(3000, (int) deltaTime << 16);
        int moveY = mul(stepY, steerY);
        aimX += moveX;
        aimY += moveY;
        int distX = centerX - aimX;
        int distY = centerY - aimY;
        int distance = mul(distX, distX) + mul(distY, distY);
        int pull = div(maxDistance - distance, maxDistance);
        int drag = finishedCar.getDrag();
        int force = mul(drag, pull);
        int pullX = mul(force, -moveX);
        int pullY = mul(force, -moveY);
        aimX += pullX;
        aimY += pullY;
        aimX += BoxingCanvas.randomRange(0, 2) - 1 << 16;
        aimY += BoxingCanvas.randomRange(0, 2) - 1 << 16;

        if (aimX < cameraLeft) {
            aimX = cameraLeft;
        } else if (aimX > cameraRight) {
            aimX = cameraRight;
        }
        if (aimY < cameraTop) {
            aimY = cameraTop;
        } else if (aimY > cameraBottom) {
            aimY = cameraBottom;
        }

        distX = centerX - aimX;
        distY = centerY - aimY;
        // Hit once the aim is near the center
        if (mul(distX, distX) + mul(distY, distY) < 1638400) {
            aimX = centerX;
            aimY = centerY;
            carController.isCrossed = true;
            onInput(5);
        }
    }

    /**
     * Display menu screens.
     */
    public final void renderMenu(Graphics graphics) {
        int width = canvas.getWidth();
        int cx1 = width >> 1;
        int j2 = canvas.getHeight();
        graphics.setColor(5570560);
        graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        switch (index) {
            case 12:
            {
                canvas.drawSprite(graphics, 127, canvas.titleImages, cx1, 17, 17);
                canvas.titleImages.drawString(graphics, canvas.careerName, cx1, 31, 17);
                int sw = sprites.spriteWidth(22, 0);
                sprites.drawSprite(graphics, 22, 0, (width - sw) / 2, 54, false, false);
                drawFrame(graphics, (width - sw) / 2 - 1, 53, 99, 149);
                return;
            }
            case 19:
            {
                int l8 = sprites.spriteHeight(134, 0);
                // Cup
                sprites.drawSprite(graphics, 161, 0, cx1, j2 - l8 >> 1, false, false);
                int sw = sprites.spriteWidth(161, 0);
                int cupHeight = sprites.spriteHeight(161, 0);
                drawFrame(graphics, (width - sw) / 2 - 6, (j2 - cupHeight - 2 * l8) / 2, 140, 100);
                canvas.drawSprite(graphics, 128, canvas.titleImages, cx1, 71, 17);
                return;
            }
            case 20:
            {
                if (lastTimeMs > 750L) {
                    canvas.drawSprite(graphics, 129, canvas.titleImages, cx1, 8, 17);
                }
                if (lastTimeMs > 1500L) {
                    int i1 = 130;
                    if (canvas.careerDivision == 1) {
                        i1 = 131;
                    } else if (canvas.careerDivision == 2) {
                        i1 = 132;
                    }
                    canvas.drawTextBlock(graphics, i1, canvas.titleImages, canvas.getWidth() - 4, 12, cx1, 22, 17);
                }
                int sw = sprites.spriteWidth(22, 0);
                sprites.drawSprite(graphics, 22, 0, (width - sw) / 2, 47, false, false);
                wreath.draw(graphics, (width - sw) / 2, 47);
                drawFrame(graphics, (width - sw) / 2 - 1, 47, 99, 149);
                if (lastTimeMs > 3000L && canvas.careerDivision == 2) {
                    canvas.drawSprite(graphics, 133, canvas.titleImages, cx1, 215, 17);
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
    public final void drawFrame(Graphics g, int px, int py, int i1, int j1) {
        g.setColor(15765006);
        g.drawRect(px + 1, py + 1, i1 - 3, j1 - 3);
        g.setColor(16763674);
        g.drawRect(px, py, i1 - 1, j1 - 1);
    }

    /**
     * Advance the race.
     */
    public final void step(long deltaTime) {
        if (carController != null && carController_ai != null) {

            flag.update((int) deltaTime);
            flash.update((int) deltaTime);
            if (!flash.visible) {
                resetShake();
            }
            updateShake(deltaTime);
            if (index == 2) {
                carController_ai.updateAi(deltaTime);
            }
            if (index == 21) {
                if (lapIndex >= 16) {
                    carController_ai.updateAi(deltaTime);
                } else {
                    carController_ai.idle(deltaTime);
                }
            }

            carController.update(deltaTime);
            carController_ai.update(deltaTime);

            if (index == 17) {
                return;
            }
            // Move the traffic light in and out
            if (raceTimer - deltaTime <= 7000L && 7000L <= raceTimer + (deltaTime << 1)) {
                lightSpeed = -4325;
            }
            if (lightTimerMark - 4000L - deltaTime <= raceTimer
                    && raceTimer <= lightTimerMark - 4000L + (deltaTime << 1)) {
                lightSpeed = 4325;
            }
            if (lightSpeed != 0) {
                lightY += (int) (lightSpeed * deltaTime);
                if (lightY > lightMaxY) {
                    lightY = lightMaxY;
                    lightSpeed = 0;
                } else if (lightY < lightMinY) {
                    lightY = lightMinY;
                    lightSpeed = 0;
                }
            }

            trafficLight.update((int) deltaTime);

            lastTimeMs += deltaTime;

            if (carController != null && carController.isDone()) {
                finishedCar = carController;
            } else if (carController_ai != null && carController_ai.isDone()) {
                finishedCar = carController_ai;
            }
            switch (index) {
                case 1:
                    updateStart(deltaTime);
                    break;
                case 2:
                    updateRacing(deltaTime);
                    break;
                case 3:
                    updateFinish(deltaTime);
                    break;
                case 4:
                    if (index != 4) {
                        break;
                    }
                    updateDuel(deltaTime);
                    break;
                case 5:
                    updateHit(deltaTime);
                    break;
                case 6:
                    updateLapEnd(deltaTime);
                    break;
                case 15:
                    updateLapIntro(deltaTime);
                    break;
                case 18:
                    updateLeaving(deltaTime);
                    break;
                case 20:
                    updateTrophy(deltaTime);
                    break;
                case 21:
                    updateTimeTrial(deltaTime);
                    break;
                case 22:
                    updateTimeTrialIntro(deltaTime);
                    break;
                case 24:
                    if (lastTimeMs > 1500L) {
                        onInput(6);
                    }
                    break;
                default:
                    break;
            }
            prepareCameraTarget();
            updateCamera(deltaTime);
        }
    }

    /** Wait before the lap starts. */
    private void updateLapIntro(long deltaTime) {
        if (lastTimeMs > 700L && canvas.isStaminaEmpty()) {
            onInput(2);
        }
    }

    /** Show the first time trial message and wait. */
    private void updateTimeTrialIntro(long deltaTime) {
        topMessageId = lapMessageIds[lapIndex];
        canvas.wrapTextId(lapMessageIds[lapIndex], canvas.font, canvas.getWidth() - 8);
        if (lastTimeMs > 700L && canvas.isStaminaEmpty()) {
            onInput(21);
        }
    }

    /** Race in progress. */
    private void updateRacing(long deltaTime) {
        if (updateRaceTimer(deltaTime)) {
            return;
        }
        if (finishedCar != null) {
            onInput(3);
            return;
        }
        if (carController != null && carController.isReady) {
            faultCar = carController;
            winnerCar = carController_ai;
            onInput(10);
            return;
        }
        if (carController_ai != null && carController_ai.isReady) {
            faultCar = carController_ai;
            winnerCar = carController;
            onInput(10);
        }
    }

    /** Time trial in progress. */
    private void updateTimeTrial(long deltaTime) {
        if (carController_ai.lapFlag) {
            carController_ai.lapFlag = false;
            redraw = false;
            lapIndex++;
            messageStage = 3;
        }
        if (carController_ai.penaltyTime > 500) {
            if (messageStage == 1 || redraw) {
                topMessageId = 100;
                canvas.wrapTextId(100, canvas.font, canvas.getWidth() - 8);
                redraw = true;
                messageStage = 2;
            }
        } else if (carController_ai.penaltyTime > 0) {
            if (messageStage == 2 || redraw) {
                topMessageId = 101;
                canvas.wrapTextId(101, canvas.font, canvas.getWidth() - 8);
                redraw = true;
                messageStage = 0;
            }
        } else {
            topMessageId = lapMessageIds[lapIndex];
            canvas.wrapTextId(lapMessageIds[lapIndex], canvas.font, canvas.getWidth() - 8);
            redraw = true;
            messageStage = 1;
        }
    }

    /** A car crossed the line. */
    private void updateFinish(long deltaTime) {
        if (updateRaceTimer(deltaTime)) {
            return;
        }
        if (finishedCar.hasCrossed()) {
            onInput(4);
        }
    }

    /** Aiming duel. */
    private void updateDuel(long deltaTime) {
        if (updateRaceTimer(deltaTime)) {
            return;
        }
        if (finishedCar == carController_ai && !finishedCar.isDone()) {
            finishedCar = null;
            onInput(2);
            return;
        }
        if (lastTimeMs > 11000L) {
            if (finishedCar.isDone()) {
                winnerCar = finishedCar.rival;
                if (winnerCar == carController) {
                    switch (canvas.playMode) {
                        case 1:
                            canvas.knockoutWins++;
                            break;
                        default:
                            break;
                    }
                    lapsWon++;
                }
                onInput(10);
            }
        } else if (carController != null && carController.isDone()) {
            moveCamera(deltaTime);
        }
    }

    /** Duel hit animation. */
    private void updateHit(long deltaTime) {
        if (updateRaceTimer(deltaTime)) {
            return;
        }
        if (lastTimeMs >= 700L) {
            finishedCar = null;
            onInput(2);
            return;
        }
        countdown.update((int) deltaTime);
    }

    /** Lap over. */
    private void updateLapEnd(long deltaTime) {
        if (lastTimeMs > 750L && !canvas.isStaminaRecovering()) {
            canvas.stopDraining();
            return;
        }
        if (lastTimeMs > 2250L && canvas.isStaminaRecovering()) {
            if (currentLap == totalLaps - 1) {
                onInput(10);
                return;
            }
            if (index == 6) {
                currentLap++;
                onInput(15);
            }
        }
    }

    /** Trophy screen. */
    private void updateTrophy(long deltaTime) {
        wreath.update((int) deltaTime);
        if (canvas.leftSoftKeyCode == -1 && canvas.rightSoftKeyCode == -1 && lastTimeMs > 3500L) {
            canvas.setSoftKeys(-1, 2);
        }
    }

    /** Leaving the race. */
    private void updateLeaving(long deltaTime) {
        canvas.repaint();
        if (lastTimeMs > 200L) {
            onInput(14);
        }
    }

    /**
     * Handle key press.
     */
    public final void resize(int eventType, int keyCode) {
        if (keyCode == 64) {
            canvas.resetPressedKeys();
            canvas.openMenu();
            return;
        }
        switch (index) {
            case 2:
                mapCardSlot(eventType, keyCode);
                return;
            case 4:
                onDownKey(eventType, keyCode);
                return;
            case 10:
            case 12:
            case 19:
            case 20:
                onRivalKey(eventType, keyCode);
                return;
            case 11:
                onBackKey(eventType, keyCode);
                return;
            case 15:
                onRightKey(eventType, keyCode);
                return;
            case 21:
                mapCardSlot(eventType, keyCode);
                return;
            case 23:
                onKeyMenu(eventType, keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * Keys before the lap starts.
     */
    private void onRightKey(int i1, int k1) {
        if (k1 == 64) {
            canvas.resetPressedKeys();
            canvas.openMenu();
        }
    }

    /**
     * Pass keys to the player car.
     */
    private void mapCardSlot(int i1, int keyCode) {
        if (keyCode == 64) {
            canvas.resetPressedKeys();
            canvas.openMenu();
            return;
        }
        carController.onKey(i1, keyCode);
    }

    /**
     * Retry or leave after the results.
     */
    private void onKeyMenu(int i1, int key) {
        if (key == 16) {
            canvas.resetPressedKeys();
            resetRace();
            return;
        }
        if (key == 32) {
            canvas.resetPressedKeys();
            exitScreen = 7;
            onInput(18);
        }
    }

    /**
     * Steer the aim.
     */
    private void onDownKey(int i1, int key) {
        if ((i1 & 0x8010) != 0) {
            steerX = -65536;
        } else if ((i1 & 0x10040) != 0) {
            steerX = 65536;
        } else {
            steerX = 0;
        }
        if ((i1 & 0x2004) != 0) {
            steerY = -65536;
            return;
        }
        if ((i1 & 0x4100) != 0) {
            steerY = 65536;
            return;
        }
        steerY = 0;
    }

    /**
     * Check whether the rank allows the trophy screens for the difficulty.
     */
    private boolean isNextUnlocked() {
        if (canvas.careerDivision == 0 && canvas.careerRank <= 15 || canvas.careerDivision == 1 && canvas.careerRank <= 1
                || canvas.careerDivision == 2 && canvas.careerRank <= 1) {
            return true;
        }
        return false;
    }

    /**
     * Keys in the round result and trophy screens.
     */
    private void onRivalKey(int i1, int j1) {
        if ((i1 & 0x1020) != 0 || j1 == 2) {
            if (index == 10 && canvas.isSinglePlayer() && winnerCar == carController && isNextUnlocked()) {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                onInput(12);
                return;
            }
            if (index == 12) {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                onInput(19);
                return;
            }
            if (index == 19) {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                onInput(20);
                return;
            }
            if (index == 20) {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                if (lastTimeMs > 3500L) {
                    canvas.advanceCareerRank();
                    exitScreen = 44;
                    sprites.unloadSprite(161);
                    canvas.setSoftKeys(-1, -1);
                    exitParam = 0;
                    onInput(18);
                }
            } else {
                canvas.clearHeldKeys(4128);
                canvas.resetPressedKeys();
                onInput(11);
            }
        }
    }

    /**
     * Keys in the result dialog.
     */
    private void onBackKey(int i1, int j1) {
        if ((i1 & 0x1020) != 0 || j1 == 2) {
            canvas.clearHeldKeys(4128);
            canvas.resetPressedKeys();
            exitParam = 0;
            if (canvas.isSinglePlayer()) {
                if (winnerCar == carController) {
                    exitScreen = 44;
                } else {
                    exitScreen = 13;
                }
                onInput(18);
                return;
            }
            onInput(23);
        }
    }

    /**
     * Switch to a new state.
     */
    public final void onInput(int newState) {
        System.gc();
        if (newState != 2 && newState != 21) {
            carController.frozen = true;
            carController_ai.frozen = true;
        } else {
            carController.frozen = false;
            carController_ai.frozen = false;
        }
        pendingState = newState;
        changingState = true;
        switch (newState) {
            case 1:
                openTrackMenu();
                break;
            case 2:
                openPause();
                break;
            case 3:
                openRaceResult();
                break;
            case 4:
                btnStartClicked();
                break;
            case 5:
                showFlash();
                break;
            case 6:
                openGameOver();
                break;
            case 10:
                openResultMenu2();
                break;
            case 11:
                returnToTitle();
                break;
            case 12:
                setPauseScreen();
                break;
            case 14:
                enterRace2();
                return;
            case 15:
                setupRace(newState);
                break;
            case 17:
                returnToTitle2();
                break;
            case 18:
                gotoNextScreen();
                break;
            case 19:
                showCupScreen();
                break;
            case 20:
                controlCamera();
                break;
            case 21:
                onRaceFinished();
                break;
            case 22:
                showGameOver();
                break;
            case 23:
                openTitleScreen();
                break;
            case 24:
                resetShake();
                carController.stopEngine();
                carController_ai.stopEngine();
                break;
            default:
                break;
        }
        lastTimeMs = 0L;
        index = newState;
        changingState = false;
        System.gc();
    }

    /**
     * Leave the race screen.
     */
    private void returnToTitle2() {
        if (exitScreen != -1) {
            canvas.changeScreen(exitParam, exitScreen);
            exitScreen = -1;
            return;
        }
        canvas.switchScreen(exitParam);
    }

    /**
     * Prepare the time trial.
     */
    private synchronized void showGameOver() {
        if (canvas.suspended) {
            resume();
            return;
        }
        lapIndex = 0;
        resetStartPositions();
        syncCamera();
        canvas.resetStamina();
        canvas.startDraining();
        carController.prepareStart();
        carController_ai.prepareStart();
    }

    /**
     * Show the retry menu.
     */
    private void openTitleScreen() {
        canvas.wrapTextId(30, canvas.font, 80);
        canvas.setSoftKeys(32, 16);
        redraw = true;
    }

    /**
     * Prepare the next lap.
     */
    private synchronized void setupRace(int countdown) {
        if (canvas.suspended) {
            resume();
            return;
        }
        if (!canvas.isCareerMode()) {
            lightSpeed = -4325;
        }
        resetStartPositions();
        syncCamera();
        canvas.startDraining();
        carController.prepareStart();
        carController_ai.prepareStart();
    }

    /**
     * Start the race timer when coming from the lap intro.
     */
    private synchronized void openPause() {
        if (index == 15) {
            raceTimer = 180000L;
            BoxingCanvas.playSound(0);
            restartLights();
        }
        redraw = true;
    }

    /**
     * Time trial started.
     */
    private synchronized void onRaceFinished() {
        redraw = true;
    }

    /**
     * Prepare the race start.
     */
    private void openTrackMenu() {
        carController.resetForRace();
        carController_ai.resetForRace();
        canvas.resetStamina();
        canvas.startDraining();
        lightY = lightMaxY;
        if (!canvas.isCareerMode()) {
            lightSpeed = -4325;
        }
    }

    /** Wait at the race start. */
    private void updateStart(long deltaTime) {
        if (lastTimeMs > 600L) {
            onInput(15);
        }
    }

    /**
     * Place the losing car behind the one that crossed the line.
     */
    private void openRaceResult() {
        if (finishedCar != null) {
            if (finishedCar == carController) {
                carController_ai.setPosition(carController.position + 7864320);
                return;
            }
            carController.setPosition(carController_ai.position - 7864320);
        }
    }

    /**
     * Start the aiming duel from a random corner.
     */
    private void btnStartClicked() {
        canvas.setSoftKeys(64, -1);
        if (finishedCar != null && finishedCar == carController) {
            if (BoxingCanvas.randomRange(0, 1) == 1) {
                aimX = cameraLeft;
            } else {
                aimX = cameraRight;
            }
            if (BoxingCanvas.randomRange(0, 1) == 1) {
                aimY = cameraTop;
            } else {
                aimY = cameraBottom;
            }
            steerX = 0;
            steerY = 0;
        }
    }

    /**
     * Start the hit animation.
     */
    private void showFlash() {
        countdown.setAnimation(142, true, false);
    }

    /**
     * End the lap and score it.
     */
    private void openGameOver() {
        BoxingCanvas.playSound(0);
        restartLights();
        resetShake();
        carController.stopEngine();
        carController_ai.stopEngine();
        if (carController.lapTime <= carController_ai.lapTime) {
            lapsWon++;
        }
        if (currentLap < totalLaps - 1) {
            carController.setPosition(trackStart);
            carController_ai.setPosition(trackEnd);
        }
    }

    /**
     * Decide the winner and update the player's progress.
     */
    private synchronized void openResultMenu2() {
        canvas.startDraining();
        redraw = true;
        canvas.setSoftKeys(-1, 2);
        if (winnerCar == null) {
            if (lapsWon >= (totalLaps + 1) >> 1) {
                winnerCar = carController;
                canvas.decisionWins++;
            } else {
                winnerCar = carController_ai;
            }
            finishedCar = null;
        }
        if (canvas.isSinglePlayer()) {
            if (winnerCar == carController) {
                canvas.careerWins++;
                canvas.fightFlag = true;
                if (canvas.careerRank > canvas.opponentNumber) {
                    canvas.careerRank = canvas.opponentNumber;
                }
                canvas.careerEarnings += canvas.fightPrice;
                canvas.addMoney(canvas.fightPrice);
                canvas.careerFlag = false;
                canvas.careerNew = false;
                canvas.unlockFlag(canvas.opponentNumber - 1);
            } else {
                canvas.careerFlag = false;
                canvas.fightFlag = false;
                if (canvas.careerDivision == 0 || canvas.careerDivision == 1) {
                    canvas.careerRank++;
                }
                if (canvas.careerDivision == 2) {
                    canvas.careerRank = 11;
                }
                canvas.careerLosses++;
            }
        }
        winnerCar.playAnimation(23);
        winnerCar.rival.playAnimation(24);
    }

    /**
     * Prepare the result dialog.
     */
    private void returnToTitle() {
        clearScreen = true;
        lightSpeed = 0;
        lightY = lightMaxY;
        canvas.setSoftKeys(64, 2);
    }

    /**
     * Load the car picture for the trophy screens.
     */
    private void setPauseScreen() {
        canvas.loadAllSprites();
        System.gc();
        sprites.mirrored = false;
        int[] layout = { 1030, 4, 2, 1, 0, 1031, 4, 6, 0, 0, 1032, 0, 0, 0, 0 };
        sprites.animOps = layout;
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

    /** Create sprites for wreath */
    private void controlCamera() {
        sprites.unloadSprite(161);
        sprites.loadSprite(canvas.resourceFile, 135);
        wreath = sprites.createAnimation();
        wreath.setAnimation(135, true, true);
        canvas.setSoftKeys(-1, -1);
    }

    /**
     * Leaving the race.
     */
    private void gotoNextScreen() {
        canvas.setSoftKeys(-1, -1);
    }

    /**
     * Store results and pick the screen after the race.
     */
    private void enterRace2() {
        canvas.setSoftKeys(-1, -1);
        exitParam = 0;
        if (canvas.isSinglePlayer() && canvas.nextFightFlag) {
            int[][] ranking = new int[6][2];
            carController.fillRanking(ranking);
            canvas.addCareerRecords(ranking);
        } else if (canvas.isSinglePlayer()) {
            exitScreen = 16;
        } else {
            exitScreen = 7;
        }
        canvas.saveCareer();
        onInput(17);
    }

    /**
     * Put both cars on their start positions.
     */
    private void resetStartPositions() {
        carController.position = playerStart;
        carController_ai.position = rivalStart;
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

    /** Draw background and lane. */
    private void drawBackground(Graphics graphics) {
        sprites.drawSprite(graphics, backgroundSpriteIds[canvas.arenaIndex], 0, 0 + shakeOffset, backgroundTop, false, false);
        drawLane(graphics);
    }

    /** Draw scrolled lane. */
    private void drawLane(Graphics graphics) {
        sprites.drawSprite(graphics, 127, 0, -scrollX + shakeOffset, laneTop, false, false);
    }

    /** Draw tiled track with parallax. */
    private void drawTrack(Graphics graphics) {
        int offset = mul(cameraX, 327680) + 32768 >> 16;
        int tileWidth = sprites.spriteWidth(126, 0);
        int tileHeight = sprites.spriteHeight(126, 0);
        for (int x = -(offset % tileWidth); x < canvas.getWidth(); x += tileWidth) {
            sprites.drawSprite(graphics, 126, 0, x + shakeOffset, groundY, false, false);
        }
        graphics.setColor(0);
        graphics.fillRect(0, groundY + tileHeight, canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Pick the camera target between both cars.
     */
    private void prepareCameraTarget() {
        if (carController != null && carController_ai != null) {
            if (carController.distanceTo(carController_ai) <= canvas.getWidth() - 31) {
                cameraTarget = carController.position + carController_ai.position >> 1;
            } else if (side == 1) {
                cameraTarget = carController_ai.getX() - (canvas.getWidth() >> 1) + 15 << 16;
            } else {
                cameraTarget = carController.getX() + (canvas.getWidth() >> 1) - 15 << 16;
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
        int k1;
        for (k1 = (int) deltaTime << 16; k1 > 1310720; k1 -= 1310720) {
            cameraSpeed += mul(mul(426, 1310720), distance);
            cameraSpeed -= mul(16384, cameraSpeed);
        }
        if (k1 > 0) {
            cameraSpeed += mul(mul(426, k1), distance);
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
     * Return screen position of car.
     */
    private int toScreenX(Car em) {
        return em.getX() - scrollX;
    }

    /**
     * Initialize camera to most recent car position.
     */
    private void syncCamera() {
        prepareCameraTarget();
        cameraX = cameraTarget;
    }

    /**
     * Draw car names.
     */
    private void drawWindowNames(Graphics graphics) {
        int rightX = canvas.getWidth() - 2;
        if (carController != null) {
            canvas.font.drawString(graphics, carController.name, 2, 12, 20);
        }
        if (carController_ai != null) {
            canvas.font.drawString(graphics, carController_ai.name, rightX, 12, 24);
        }
    }

    /**
     * Draw player distance bar.
     */
    private void drawWindowContent(Graphics graphics) {
        int distance = carController.getDistance();
        int peak = carController.getPeakDistance();
        if (distance < 0) {
            distance = 0;
        }
        int scaled = (distance << 11) * playerDistanceScale >> 11;
        scaled += 1024;
        int barWidth = scaled >> 11;
        graphics.setColor(2772479);
        graphics.fillRect(0, 7, barWidth, 4);
        if (barWidth < 100) {
            int peakWidth = (peak << 11) * playerDistanceScale >> 22;
            graphics.setColor(1452165);
            graphics.fillRect(0 + barWidth, 7, peakWidth - barWidth, 4);
            if (peakWidth < 100) {
                graphics.setColor(0);
                graphics.fillRect(0 + peakWidth, 7, 100 - peakWidth, 4);
            }
        }
        sprites.drawSprite(graphics, 93, 0, 40, 0, false, false);
    }

    /**
     * Draw player speed bar, blinking while boosting.
     */
    private void drawPlayerSpeed(Graphics graphics) {
        int speed = carController.getSpeed();
        int peak = carController.getPeakSpeed();
        if (speed < 0) {
            speed = 0;
        }
        int scaled = (speed << 11) * playerSpeedScale >> 11;
        scaled += 1024;
        int barWidth = scaled >> 11;
        if (carController.isBoosting() && (System.currentTimeMillis() & 0xffL) > 128L) {
            graphics.setColor(16777130);
        } else {
            graphics.setColor(16305701);
        }
        graphics.fillRect(0, 23, barWidth, 4);
        if (barWidth < 100) {
            int peakWidth = (peak << 11) * playerSpeedScale >> 22;
            graphics.setColor(8810012);
            graphics.fillRect(0 + barWidth, 23, peakWidth - barWidth, 4);
            if (peakWidth < 100) {
                graphics.setColor(0);
                graphics.fillRect(0 + peakWidth, 23, 100 - peakWidth, 4);
            }
        }
        sprites.drawSprite(graphics, 94, 0, 40, 0, false, false);
    }

    /**
     * Draw rival distance bar.
     */
    private void drawWindow(Graphics graphics) {
        int distance = carController_ai.getDistance();
        int peak = carController_ai.getPeakDistance();
        if (distance < 0) {
            distance = 0;
        }
        int scaled = (distance << 11) * rivalDistanceScale >> 11;
        scaled += 1024;
        int barWidth = scaled >> 11;
        graphics.setColor(16651264);
        graphics.fillRect(320 - barWidth, 7, barWidth, 4);
        if (barWidth < 100) {
            int peakWidth = (peak << 11) * rivalDistanceScale >> 22;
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
     * Draw rival speed bar, blinking while boosting.
     */
    private void drawRivalSpeed(Graphics graphics) {
        int speed = carController_ai.getSpeed();
        int peak = carController_ai.getPeakSpeed();
        if (speed < 0) {
            speed = 0;
        }
        int scaled = (speed << 11) * rivalSpeedScale >> 11;
        scaled += 1024;
        int barWidth = scaled >> 11;
        if (carController_ai.isBoosting() && (System.currentTimeMillis() & 0xffL) > 128L) {
            graphics.setColor(16777130);
        } else {
            graphics.setColor(16305701);
        }
        graphics.fillRect(320 - barWidth, 23, barWidth, 4);
        if (barWidth < 100) {
            int peakWidth = (peak << 11) * rivalSpeedScale >> 22;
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
     * Draw race timer.
     */
    private void screenW(Graphics graphics) {
        graphics.setClip(146, 19, 15, 5);
        sprites.drawSpriteClipped(graphics, 97, 0, 0, 0, false, false, true);
        String time = formatTime(raceTimer);
        canvas.smallFont.drawString(graphics, time, 146, 19, 20);
    }

    /**
     * Draw lap number.
     */
    private void drawLapNumber(Graphics graphics) {
        StringBuffer buffer = new StringBuffer().append(currentLap + 1);
        canvas.font.drawString(graphics, buffer.toString(), 170, 16, 17);
        buffer.setLength(0);
    }

    /**
     * Layout for the player or the rival car.
     */
    public final int[] trackLayout(boolean player) {
        int[][] layouts = { CAR_LAYOUT_0, CAR_LAYOUT_1, CAR_LAYOUT_2, CAR_LAYOUT_3, CAR_LAYOUT_4, CAR_LAYOUT_5,
                CAR_LAYOUT_6, CAR_LAYOUT_7, CAR_LAYOUT_8, CAR_LAYOUT_9, CAR_LAYOUT_10, CAR_LAYOUT_11,
                CAR_LAYOUT_12, CAR_LAYOUT_13, CAR_LAYOUT_14, CAR_LAYOUT_15, CAR_LAYOUT_16, CAR_LAYOUT_17,
                CAR_LAYOUT_18, CAR_LAYOUT_19 };
        int[] layout;
        if (canvas.isCareerMode()) {
            if (player) {
                layout = TIME_TRIAL_PLAYER_LAYOUT;
            } else {
                layout = TIME_TRIAL_RIVAL_LAYOUT;
            }
        } else if (player && canvas.isSinglePlayer()) {
            layout = CAREER_PLAYER_LAYOUT;
        } else if (player) {
            layout = layouts[canvas.playerChoice];
        } else {
            layout = layouts[canvas.opponentChoice];
        }
        return layout;
    }

    /**
     * Palette for the player or the rival car.
     */
    public final int startLightSprite(boolean player) {
        int[] palettes = { canvas.fontSpriteId, canvas.cornerSpriteId, canvas.ropeSpriteId, canvas.bellSpriteId, canvas.gloveSpriteId,
                canvas.headSpriteId, canvas.bodySpriteId, canvas.legSpriteId, canvas.counterSpriteId, canvas.punchSpriteId,
                sprites.getPalette(1018), sprites.getPalette(1019), sprites.getPalette(1020),
                sprites.getPalette(1021), sprites.getPalette(1022), sprites.getPalette(1018),
                sprites.getPalette(1019), sprites.getPalette(1020), sprites.getPalette(1021),
                sprites.getPalette(1022) };
        if (canvas.isCareerMode()) {
            return canvas.ringSpriteId;
        }
        if (player) {
            if (canvas.isSinglePlayer()) {
                return canvas.glovesSpriteId;
            }
            return palettes[canvas.playerChoice];
        }
        return palettes[canvas.opponentChoice];
    }

    /** Redraw request flag */
    public final void finish() {
        redraw = true;
    }

    /**
     * Count down the race timer; ends the lap when it runs out.
     */
    private boolean updateRaceTimer(long deltaTime) {
        if (!carController.highlighted && !carController_ai.highlighted) {
            raceTimer -= deltaTime * 1L;
        }
        if (raceTimer < 0L && index == 2) {
            if (!carController.isMoving() && !carController_ai.isMoving()) {
                onInput(6);
            } else {
                onInput(24);
            }
            finishedCar = null;
            raceTimer = 0L;
            return true;
        }
        return false;
    }

    /**
     * Draw flash on a car.
     */
    private void showSelection(Graphics graphics, Car car) {
        int x = toScreenX(car) + car.getFlashOffsetX();
        int y = carY + car.getFlashOffsetY();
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
    public final boolean isShakeDone() {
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
     * Restart the traffic light.
     */
    private void restartLights() {
        trafficLight.setAnimation(128, true, false);
        lightTimerMark = raceTimer;
    }

    /**
     * Show the lap result box.
     */
    private void drawRoundResult(Graphics graphics) {
        Font f2 = canvas.font;
        int top = canvas.getHeight() >> 2;
        int lineHeight = f2.height + 8;
        String name = carController.name;
        String result;
        String reason;
        if (faultCar == carController) {
            result = canvas.textLine(123);
            reason = canvas.textLine(126);
        } else {
            if (winnerCar == carController) {
                result = canvas.textLine(122);
            } else {
                result = canvas.textLine(123);
            }
            if (finishedCar == null) {
                reason = canvas.textLine(124);
            } else {
                reason = canvas.textLine(125);
            }
        }
        int max = Math.max(f2.stringWidth(name), Math.max(f2.stringWidth(result), f2.stringWidth(reason)));
        max += 32;
        if (max > canvas.getWidth()) {
            max = canvas.getWidth();
        }
        drawFramedBox(graphics, canvas.getWidth() - max >> 1, top, max, lineHeight * 3 + 8);
        f2.drawString(graphics, name, canvas.getWidth() >> 1, top + 8, 1);
        f2.drawString(graphics, result, canvas.getWidth() >> 1, top + 8 + lineHeight, 1);
        f2.drawString(graphics, reason, canvas.getWidth() >> 1, top + 8 + lineHeight + lineHeight, 1);
    }
}
