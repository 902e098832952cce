/*
 * Plays a career with real key presses and checks the saved record after each step. The tests run
 * in name order and share one canvas and one career, so each test starts where the one before it
 * left off: test1 creates the career, test3 raises the rank to 20, test4 drops it back to 21, and
 * test5 forces the rank to 16. savedInt reads one int from record 1 of the "gamedata" record
 * store. hub waits for the career hub screen, and tab moves the hub's selection with DOWN presses.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A career created, managed and fought with the keys, and its bookkeeping in "gamedata". */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
    static BoxingCanvas c;

    @BeforeClass
    public static void startGame() throws Exception {
        c = GameDriver.start();
        GameDriver.toMainMenu(false);
        // toMainMenu(false) answers the sound question with cancel; the assert checks that this
        // leaves sound off.
        assertFalse("cancel on the sound question = sound off", BoxingCanvas.soundEnabled);
    }

    /**
     * The store is opened without creating it, and it is closed before parsing. The int is read
     * big-endian at the byte offset. The offsets the tests use are 52 losses, 68 money, 72
     * strength, 96 division and 100 rank.
     */
    private static int savedInt(int offset) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("gamedata", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        in.skipBytes(offset);
        return in.readInt();
    }

    private static void hub() throws Exception {
        // Besides state 13 on the trade screen, the canvas menu must also be closed.
        GameDriver.waitUntil("career hub", 8000, () -> GameDriver.screen() instanceof TradeScreen
                && GameDriver.currentState() == 13 && !c.canvasMenuShown);
    }

    private static void tab(int tab) throws Exception {
        // Presses DOWN one at a time and reads tabIndex again after each press.
        while ((Integer) GameDriver.get(GameDriver.screen(), "tabIndex") != tab) {
            GameDriver.press(GameDriver.DOWN);
        }
    }

    /** From the hub: choose the first opponent of the list, then Fight; returns the fight at FS 2. */
    private static SelectScreen chooseAndFight() throws Exception {
        tab(0);
        // When the first hub item is not 104, the opponent list (state 23) is opened and FIRE
        // takes its first entry before the fight is started.
        if (((int[]) GameDriver.get(GameDriver.screen(), "hubItems"))[0] != 104) {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitUntil("opponent list", 3000, () -> GameDriver.currentState() == 23);
            GameDriver.press(GameDriver.FIRE);
            hub();
        }
        GameDriver.press(GameDriver.FIRE);
        // Waits up to 15 s for the fight screen to reach state 2.
        return GameDriver.fight(2, 15000);
    }

    /** No career yet -> 135 points, Auto spreads them, OK -> confirm -> the hub; saved. */
    @Test
    public void test1_newCareer() throws Exception {
        // Menu item 2 starts a career. SOFT_RIGHT answers the question with a new career, which
        // leads to the points screen, state 16.
        GameDriver.selectMenuItem(2);
        GameDriver.waitUntil("career question", 3000, () -> GameDriver.state() == 10);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitUntil("points", 3000, () -> GameDriver.currentState() == 16 && !c.canvasMenuShown);
        GameLoop ts = GameDriver.screen();
        assertEquals(135, GameDriver.get(ts, "budgetLeft"));
        GameDriver.press(GameDriver.RIGHT);
        // One RIGHT spends one of the 135 points.
        assertEquals(134, GameDriver.get(ts, "budgetLeft"));
        GameDriver.press(GameDriver.SOFT_RIGHT); // Auto
        assertEquals(0, GameDriver.get(ts, "budgetLeft"));
        GameDriver.press(GameDriver.SOFT_RIGHT); // OK
        assertEquals(17, GameDriver.currentState());
        GameDriver.press(GameDriver.SOFT_RIGHT); // Yes
        hub();
        // By these numbers, Auto splits the 135 points evenly at 27 each, and the first two stats
        // count ten per point (27 points show as 270).
        assertArrayEquals(new int[] { 270, 270, 27, 27, 27 }, c.careerStats);
        assertEquals(21, c.careerRank);
        assertTrue(c.careerStarted);
        assertEquals("saved strength", 27, savedInt(72));
        assertEquals("saved rank", 21, savedInt(100));
    }

    /** The hub's pages: opponents (ranked list), record, boxer stats, new career (No), rankings. */
    @Test
    public void test2_careerHubPages() throws Exception {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitUntil("opponent list", 3000, () -> GameDriver.currentState() == 23);
        // The list holds boxers 19, 18 and 17. RIGHT and LEFT step through it, and FIRE on the
        // first entry makes opponentNumber 20.
        assertArrayEquals("the three boxers ranked just above", new int[] { 19, 18, 17 },
                (int[]) GameDriver.get(GameDriver.screen(), "opponentList"));
        assertTrue(GameDriver.shows(ResourceFile.nameTable[19][1]));
        GameDriver.press(GameDriver.RIGHT);
        assertTrue(GameDriver.shows(ResourceFile.nameTable[18][1]));
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        hub();
        assertEquals(20, c.opponentNumber);
        assertEquals(1000, c.fightPrice);
        // Each row is {hub tab, state the tab opens, text line that page shows}.
        int[][] pages = { { 1, 18, 78 }, { 2, 19, 16 }, { 4, 45, 143 } };
        for (int[] page : pages) {
            tab(page[0]);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitUntil("page " + page[1], 3000, () -> GameDriver.currentState() == page[1]);
            assertTrue("page " + page[1], GameDriver.shows(c.textLine(page[2])));
            GameDriver.press(GameDriver.FIRE);
            hub();
        }
        tab(3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitUntil("new career question", 3000, () -> GameDriver.currentState() == 20);
        // Answering No to a new career keeps the rank at 21.
        GameDriver.press(GameDriver.SOFT_LEFT); // No
        hub();
        assertEquals(21, c.careerRank);
    }

    /** Win: knock the opponent down with uppercuts until he is out or stopped; rank, purse, unlock, train. */
    @Test
    public void test3_careerWinByKnockdowns() throws Exception {
        // High stats let the player win. Health 500 is the base for the training check at the end
        // (500 + 10 points * 10 = 600).
        int[] trained = { 500, 1000, 100, 100, 100 };
        System.arraycopy(trained, 0, c.careerStats, 0, 5);
        SelectScreen f = chooseAndFight();
        // totalRounds is read from the SelectScreen class itself, not from the fight instance.
        assertEquals("first division: four rounds", (byte) 4, GameDriver.get(SelectScreen.class, "totalRounds"));
        Car[] b = GameDriver.boxers(f);
        assertEquals(c.careerName, b[0].name);
        long end = System.currentTimeMillis() + 90000;
        // Runs for at most 90 s until the result, state 10. While fighting more than 50 apart, it
        // holds RIGHT to close in. While fighting in reach, it presses '9' for the uppercuts. In
        // any other state it waits 20 ms.
        while (GameDriver.currentState() != 10 && System.currentTimeMillis() < end) {
            if (GameDriver.currentState() == 2 && b[0].distanceTo(b[1]) > 50) {
                GameDriver.hold(GameDriver.RIGHT);
                GameDriver.waitUntil("close in", 3000, () -> b[0].distanceTo(b[1]) <= 50 || GameDriver.currentState() != 2);
                GameDriver.release(GameDriver.RIGHT);
            } else if (GameDriver.currentState() == 2) {
                GameDriver.press('9');
            } else {
                Thread.sleep(20);
            }
        }
        GameDriver.fight(10, 1000);
        assertTrue("the opponent was never knocked down", b[1].knockdowns > 0);
        assertSame(b[0], GameDriver.get(f, "winner"));
        assertEquals(1, c.careerWins);
        assertEquals("rank becomes the opponent's", 20, c.careerRank);
        // The purse equals the fightPrice of 1000 seen in test2.
        assertEquals(1000, c.careerMoney);
        assertEquals(1000, c.careerEarnings);
        assertTrue("next opponent unlocked", c.unlockedFlags[19]);
        GameDriver.press(GameDriver.FIRE);
        // FIRE on the result leads to state 11, and FIRE there leads to training, state 44 on the
        // trade screen.
        GameDriver.fight(11, 3000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitUntil("training", 8000, () -> GameDriver.screen() instanceof TradeScreen && GameDriver.currentState() == 44);
        assertEquals("saved rank", 20, savedInt(100));
        assertEquals("saved money", 1000, savedInt(68));
        assertEquals("uppercuts recorded", b[0].getStat(3, 1), c.careerRecords[3][1]);
        GameLoop ts = GameDriver.screen();
        GameDriver.hold(GameDriver.RIGHT);
        // Holding RIGHT spends the training points until budgetLeft reaches 0; SOFT_RIGHT then
        // confirms.
        GameDriver.waitUntil("points spent", 5000, () -> (Integer) GameDriver.get(ts, "budgetLeft") == 0);
        GameDriver.release(GameDriver.RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        hub();
        assertEquals("ten training points on health", 600, c.careerStats[0]);
    }

    /** Loss: a stopped player loses; the rank drops by one and the loss is saved. */
    @Test
    public void test4_careerLossDropsTheRank() throws Exception {
        SelectScreen f = chooseAndFight();
        Car[] b = GameDriver.boxers(f);
        // After the win, the rank is 20 and the next opponent is 19.
        assertEquals(c.opponentNumber, 19);
        // Setting isStopped on the player forces the loss without any punches.
        b[0].isStopped = true;
        GameDriver.fight(10, 3000);
        assertSame(b[1], GameDriver.get(f, "winner"));
        assertTrue(GameDriver.shows(c.textLine(126)));
        assertEquals(1, c.careerLosses);
        // The rank drops by one, from 20 back to 21.
        assertEquals(21, c.careerRank);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fight(11, 3000);
        GameDriver.press(GameDriver.FIRE);
        hub();
        assertEquals("saved rank", 21, savedInt(100));
        assertEquals("saved losses", 1, savedInt(52));
    }

    /** No. 1: beating the top of the division shows the trophy pages and moves to the next division. */
    @Test
    public void test5_numberOneMovesUpADivision() throws Exception {
        // Setting rank 16 makes the first opponent number 15.
        c.careerRank = 16;
        SelectScreen f = chooseAndFight();
        assertEquals(15, c.opponentNumber);
        Car[] b = GameDriver.boxers(f);
        b[1].isStopped = true;
        GameDriver.fight(10, 3000);
        assertEquals(15, c.careerRank);
        GameDriver.press(GameDriver.FIRE);
        // After the result, FIRE steps through states 12, 19 and 20 before training. The fight
        // waits 3.6 s on state 20 before the final FIRE.
        GameDriver.fight(12, 3000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fight(19, 3000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fight(20, 3000);
        Thread.sleep(3600);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitUntil("training", 8000, () -> GameDriver.screen() instanceof TradeScreen && GameDriver.currentState() == 44);
        assertEquals(1, c.careerDivision);
        assertEquals(15, c.careerRank);
        // After the move the rank stays 15, the division becomes 1, and getRoundCount returns 10.
        assertEquals("ten rounds from the second division on", 10, c.getRoundCount());
        assertEquals("saved division", 1, savedInt(96));
    }
}
