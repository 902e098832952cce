/*
 * Plays exhibitions with the keys through the menus, the pickers and the fight. The tests run in
 * name order and share one canvas, and each starts on the screen the one before it left. test1
 * ends back at the boxer picker, test2 confirms the pickers with three FIREs, and test3 pauses the
 * fight that test2 left running.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** An exhibition played with the keys, through the real fight screen and boxers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExhibitionTest {
    static BoxingCanvas c;

    @BeforeClass
    public static void startGame() throws Exception {
        c = GameDriver.start();
        GameDriver.toMainMenu(false);
    }

    /** Pickers, versus, six rounds won on points (nobody lands a punch), statistics, retry question, leave. */
    @Test
    public void test1_exhibitionDecisionThenBackToThePickers() throws Exception {
        // Menu item 1 starts an exhibition, and SOFT_RIGHT answers its question to reach the boxer
        // picker, state 7.
        GameDriver.selectMenuItem(1);
        GameDriver.waitUntil("exhibition question", 3000, () -> GameDriver.state() == 10);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitUntil("boxer picker", 3000, () -> GameDriver.currentState() == 7 && !c.canvasMenuShown);
        GameLoop ts = GameDriver.screen();
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        // After LEFT and then two RIGHTs, the picker sits on boxer 1.
        assertEquals(1, GameDriver.get(ts, "leftChoice"));
        GameDriver.press(GameDriver.FIRE);
        // Each FIRE confirms one picker: state 7 picks the player, 8 the opponent and 9 the arena.
        // One RIGHT on state 9 picks arena 1.
        assertEquals(8, GameDriver.currentState());
        assertEquals(1, c.playerChoice);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(9, GameDriver.currentState());
        assertEquals(2, c.opponentChoice);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        SelectScreen f = GameDriver.fight(2, 15000);
        assertEquals(1, c.arenaIndex);
        Car[] b = GameDriver.boxers(f);
        assertEquals(ResourceFile.nameTable[1][1], b[0].name);
        assertEquals(ResourceFile.nameTable[2][1], b[1].name);
        assertEquals("an exhibition has six rounds", (byte) 6, GameDriver.get(SelectScreen.class, "totalRounds"));
        int decisions = c.decisionWins;
        // The player holds LEFT until the result, state 10, and every round stays untouched. Each
        // round is a tie, and ties go to the player, so all 6 rounds are won.
        GameDriver.hold(GameDriver.LEFT);
        GameDriver.waitFight("result", 60000, 300, () -> GameDriver.currentState() == 10);
        GameDriver.release(GameDriver.LEFT);
        assertSame("untouched in every round, the player wins on points", b[0], GameDriver.get(f, "winner"));
        assertEquals((byte) 6, GameDriver.get(f, "roundsWon"));
        assertEquals(decisions + 1, c.decisionWins);
        String shown = GameDriver.paintedText();
        assertTrue(shown, shown.contains(c.textLine(122)) && shown.contains(c.textLine(124)));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fight(11, 3000);
        assertTrue(GameDriver.shows(c.textLine(60)));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fight(23, 3000);
        assertTrue(GameDriver.shows(c.textLine(30)));
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitUntil("back at the boxer picker", 5000, () -> GameDriver.screen() instanceof TradeScreen
                && GameDriver.currentState() == 7);
    }

    /** The round clock starts at 3:00 and runs; walking in and jabbing lands, the rival's health drops. */
    @Test
    public void test2_clockRunsAndPunchesLand() throws Exception {
        // Three FIREs keep the picks that test1 left in the pickers and start a new fight.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        SelectScreen f = GameDriver.fight(2, 15000);
        long clock = (Long) GameDriver.get(f, "roundClock");
        // The clock counts milliseconds down from 180000 (3:00). Above 170000 means less than 10 s
        // have run since the fight began.
        assertTrue("clock " + clock, clock <= 180000 && clock > 170000);
        Car[] b = GameDriver.boxers(f);
        GameDriver.hold(GameDriver.RIGHT);
        GameDriver.waitUntil("in reach", 5000, () -> b[0].distanceTo(b[1]) <= 70);
        GameDriver.release(GameDriver.RIGHT);
        long end = System.currentTimeMillis() + 10000;
        // Presses FIRE for up to 10 s until a jab lands. A short RIGHT hold and release steps
        // closer whenever the gap has grown past 70.
        while (b[0].getStat(0, 0) == 0 && System.currentTimeMillis() < end) {
            GameDriver.press(GameDriver.FIRE);
            if (b[0].distanceTo(b[1]) > 70) {
                GameDriver.hold(GameDriver.RIGHT);
                GameDriver.release(GameDriver.RIGHT);
            }
        }
        assertTrue("no jab landed in 10 s", b[0].getStat(0, 0) > 0);
        // Throws counted in column 1 can never be fewer than the hits counted in column 0.
        assertTrue(b[0].getStat(0, 1) >= b[0].getStat(0, 0));
        assertTrue("rival's health bar did not move", b[1].getPeakHealth() < b[1].getMaxHealth());
        assertTrue("clock did not run", (Long) GameDriver.get(f, "roundClock") < clock);
        String hud = GameDriver.paintedText();
        assertTrue(hud, hud.contains(b[0].name) && hud.contains(b[1].name));
        // the clock's digits (small pixel font, black) stand in its 15x5 box of the HUD
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(320, 320);
        // The whole canvas is painted into a 320x320 image. Alpha is masked off, so only pixels
        // black in RGB count as ink, and more than 5 of them must fall in the 15x5 box.
        GameDriver.canvas.paint(img.getGraphics());
        int[] clockBox = new int[15 * 5];
        img.getRGB(clockBox, 0, 15, 146, 19, 15, 5);
        int ink = 0;
        for (int p : clockBox) {
            ink += (p & 0xFFFFFF) == 0 ? 1 : 0;
        }
        assertTrue("clock not drawn", ink > 5);
    }

    /** The menu key and the host's pause open the main menu; Resume returns to the same fight. */
    @Test
    public void test3_pauseAndResumeAFight() throws Exception {
        // f is the fight that test2 left running.
        SelectScreen f = (SelectScreen) GameDriver.screen();
        GameDriver.fight(2, 3000);
        // SOFT_LEFT opens the menu, state 1, and the clock must not change during 300 ms behind
        // it.
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitUntil("menu", 3000, () -> GameDriver.state() == 1);
        long clock = (Long) GameDriver.get(f, "roundClock");
        Thread.sleep(300);
        assertEquals("the fight must stand still behind the menu", clock, GameDriver.get(f, "roundClock"));
        // Menu item 0 resumes the same screen object.
        GameDriver.selectMenuItem(0);
        GameDriver.fight(2, 3000);
        assertSame(f, GameDriver.screen());

        // hideNotify, the host's pause, sets suspended and brings up the menu; showNotify clears
        // suspended, but the menu still has to be left with item 0.
        c.hideNotify();
        assertTrue(c.suspended);
        GameDriver.waitUntil("menu on pause", 3000, () -> GameDriver.state() == 1);
        c.showNotify();
        assertFalse(c.suspended);
        GameDriver.selectMenuItem(0);
        GameDriver.fight(2, 3000);
        // clock was read while the first menu was open; after resuming, it must fall below that
        // value again.
        GameDriver.waitUntil("clock runs again", 3000, () -> (Long) GameDriver.get(f, "roundClock") < clock);
    }
}
