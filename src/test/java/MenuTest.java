/*
 * Plays the start and the menus on one running MIDlet, started once by startGame and shared
 * through the static canvas c. The methods run in name order, and each one begins where the one
 * before left the game. test1 ends on the title, test2 reaches the main menu, and most later tests
 * return there through back(). Settings, cheat flags and the record stores also carry over between
 * methods. test7 ends the MIDlet, so it must sort last.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the menus, options, help, about, codes and exit, played in order on one running MIDlet with its keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static BoxingCanvas c;

    @BeforeClass
    public static void startGame() throws Exception {
        c = GameDriver.start();
    }

    /**
     * Answers a question or leaves a submenu with the left soft key. It then waits up to 3 s for
     * screenState 1, so the next step starts on the main menu.
     */
    private static void back() throws Exception {
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitUntil("main menu", 3000, () -> GameDriver.state() == 1);
    }

    /** Sound question, accept = sound on, 3 s splash, title. */
    @Test
    public void test1_startAsksForSoundThenSplashThenTitle() throws Exception {
        GameDriver.waitUntil("sound question", 10000, () -> GameDriver.state() == -2);
        // shows() marks the screen dirty and repaints up to 20 times, because the sound question
        // may draw only when it needs a redraw.
        assertTrue(GameDriver.shows(c.textLine(160)));
        // Cleared first, so the assertion below proves the accept key switched sound on rather
        // than finding it already on.
        BoxingCanvas.soundEnabled = false;
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue("accept must switch the sound on", BoxingCanvas.soundEnabled);
        // press returns once the key has been read plus 30 ms, so the splash state 46 is already
        // current here.
        assertEquals("splash", 46, GameDriver.currentState());
        long t = System.currentTimeMillis();
        GameDriver.waitUntil("title", 6000, () -> GameDriver.currentState() == 1);
        // 2700 rather than 3000 ms, because t is taken after press returned and the splash had
        // already been running a little while.
        assertTrue("splash shorter than 3 s", System.currentTimeMillis() - t > 2700);
    }

    /** Title -> tutorial offer -> back = main menu; up and down wrap round the eight items. */
    @Test
    public void test2_mainMenuWraps() throws Exception {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitUntil("tutorial offer", 3000, () -> GameDriver.state() == 20);
        back();
        String shown = GameDriver.paintedText();
        // Seven of the eight item texts. Resume has no id here, and 146 is the item SavedDataTest
        // finds missing when more games is off.
        for (int id : new int[] { 1, 2, 3, 4, 5, 6, 146 }) {
            assertTrue("menu lacks text " + id, shown.contains(c.textLine(id)));
        }
        assertEquals(0, c.menuSelection);
        GameDriver.press(GameDriver.UP);
        // With items 0..7, up from 0 wraps to 7.
        assertEquals("up from the first item wraps to Exit", 7, c.menuSelection);
        GameDriver.press(GameDriver.DOWN);
        assertEquals("down from Exit wraps to the first item", 0, c.menuSelection);
    }

    /** Options toggle sound and vibration, saved in "gamesett" and read back. */
    @Test
    public void test3_optionsAreSavedAndReadBack() throws Exception {
        GameDriver.selectMenuItem(3);
        GameDriver.waitUntil("options", 3000, () -> GameDriver.state() == 3);
        // Sound is on from the accept in test1, and vibration is expected to be on.
        assertTrue(BoxingCanvas.soundEnabled && BoxingCanvas.vibrationEnabled);
        // FIRE toggles the item under the cursor: first sound, then after DOWN the vibration item.
        GameDriver.press(GameDriver.FIRE);
        assertFalse(BoxingCanvas.soundEnabled);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertFalse(BoxingCanvas.vibrationEnabled);
        // Opened without create, so the toggles must already have written "gamesett".
        RecordStore rs = RecordStore.openRecordStore("gamesett", false);
        byte[] rec = rs.getRecord(1);
        rs.closeRecordStore();
        // 11 bytes is three booleans plus two ints (3+4+4). The first two bytes are the sound and
        // vibration flags, and 0 means false.
        assertEquals(11, rec.length);
        assertEquals(0, rec[0]);
        assertEquals(0, rec[1]);
        // Both are set back on before reloading, so only loadSettings can turn them off again.
        BoxingCanvas.soundEnabled = true;
        BoxingCanvas.vibrationEnabled = true;
        c.loadSettings();
        assertFalse("sound setting lost on reload", BoxingCanvas.soundEnabled);
        assertFalse("vibration setting lost on reload", BoxingCanvas.vibrationEnabled);
        back();
    }

    /** Help pages scroll (and stop at the end); the fifth item offers the tutorial. */
    @Test
    public void test4_helpPagesScrollAndOfferTheTutorial() throws Exception {
        GameDriver.selectMenuItem(4);
        GameDriver.waitUntil("help", 3000, () -> GameDriver.state() == 4);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitUntil("first help page", 3000, () -> GameDriver.state() == 15);
        // Each wrapped line is a char array padded with '\0', so the text before the first '\0' is
        // the first line of the page.
        assertTrue(GameDriver.shows(new String(((char[][]) GameDriver.get(c, "textLines"))[0]).split("\0")[0]));
        int lines = c.textLineCount;
        // More than ten lines, so the page can scroll more than once.
        assertTrue(lines > 10);
        GameDriver.press(GameDriver.DOWN);
        // One DOWN scrolls 102 pixels.
        assertEquals(102, GameDriver.get(c, "scrollOffset"));
        // Unclamped, nine downs would reach 918, so the clamp must be reached first. For example,
        // with 20 lines the limit is 14*18-94 = 158, reached on the second press. Eight presses
        // are enough only while lines is below 74.
        for (int i = 0; i < 8; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        assertEquals("scrolling stops at the last line", 14 * (lines - 2) - 94, GameDriver.get(c, "scrollOffset"));
        GameDriver.press(GameDriver.UP);
        // UP steps back 102 from the clamped offset, not from where unclamped scrolling would have
        // been.
        assertEquals(14 * (lines - 2) - 94 - 102, GameDriver.get(c, "scrollOffset"));
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitUntil("help menu", 3000, () -> GameDriver.state() == 4);
        // Four downs from item 0 land on the fifth help item.
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        // The tutorial question is 19; accepting leads to the tutorial offer 20, which back()
        // leaves as in test2.
        GameDriver.waitUntil("tutorial question", 3000, () -> GameDriver.state() == 19);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitUntil("tutorial offer", 3000, () -> GameDriver.state() == 20);
        back();
    }

    /** About shows text 0 and "v" + MIDlet-Version. */
    @Test
    public void test5_aboutShowsTheVersion() throws Exception {
        GameDriver.selectMenuItem(5);
        GameDriver.waitUntil("about", 3000, () -> GameDriver.state() == 5);
        String shown = GameDriver.paintedText();
        // The version is the descriptor's MIDlet-Version with a "v" in front.
        assertTrue(shown, shown.contains("v1.0.0"));
        assertTrue(shown.contains("BOXING"));
        GameDriver.press(GameDriver.SOFT_RIGHT); // no command here: the release leaves no key set
        // Both key masks must be clear, so the unused key leaves nothing behind once it is
        // released.
        assertEquals(0, BoxingCanvas.pressedKeys);
        assertEquals(0, BoxingCanvas.heldKeys);
        back();
    }

    /** 1984 and 1907 typed on the main menu set the fight screen's code fields and toggle cheatMode. */
    @Test
    public void test6_codesOnTheMainMenu() throws Exception {
        // Given a non-zero value so that the assertion after 1984 shows that the code zeroed it.
        SelectScreen.cheatTimer = 5;
        int count = SelectScreen.cheatCount;
        boolean mode = BoxingCanvas.cheatMode;
        for (char d : "1984".toCharArray()) {
            // A digit char passes its character code as the key code, for example '1' as 49, which
            // is the MIDP KEY_NUM code for that key.
            GameDriver.press(d);
        }
        // 1984 adds exactly one to cheatCount and zeroes cheatTimer.
        assertEquals(count + 1, SelectScreen.cheatCount);
        assertEquals(0L, SelectScreen.cheatTimer);
        for (char d : "1907".toCharArray()) {
            GameDriver.press(d);
        }
        // 1907 flips cheatMode but leaves cheatCount as 1984 left it.
        assertEquals(!mode, BoxingCanvas.cheatMode);
        assertEquals(count + 1, SelectScreen.cheatCount);
    }

    /** Exit asks; No returns to the menu, Yes saves the career and ends the MIDlet. */
    @Test
    public void test7_exitSavesTheCareerAndEnds() throws Exception {
        GameDriver.selectMenuItem(7);
        GameDriver.waitUntil("exit question", 3000, () -> GameDriver.state() == 6);
        // back() answers No, which must return to the main menu.
        back();
        // Set after the No answer, so only the Yes path can have saved 4321.
        c.careerMoney = 4321;
        GameDriver.selectMenuItem(7);
        GameDriver.waitUntil("exit question", 3000, () -> GameDriver.state() == 6);
        // inject would wait up to 5 s for a release to be read, and no frame is left to read it.
        GameDriver.hold(GameDriver.SOFT_RIGHT); // the game ends before the key comes up
        GameDriver.loop.join(5000);
        assertFalse("game loop still running after exit", GameDriver.loop.isAlive());
        RecordStore rs = RecordStore.openRecordStore("gamedata", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // Money is the int at byte 68 of record 1 in "gamedata". This offset follows the order of
        // the fields saveCareer writes ahead of it.
        in.skipBytes(68);
        assertEquals("money saved on exit", 4321, in.readInt());
    }
}
