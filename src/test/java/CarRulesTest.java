/*
 * Runs the boxers' rules straight on the objects, not through key timing. fight builds a fight
 * screen for two chosen boxers. ready unfreezes both boxers and places them a set gap apart. step
 * advances both boxers in 10 ms ticks. punch and stance feed keys to one boxer and then step both
 * boxers. Damage is read as the rise in the target's roundScore. Every test shares one canvas that
 * is started once, and each fight call overwrites the canvas's choices, so each scenario builds a
 * new fight.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The boxer's rules (hits, damage, knockdowns, count, stoppage) and the round scoring, on the real fight
 * screen's two boxers stepped with fixed times (the running game waits at its sound question meanwhile).
 */
public class CarRulesTest {
    /**
     * Key bit masks as Car.onKey takes them; JAB sets two bits at once (0x1000 | 0x20).
     */
    static final int JAB = 0x1020, CROSS = 8, UPPERCUT = 512, GUARD = 0x2000, DUCK = 0x4000;
    static BoxingCanvas c;

    @BeforeClass
    public static void startGame() throws Exception {
        c = GameDriver.start();
        // Sound is switched off after the game has started and stays off for every test in the
        // class.
        BoxingCanvas.soundEnabled = false;
    }

    /** A fight screen of boxer p against boxer r (exhibition, or the tutorial when tutorial is set). */
    static SelectScreen fight(int p, int r, boolean tutorial) {
        // By the helper's own comment, playMode 2 gives the tutorial and 0 an exhibition; the
        // arena is always the first one.
        c.playMode = tutorial ? 2 : 0;
        c.playerChoice = p;
        c.opponentChoice = r;
        c.arenaIndex = 0;
        SelectScreen s = new SelectScreen(c, c.spriteBank);
        s.loadContent();
        return s;
    }

    static Car[] ready(SelectScreen s, int gap) throws Exception {
        Car[] b = GameDriver.boxers(s);
        b[0].frozen = false;
        b[1].frozen = false;
        // Positions are passed shifted left by 16, so a gap of 60 puts the rival at (100 + 60) <<
        // 16 = 160 << 16.
        b[0].setPosition(100 << 16);
        b[1].setPosition((100 + gap) << 16);
        return b;
    }

    static void step(Car[] b, int ms) {
        // The time is rounded up to 10 ms ticks: step(b, 800) runs 81 ticks (t = 0, 10, ..., 800),
        // and each tick updates b[0] before b[1].
        for (int t = 0; t < ms; t += 10) {
            b[0].update(10);
            b[1].update(10);
        }
    }

    /** a throws the punch on keyBits and both boxers live on for 800 ms; returns the damage b took. */
    static int punch(Car a, Car b, int keyBits) {
        int before = b.roundScore;
        // The zero calls on either side make the punch a single press and release that starts from
        // no keys held.
        a.onKey(0, 0);
        a.onKey(keyBits, 0);
        a.onKey(0, 0);
        Car[] both = { a, b };
        step(both, 800);
        return b.roundScore - before;
    }

    /** b holds a stance (guard or duck) for 100 ms. */
    static void stance(Car b, int keyBits) {
        b.onKey(keyBits, 0);
        // The stance key is never released, so the stance is still held when the following punch
        // arrives.
        step(new Car[] { b, b.rival }, 100);
    }

    @Test
    public void punchesLandByReachGuardDuckStrengthAndResistance() throws Exception {
        Car[] b = ready(fight(9, 9, false), 100);
        // A gap of 100 is out of reach. By these asserts, row 0 of getStat holds the jab counts:
        // column 1 is throws and column 0 is hits.
        assertEquals("out of reach", 0, punch(b[0], b[1], JAB));
        assertEquals(1, b[0].getStat(0, 1));
        assertEquals(0, b[0].getStat(0, 0));

        b = ready(fight(9, 9, false), 60);
        int jab = punch(b[0], b[1], JAB);
        assertTrue("a jab in reach lands", jab > 0);
        assertEquals(1, b[0].getStat(0, 0));
        // Column 4 reads 100 after one hit from one throw.
        assertEquals(100, b[0].getStat(0, 4));
        // For a jab of 12, health must be at most the maximum minus 10 (12 * 5 / 6).
        assertTrue("the rival's health drops by the damage", b[1].getHealth() <= b[1].getMaxHealth() - jab * 5 / 6);
        int cross = punch(b[0], b[1], CROSS);
        assertTrue("a cross hits harder than a jab", cross > jab);

        b = ready(fight(9, 9, false), 50);
        stance(b[1], GUARD);
        int at = b[1].getX();
        assertEquals("a guard stops a jab", 0, punch(b[0], b[1], JAB));
        // A blocked jab moves the guarding boxer's getX by exactly 4.
        assertEquals("a blocked jab pushes the guard back", at + 4, b[1].getX());
        stance(b[1], GUARD);
        int upperGuarded = punch(b[0], b[1], UPPERCUT);
        assertTrue("an uppercut beats the guard", upperGuarded > 0);

        b = ready(fight(9, 9, false), 50);
        stance(b[1], DUCK);
        assertEquals("ducking avoids a jab", 0, punch(b[0], b[1], JAB));
        stance(b[1], DUCK);
        int upperDucked = punch(b[0], b[1], UPPERCUT);
        // The tolerance of 1 absorbs integer rounding: for a guarded uppercut of 20, the ducked
        // one must land between 29 and 31.
        assertEquals("an uppercut hurts a ducking boxer half as much again", upperGuarded * 3 / 2, upperDucked, 1);

        Car[] strong = ready(fight(2, 9, false), 60);
        // Each side is compared with the jab of boxer 9 against boxer 9 measured above.
        assertTrue("strength adds damage", punch(strong[0], strong[1], JAB) > jab);
        Car[] tough = ready(fight(9, 4, false), 60);
        assertTrue("resistance takes damage off", punch(tough[0], tough[1], JAB) < jab);
    }

    /** Uppercuts by boxer 0 until r is down; returns how many it took. */
    static int knockDown(Car[] b, Car a, Car r) {
        // The limit of 200 tries ends the loop when the target can never go down, as in the
        // tutorial case below.
        int n = 0;
        while (!r.isKnockedDown() && n < 200) {
            // Before every uppercut the boxers are reset 50 apart with the attacker on the left:
            // b[0] at 100, or the rival attacking from 100 against b[0] at 150.
            a.setPosition((a == b[0] ? 100 : 150) << 16);
            r.setPosition((a == b[0] ? 150 : 100) << 16);
            punch(a, r, UPPERCUT);
            n++;
        }
        return n;
    }

    @Test
    public void knockdownsCountGetUpAndThreeInARoundStopTheFight() throws Exception {
        Car[] b = ready(fight(0, 4, false), 50);
        assertTrue(knockDown(b, b[0], b[1]) < 200);
        assertEquals(1, b[1].knockdowns);
        // The knockdown's 150 comes on top of the damage of the punch that caused it, so the total
        // is above 150.
        assertTrue("a knockdown scores 150", b[1].roundScore > 150);
        assertFalse("the count starts after the fall", b[1].isLyingDown());
        step(b, 700);
        assertTrue(b[1].isLyingDown());
        int landed = b[0].getStat(3, 0);
        punch(b[0], b[1], UPPERCUT);
        assertEquals("no hitting a boxer on the floor", landed, b[0].getStat(3, 0));
        int peak = b[1].getPeakHealth();
        // 9.5 s is long enough for the computer boxer's count to end.
        step(b, 9500);
        assertFalse("the computer boxer beats the count", b[1].isKnockedDown());
        assertTrue("getting up costs health for good", b[1].getPeakHealth() < peak);

        knockDown(b, b[0], b[1]);
        step(b, 9500);
        assertFalse(b[1].isStopped);
        knockDown(b, b[0], b[1]);
        assertTrue("third knockdown in a round stops the fight", b[1].isStopped);

        // Here the player is the one knocked down. He stays down until wonGetUpGame is set, which
        // stands in for winning the aim game.
        Car[] p = ready(fight(19, 0, false), 50);
        int drag = p[0].getAimPull();
        knockDown(p, p[1], p[0]);
        step(p, 12000);
        assertTrue("the player stays down until he wins the aim game", p[0].isKnockedDown());
        assertTrue("each knockdown makes the aim pull harder", p[0].getAimPull() > drag);
        p[0].wonGetUpGame = true;
        step(p, 700);
        assertFalse(p[0].isKnockedDown());

        Car[] t = ready(fight(0, 0, true), 50);
        knockDown(t, t[0], t[1]);
        // knockDown gives up after 200 uppercuts here, because the tutorial rival never goes down.
        assertEquals("nobody goes down in the tutorial", 0, t[1].knockdowns);
    }

    /** Less damage taken wins the round (a tie goes to the player); more rounds won wins the decision. */
    @Test
    public void roundsAndDecisionAreScoredByDamageTaken() throws Exception {
        // Each pair is {player, rival} damage. The player wins round 1 (10 < 20) and round 3 (a
        // tie goes to the player), which makes 2 rounds won out of 6.
        int[][] rounds = { { 10, 20 }, { 30, 20 }, { 20, 20 }, { 50, 0 }, { 50, 0 }, { 50, 0 } };
        SelectScreen s = fight(9, 9, false);
        Car[] b = GameDriver.boxers(s);
        for (int[] r : rounds) {
            b[0].roundScore = r[0];
            b[1].roundScore = r[1];
            // Each changeState(6) scores one round from the roundScores set just before it;
            // changeState(10) then decides the fight.
            s.changeState(6);
        }
        assertEquals((byte) 2, GameDriver.get(s, "roundsWon"));
        s.changeState(10);
        assertSame("two rounds of six lose on points", b[1], GameDriver.get(s, "winner"));

        s = fight(9, 9, false);
        b = GameDriver.boxers(s);
        for (int i = 0; i < 6; i++) {
            // The player takes 0 against 10 in the first four rounds and 99 against 10 in the last
            // two, which makes 4 of 6.
            b[0].roundScore = i < 4 ? 0 : 99;
            b[1].roundScore = 10;
            s.changeState(6);
        }
        s.changeState(10);
        assertSame("four rounds of six win on points", b[0], GameDriver.get(s, "winner"));
    }
}
