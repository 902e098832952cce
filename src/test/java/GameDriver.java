import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;

/**
 * Starts the real BoxingMIDlet in a headless MicroEmulator (once per JVM) and drives its canvas with
 * key codes, waiting on conditions. Key codes as the canvas sees them.
 */
final class GameDriver {
    static final int SOFT_RIGHT = -6, SOFT_LEFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static MIDlet midlet;
    static BoxingCanvas canvas;
    static Thread loop;

    interface Cond {
        boolean ok() throws Exception;
    }

    private GameDriver() {
    }

    static BoxingCanvas start() throws Exception {
        return start("boxing.jad");
    }

    /** Starts the MIDlet with the given descriptor and waits for the sound question (BC -2). */
    static BoxingCanvas start(String jad) throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "320", "320",
                "--propertiesjad", jad, "BoxingMIDlet" });
        waitUntil("canvas shown", 20000, () -> MIDletBridge.getCurrentMIDlet() instanceof BoxingMIDlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof BoxingCanvas);
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (BoxingCanvas) Display.getDisplay(midlet).getCurrent();
        waitUntil("game loop", 20000, () -> (loop = (Thread) get(midlet, "thread")) != null && loop.isAlive());
        // the soft-key commands are bound by the first paint (keys pressed before it hit a null command)
        waitUntil("first paint", 20000, () -> get(canvas, "leftCommand") != null);
        return canvas;
    }

    /** Sound question accepted, splash over: the title (TS 1). */
    static void toTitle() throws Exception {
        toTitle(true);
    }

    /** Title with the sound question answered: accept (sound on) or cancel (sound off). */
    static void toTitle(boolean sound) throws Exception {
        waitUntil("sound question", 10000, () -> state() == -2);
        press(sound ? SOFT_RIGHT : SOFT_LEFT);
        waitUntil("title", 10000, () -> screen() instanceof TradeScreen && currentState() == 1);
    }

    /** The fight screen once it reaches state fs. */
    static SelectScreen fight(int fs, long ms) throws Exception {
        waitUntil("fight screen state " + fs, ms, () -> screen() instanceof SelectScreen && currentState() == fs && !canvas.canvasMenuShown);
        return (SelectScreen) screen();
    }

    /** Waits for c; every round that starts gets a clock of roundMs instead of 3:00. */
    static void waitFight(String what, long ms, long roundMs, Cond c) throws Exception {
        waitUntil(what, ms, () -> {
            GameLoop s = screen();
            if (s instanceof SelectScreen && s.currentState == 2 && (Long) get(s, "roundClock") > roundMs) {
                set(s, "roundClock", roundMs);
            }
            return c.ok();
        });
    }

    /** Title -> tutorial offer -> back: the main menu (BC 1). */
    static void toMainMenu() throws Exception {
        toMainMenu(true);
    }

    static void toMainMenu(boolean sound) throws Exception {
        toTitle(sound);
        press(SOFT_RIGHT);
        waitUntil("tutorial offer", 5000, () -> state() == 20);
        press(SOFT_LEFT);
        waitUntil("main menu", 5000, () -> state() == 1);
    }

    /** Moves the main-menu cursor to item (0 resume .. 7 exit) and selects it. */
    static void selectMenuItem(int item) throws Exception {
        for (int i = 0; i < 12 && canvas.menuSelection != item; i++) {
            press(DOWN);
        }
        if (canvas.menuSelection != item) {
            throw new AssertionError("menu item " + item + " not reachable");
        }
        press(FIRE);
    }

    /** Key down, let a frame read it, key up. Injected only while the game loop is not inside a frame. */
    static void press(int code) throws Exception {
        hold(code);
        release(code);
    }

    static void hold(int code) throws Exception {
        inject(code, true);
    }

    static void release(int code) throws Exception {
        inject(code, false);
    }

    private static void inject(int code, boolean down) throws Exception {
        waitUntil("key queue empty", 5000, () -> canvas.keyEventCount == 0);
        // Only between frames: an event queued while a frame is blocked mid-update is cleared unread
        for (int i = 0; i < 1000 && (loop.getState() == Thread.State.RUNNABLE || loop.getState() == Thread.State.BLOCKED); i++) {
            Thread.sleep(1);
        }
        if (down) {
            canvas.keyPressed(code);
        } else {
            canvas.keyReleased(code);
        }
        waitUntil("key read", 5000, () -> canvas.keyEventCount == 0);
        Thread.sleep(30);
    }

    static void waitUntil(String what, long ms, Cond c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (BC " + state() + ", screen "
                        + (screen() == null ? null : screen().getClass().getName() + " " + currentState()) + ")");
            }
            Thread.sleep(5);
        }
    }

    static int state() throws Exception {
        return canvas == null ? -99 : (Integer) get(canvas, "screenState");
    }

    static GameLoop screen() throws Exception {
        return canvas == null ? null : (GameLoop) get(canvas, "screen");
    }

    static int currentState() throws Exception {
        GameLoop s = screen();
        return s == null ? -99 : s.currentState;
    }

    /** The fight screen's boxers: [0] the player, [1] the computer. */
    static Car[] boxers(SelectScreen fight) throws Exception {
        return new Car[] { (Car) get(fight, "playerBoxer"), (Car) get(fight, "rivalBoxer") };
    }

    static Object get(Object target, String name) throws Exception {
        Field f = field(target, name);
        return f.get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = field(target, name);
        f.set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Paints the canvas into an image and returns every character drawn, in drawing order. */
    static String paintedText() {
        Recorder r = new Recorder(javax.microedition.lcdui.Image.createImage(320, 320).getGraphics());
        canvas.paint(r);
        return r.text.toString();
    }

    /** True when a repaint of the current screen draws s (screens that repaint only when dirty are marked dirty). */
    static boolean shows(String s) throws Exception {
        for (int i = 0; i < 20; i++) {
            if (screen() != null) {
                screen().requestRedraw();
            }
            if (paintedText().contains(s)) {
                return true;
            }
        }
        return false;
    }

    /** A Graphics that draws into an image and records the characters drawn. */
    static final class Recorder extends javax.microedition.lcdui.Graphics {
        final javax.microedition.lcdui.Graphics g;
        final StringBuilder text = new StringBuilder();

        Recorder(javax.microedition.lcdui.Graphics g) {
            this.g = g;
        }

        public void drawChar(char ch, int x, int y, int a) { text.append(ch); g.drawChar(ch, x, y, a); }
        public void drawChars(char[] d, int o, int l, int x, int y, int a) { text.append(d, o, l); g.drawChars(d, o, l, x, y, a); }
        public void drawString(String s, int x, int y, int a) { text.append(s); g.drawString(s, x, y, a); }
        public void drawSubstring(String s, int o, int l, int x, int y, int a) { drawString(s.substring(o, o + l), x, y, a); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public int getColor() { return g.getColor(); }
        public void setColor(int rgb) { g.setColor(rgb); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public javax.microedition.lcdui.Font getFont() { return g.getFont(); }
        public void setFont(javax.microedition.lcdui.Font f) { g.setFont(f); }
        public void translate(int x, int y) { g.translate(x, y); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
        public void drawLine(int a, int b, int c, int d) { g.drawLine(a, b, c, d); }
        public void drawRect(int a, int b, int c, int d) { g.drawRect(a, b, c, d); }
        public void fillRect(int a, int b, int c, int d) { g.fillRect(a, b, c, d); }
        public void drawRoundRect(int a, int b, int c, int d, int e, int f) { g.drawRoundRect(a, b, c, d, e, f); }
        public void fillRoundRect(int a, int b, int c, int d, int e, int f) { g.fillRoundRect(a, b, c, d, e, f); }
        public void drawArc(int a, int b, int c, int d, int e, int f) { g.drawArc(a, b, c, d, e, f); }
        public void fillArc(int a, int b, int c, int d, int e, int f) { g.fillArc(a, b, c, d, e, f); }
        public void fillTriangle(int a, int b, int c, int d, int e, int f) { g.fillTriangle(a, b, c, d, e, f); }
        public void drawImage(javax.microedition.lcdui.Image i, int x, int y, int a) { g.drawImage(i, x, y, a); }
    }
}
