/*
 * Starts the MIDlet with a descriptor whose MoreGames_Impl is wap. It checks that main-menu item 6
 * asks the link question with the descriptor's URL, and that holding FIRE ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** More games, link mode: confirming opens the descriptor's URL and closes the game. */
public class MoreGamesLinkTest {
    @Test
    public void linkOpensTheUrlAndClosesTheGame() throws Exception {
        BoxingCanvas c = GameDriver.start(MoreGamesTest.jad("wap", "MoreGames_Impl: wap\nMoreGames_WAP_URI: http://localhost/games\n"));
        GameDriver.toMainMenu();
        GameDriver.selectMenuItem(6);
        GameDriver.waitUntil("link question", 3000, () -> GameDriver.state() == 12);
        assertEquals("http://localhost/games", GameDriver.get(c, "moreGamesUrl"));
        assertTrue(GameDriver.shows(c.textLine(31).split(" ")[0]));
        // The key is held, not pressed, because the MIDlet is gone before a release could be read.
        GameDriver.hold(GameDriver.FIRE);
        // The MIDlet's thread field becomes null once it is destroyed.
        GameDriver.waitUntil("MIDlet destroyed", 5000, () -> GameDriver.get(GameDriver.midlet, "thread") == null);
    }
}
