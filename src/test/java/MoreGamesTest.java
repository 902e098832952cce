import static org.junit.Assert.*;

import java.io.FileWriter;
import org.junit.Test;

/** The "More games" item by the descriptor's MoreGames_Impl (each mode needs its own MIDlet start). */
public class MoreGamesTest {
    /** static: the page shows text 147 with the descriptor's URL in place of its 16-character placeholder. */
    @Test
    public void staticPageShowsTheUrl() throws Exception {
        BoxingCanvas c = GameDriver.start();
        GameDriver.toMainMenu();
        GameDriver.selectMenuItem(6);
        GameDriver.waitUntil("more games", 3000, () -> GameDriver.state() == 12);
        String shown = GameDriver.paintedText();
        assertTrue(shown, shown.contains("http://localhost/games"));
        assertFalse(shown.contains(c.textLine(147).substring(0, 16)));
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitUntil("main menu", 3000, () -> GameDriver.state() == 1);
    }

    /** Writes a descriptor with the given more-games lines into target/ and returns its path. */
    static String jad(String name, String moreGames) throws Exception {
        String path = "target/" + name + ".jad";
        try (FileWriter w = new FileWriter(path)) {
            w.write("MIDlet-Name: Boxing\nMIDlet-Vendor: Boxing developers\nMIDlet-Version: 1.0.0\n"
                    + "MIDlet-1: Boxing, , BoxingMIDlet\nMicroEdition-Profile: MIDP-2.0\n"
                    + "MicroEdition-Configuration: CLDC-1.1\n" + moreGames);
        }
        return path;
    }
}
