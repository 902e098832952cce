/*
 * Starts the game with GameDriver, reaches the title, accepts the tutorial offer with the right
 * soft key, then plays the first tutorial steps with key presses and holds. Each step is awaited
 * by polling with a timeout, and state is read straight from the fight screen and its boxers, b[0]
 * being the one that reads keys.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The first-run tutorial offer and the tutorial's steps, played with the keys. */
public class TutorialTest {
    @Test
    public void tutorialOfferStartsTheTutorialAndItsStepsAdvance() throws Exception {
        BoxingCanvas c = GameDriver.start();
        GameDriver.toTitle(false);
        assertTrue("first start", c.isTutorial());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitUntil("tutorial offer", 3000, () -> GameDriver.state() == 20);
        assertTrue(GameDriver.shows(c.textLine(158)));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitUntil("tutorial intro", 8000, () -> GameDriver.screen() instanceof SelectScreen
                && GameDriver.currentState() == 22);
        SelectScreen f = GameDriver.fight(21, 8000);
        Car[] b = GameDriver.boxers(f);
        assertEquals(c.textLine(87), b[1].name);
        assertEquals(0, f.tutorialStep);
        int partnerAt = b[1].position;

        // A key sent before the boxer has read input could go unnoticed, so this waits until
        // prevHeld leaves -1.
        GameDriver.waitUntil("keys read by the boxer", 2000, () -> (Integer) GameDriver.get(b[0], "prevHeld") != -1);
        GameDriver.press('3'); // a cross is the wrong move on step 0
        assertTrue("wrong move not noticed", b[1].wrongMoveTime > 0);
        assertEquals(0, f.tutorialStep);

        GameDriver.hold(GameDriver.RIGHT);
        GameDriver.waitUntil("step 1 (walked up)", 5000, () -> f.tutorialStep == 1);
        GameDriver.release(GameDriver.RIGHT);
        GameDriver.hold(GameDriver.LEFT);
        GameDriver.waitUntil("step 2 (stepped back)", 5000, () -> f.tutorialStep == 2);
        GameDriver.release(GameDriver.LEFT);
        assertEquals("the partner stands still before step 16", partnerAt, b[1].position);

        GameDriver.hold(GameDriver.RIGHT);
        // Walk in until the boxers are at most 70 apart, so that jabs can land.
        GameDriver.waitUntil("in reach", 5000, () -> b[0].distanceTo(b[1]) <= 70);
        GameDriver.release(GameDriver.RIGHT);
        // One jab need not land, so FIRE is pressed repeatedly for up to six seconds, stopping
        // once the step advances.
        long end = System.currentTimeMillis() + 6000;
        while (f.tutorialStep == 2 && System.currentTimeMillis() < end) {
            GameDriver.press(GameDriver.FIRE);
        }
        assertEquals("a landed jab completes step 2", 3, f.tutorialStep);
        // The top message, read by field name, should then match step 3's entry in
        // tutorialMessageIds.
        GameDriver.waitUntil("step 3 message", 2000,
                () -> (Integer) GameDriver.get(SelectScreen.class, "topMessageId") == f.tutorialMessageIds[3]);
    }
}
