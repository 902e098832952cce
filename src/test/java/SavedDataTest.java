/*
 * Starts the MIDlet with MoreGames_Impl off and calls the canvas's save and load methods directly.
 * A career or settings record with an out-of-range value must be rejected and reset to defaults,
 * and the reset values are written back. On the main menu, the hidden More games item must be
 * skipped in both directions. The methods depend on no order: only the menu test presses keys, and
 * it starts from the sound question.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** The saved career and settings (out-of-range records reset), and "More games" with MoreGames_Impl off. */
public class SavedDataTest {
    static BoxingCanvas c;

    @BeforeClass
    public static void startGame() throws Exception {
        c = GameDriver.start(MoreGamesTest.jad("off", "MoreGames_Impl: off\n"));
    }

    @Test
    public void careerSurvivesReloadAndOutOfRangeResets() throws Exception {
        c.careerMoney = 777;
        c.careerRank = 12;
        // A name exactly 20 characters long.
        c.careerName = "Ace Twenty-Char Name";
        c.unlockedFlags[3] = true;
        assertTrue(c.saveCareer());
        // Every saved value is changed, so loadCareer must restore each of them.
        c.careerMoney = 0;
        c.careerRank = 21;
        c.careerName = "";
        c.unlockedFlags[3] = false;
        assertTrue(c.loadCareer());
        assertEquals(777, c.careerMoney);
        assertEquals(12, c.careerRank);
        assertEquals("Ace Twenty-Char Name", c.careerName);
        assertTrue(c.unlockedFlags[3]);

        c.careerRank = 22; // one past the lowest rank
        assertTrue(c.saveCareer());
        assertFalse("rank 22 must be rejected", c.loadCareer());
        // The rejected load resets to a fresh career: rank 21, money 0 and flags cleared.
        assertEquals("reset to a fresh career", 21, c.careerRank);
        assertEquals(0, c.careerMoney);
        assertFalse(c.unlockedFlags[3]);
        assertTrue("the reset career is saved", c.loadCareer());

        // Strength is expected to range up to 100, so 101 is one past it.
        c.careerStats[2] = 101;
        assertTrue(c.saveCareer());
        assertFalse("strength 101 must be rejected", c.loadCareer());
        assertEquals(0, c.careerStats[2]);
    }

    @Test
    public void settingsOutOfRangeResetToDefaults() throws Exception {
        // Builds the 11-byte settings record: three booleans, then two ints.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        // playMode is the int at bytes 3..6, big-endian, so saved[6] below is its low byte.
        out.writeInt(3); // playMode 0..2
        out.writeInt(0);
        RecordStore rs = RecordStore.openRecordStore("gamesett", true);
        rs.setRecord(1, bytes.toByteArray(), 0, 11);
        rs.closeRecordStore();
        // Set to 0 so that the 2 read afterwards can only come from the reset to defaults.
        c.playMode = 0;
        c.loadSettings();
        assertEquals(2, c.playMode);
        // The defaults switch sound and vibration on, although the record held false for the
        // booleans.
        assertTrue(BoxingCanvas.soundEnabled && BoxingCanvas.vibrationEnabled);
        rs = RecordStore.openRecordStore("gamesett", false);
        byte[] saved = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals("defaults written back", 2, saved[6]);
    }

    @Test
    public void moreGamesOffHidesTheItem() throws Exception {
        // Answers the sound question with sound off.
        GameDriver.toMainMenu(false);
        assertFalse(GameDriver.shows(c.textLine(146)));
        GameDriver.press(GameDriver.UP);
        assertEquals(7, c.menuSelection);
        GameDriver.press(GameDriver.UP);
        // Up from Exit passes over the hidden item 6 to About at 5.
        assertEquals("up from Exit skips the hidden item", 5, c.menuSelection);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(7, c.menuSelection);
    }
}
