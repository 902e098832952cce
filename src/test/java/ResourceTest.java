/*
 * Checks the resource layer of one game started by startGame: text lookup and wrapping, the sprite
 * bank, animation timing and fonts. Drawing checks paint onto 320x320 images filled with
 * BACKGROUND. ink and inkBox then count or bound the pixels whose RGB differs from that colour, so
 * any colour a draw uses other than BACKGROUND counts as drawn. The sprite tests unload, reload
 * and make second copies in the running game's own bank, so they change state the game shares.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The resource layer as the game loaded it: text table and wrapping, sprites, animation timing, fonts. */
public class ResourceTest {
    static BoxingCanvas c;

    @BeforeClass
    public static void startGame() throws Exception {
        c = GameDriver.start();
    }

    /** Every text a screen wraps fits the width that screen wraps it to; '|' breaks, nothing is lost. */
    @Test
    public void textsWrapWithinTheirWidths() throws Exception {
        // Each row is a wrap width followed by the text ids wrapped to it. For example, {80, 30}
        // wraps text 30 to 80 pixels.
        int[][] uses = { { 132, 27, 28, 29, 31, 153, 159 }, { 112, 35, 110 }, { 80, 30 }, { 270, 102 },
                { 272, 0, 148, 149, 150, 151 }, { 312, 81, 82, 83, 84, 85, 86, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97,
                        98, 99, 100, 101 } };
        // Read once before the loops, so each wrapTextId call is expected to refill these same
        // arrays.
        char[][] lines = (char[][]) GameDriver.get(c, "textLines");
        for (int[] use : uses) {
            for (int k = 1; k < use.length; k++) {
                String text = c.textLine(use[k]);
                int n = c.wrapTextId(use[k], c.font, use[0]);
                StringBuilder joined = new StringBuilder();
                for (int i = 0; i < n; i++) {
                    // The -1 limit keeps an empty, all-'\0' line as an empty string. Without it,
                    // split returns an empty array and [0] throws.
                    String line = new String(lines[i]).split("\0", -1)[0];
                    assertTrue("text " + use[k] + " line " + i + " wider than " + use[0] + ": " + line,
                            c.font.stringWidth(line) <= use[0]);
                    assertEquals("text " + use[k] + " keeps a '|' in line " + i, -1, line.indexOf('|'));
                    joined.append(line);
                }
                // Spaces and '|' are dropped on both sides, because the wrap may turn either into
                // a line break; every other character must survive in order.
                assertEquals("text " + use[k] + " lost characters", text.replaceAll("[| ]", ""),
                        joined.toString().replace(" ", ""));
                // A text with k '|' splits into k+1 pieces, so it needs at least k+1 lines. For
                // example, "A|B" needs 2.
                assertTrue("text " + use[k] + ": every '|' starts a new line", n >= text.split("\\|", -1).length);
            }
        }
    }

    /** Ids map to their own texts: the 12 command labels, the placeholder URL of 147, the last id. */
    @Test
    public void textLookupByIdHitsTheRightEntry() {
        // The exit and play commands take their labels from texts 66 and 77, the two ends of the
        // twelve label ids.
        assertEquals(c.textLine(66), BoxingMIDlet.exitCommand.getLabel());
        assertEquals(c.textLine(77), BoxingMIDlet.playCommand.getLabel());
        for (int id = 66; id <= 77; id++) {
            String s = c.textLine(id);
            assertTrue("label " + id + " empty or too long: '" + s + "'", s.length() > 0 && s.length() <= 8);
            assertEquals(-1, s.indexOf('|'));
        }
        // The first 16 characters of text 147 form the slot that MoreGamesTest expects the URL to
        // replace, so no '|' may break it.
        assertFalse("text 147 must keep its 16-character URL slot", c.textLine(147).substring(0, 16).contains("|"));
        assertTrue(c.textLine(147).length() > 16);
        assertTrue("text 160 (last id) missing", c.textLine(160).length() > 0);
    }

    /** Definitions are known before loading; unloaded draws nothing; loaded draws its box at the hotspot. */
    @Test
    public void spritesDrawAtTheirHotspotOnlyWhenLoaded() {
        SpriteBank bank = c.spriteBank;
        // The ring strip must be wider than 248 pixels and than the canvas.
        assertTrue("ring strip 127 must be wider than the ring and the screen",
                bank.spriteWidth(127, 0) > 248 && bank.spriteWidth(127, 0) > c.getWidth());
        // frames is indexed by sprite id.
        assertTrue("count sprite 141 needs 11 frames", bank.frames[141] >= 11);
        assertTrue(bank.spriteWidth(143, 0) > 0 && bank.spriteHeight(121, 0) > 0);
        // An unknown id reports width 0 instead of failing.
        assertEquals(0, bank.spriteWidth(9999, 0));

        int id = 143; // aim reticle: 20x20, hotspot (-10,-10)
        int w = bank.spriteWidth(id, 0), h = bank.spriteHeight(id, 0);
        // Unloaded first, so this draw goes through the unloaded path whatever earlier code
        // loaded.
        bank.unloadSprite(id);
        Image img = blank();
        bank.drawSprite(img.getGraphics(), id, 0, 100, 100, false, false);
        assertEquals("an unloaded sprite must draw nothing", 0, ink(img, 0, 0, 320, 320));
        bank.unloadSprite(id); // tolerated twice

        // Loading twice must not fail or change what is drawn.
        bank.loadSprite(c.resourceFile, id);
        bank.loadSprite(c.resourceFile, id);
        img = blank();
        // Drawn with frame 99, and the box is still expected.
        bank.drawSprite(img.getGraphics(), id, 99, 100, 100, false, false);
        int drawn = ink(img, 0, 0, 320, 320);
        assertTrue("loaded sprite not drawn", drawn > 0);
        // The hotspot (-10,-10) puts the top-left at 100-10 = 90, and all the ink must fall inside
        // the w by h box there.
        assertEquals("box of " + w + "x" + h + " must sit at (90,90)", drawn, ink(img, 90, 90, w, h));
        // Each 1x1 corner holds one inked pixel, so the top-left and bottom-right corners together
        // give 2.
        assertEquals("box corners", 2, ink(img, 90, 90, 1, 1) + ink(img, 90 + w - 1, 90 + h - 1, 1, 1));
        img = blank();
        bank.drawSprite(img.getGraphics(), id, 0, 100, 100, true, false);
        // Mirrored about x = 100, the box starts at 100+10-w. For this 20-wide reticle that is 90
        // again, so the flipped draw must stay on the same columns.
        assertEquals("flipped: box mirrored about x", drawn, ink(img, 100 + 10 - w, 90, w, h));
    }

    /** The rival's copy (loaded with makeSecondCopy set) looks different from the player's. */
    @Test
    public void secondCopyLoadLooksDistinct() {
        SpriteBank bank = c.spriteBank;
        bank.unloadSprite(13);
        bank.makeSecondCopy = false;
        // The layout is set again before each load of sprite 13, the second time together with
        // makeSecondCopy.
        bank.layout = SelectScreen.BOXER_LAYOUT_3;
        bank.loadSprite(c.resourceFile, 13);
        bank.makeSecondCopy = true;
        bank.layout = SelectScreen.BOXER_LAYOUT_3;
        bank.loadSprite(c.resourceFile, 13);
        bank.makeSecondCopy = false;
        bank.reset();
        Image a = blank();
        Image b = blank();
        bank.drawSprite(a.getGraphics(), 13, 0, 100, 200, false, false);
        // The last argument selects the second copy.
        bank.drawSprite(b.getGraphics(), 13, 0, 100, 200, false, true);
        int[] pa = new int[1], pb = new int[1];
        // One pixel at (100,150), 50 pixels above the anchor, where both copies are expected to
        // have ink.
        a.getRGB(pa, 0, 1, 100, 150, 1, 1);
        b.getRGB(pb, 0, 1, 100, 150, 1, 1);
        assertTrue("player's copy not drawn", (pa[0] & 0xFFFFFF) != 0);
        assertNotEquals("rival's copy must differ", pa[0], pb[0]);
    }

    /** A one-shot shows every frame for its frame time, then stops and hides; a loop goes on; fresh is hidden. */
    @Test
    public void animationTimingFollowsTheDefinitions() {
        SpriteBank bank = c.spriteBank;
        Animation fresh = bank.createAnimation();
        bank.loadSprite(c.resourceFile, 142);
        Image img = blank();
        // current is set directly and setAnimation is never called, so the animation keeps its
        // fresh, hidden state.
        fresh.current = 142;
        fresh.draw(img.getGraphics(), 100, 100);
        assertEquals("a fresh Animation draws nothing", 0, ink(img, 0, 0, 320, 320));

        // Frames times frame delay. For example, 4 frames at 100 ms give 400: update(399) is still
        // on the last frame, and one more millisecond ends it.
        int total = bank.frames[142] * bank.delay[142];
        Animation once = bank.createAnimation();
        once.setAnimation(142, true, false);
        once.update(total - 1);
        assertTrue("one-shot ended early", once.playing && once.visible);
        once.update(1);
        assertFalse("one-shot must stop after its last frame", once.playing);
        assertFalse("one-shot must hide after its last frame", once.visible);

        Animation loop = bank.createAnimation();
        loop.setAnimation(108, true, true);
        for (int i = 0; i < 20; i++) {
            // Twenty full frame times of the looping sprite 108 must leave it playing and visible.
            loop.update(bank.delay[108]);
        }
        assertTrue(loop.playing && loop.visible);
    }

    /** What a font draws spans exactly its charsWidth and sits where the anchor says; '\0' ends a text. */
    @Test
    public void fontsDrawWhatTheyMeasure() {
        Font[] fonts = { c.font, c.font.secondary, c.titleFont, c.titleFont.secondary, c.smallFont };
        String s = "Jab 5: WIN";
        for (int f = 0; f < fonts.length; f++) {
            Font font = fonts[f];
            int w = font.stringWidth(s);
            // Measuring a String and measuring the same chars must agree.
            assertEquals(w, font.charsWidth(s.toCharArray(), 0, s.length()));
            int[] box = inkBox(font, s, 40, 100, Graphics.LEFT | Graphics.TOP);
            assertTrue("font " + f + " drew nothing", box != null);
            // The left edge sits at x = 40, give or take one pixel, or later by up to the font's
            // spacing.
            assertTrue("font " + f + " left edge " + box[0], box[0] >= 39 && box[0] <= 41 + font.spacing);
            // The last glyph 'N' starts at 40+w-charWidth('N'), and the rightmost ink must lie
            // past that and before 40+w. For example, with w = 70 and an 'N' 7 wide, it lies
            // between 103 and 110.
            int lastStart = 40 + w - font.charWidth('N');
            assertTrue("font " + f + " right edge " + box[2] + " vs width " + w, box[2] > lastStart && box[2] < 40 + w);
            assertTrue("font " + f + " top " + box[1], box[1] >= 100 && box[3] < 100 + Math.max(font.height, 20));

            int[] centred = inkBox(font, s, 160, 150, Graphics.HCENTER | Graphics.VCENTER);
            // HCENTER puts the text's start at 160-(w>>1), for example 125 for w = 71. The ink's
            // offset from that start must match the left-anchored draw.
            assertEquals("font " + f + " HCENTER", box[0] - 40, centred[0] - (160 - (w >> 1)));
            assertTrue("font " + f + " VCENTER", centred[1] >= 150 - font.height / 2 - 1 && centred[3] <= 150 + font.height / 2 + 1);

            char[] z = "AB\0CD".toCharArray();
            // The '\0' at index 2 ends the text, so a count of 5 still measures as "AB".
            assertEquals(font.stringWidth("AB"), font.charsWidth(z, 0, 5));
            Image img = blank();
            font.drawChars(img.getGraphics(), z, 0, 5, 40, 100, Graphics.LEFT | Graphics.TOP);
            // No ink may appear from the end of "AB" rightwards, over a 100x40 area starting at y
            // = 90.
            assertEquals("font " + f + " drew past '\\0'", 0, ink(img, 40 + font.stringWidth("AB"), 90, 100, 40));
        }
    }

    /**
     * Returns {minX, minY, maxX, maxY} of the inked pixels, or null when nothing was drawn. Pixels
     * are read row by row, so i%320 is the column and i/320 the row.
     */
    private static int[] inkBox(Font font, String s, int x, int y, int anchor) {
        Image img = blank();
        Graphics g = img.getGraphics();
        font.drawString(g, s, x, y, anchor);
        int[] px = new int[320 * 320];
        img.getRGB(px, 0, 320, 0, 0, 320, 320);
        int[] box = null;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) != BACKGROUND) {
                int cx = i % 320, cy = i / 320;
                if (box == null) {
                    box = new int[] { cx, cy, cx, cy };
                }
                box[0] = Math.min(box[0], cx);
                box[1] = Math.min(box[1], cy);
                box[2] = Math.max(box[2], cx);
                box[3] = Math.max(box[3], cy);
            }
        }
        return box;
    }

    /** A colour no font draws with (the small font is black). */
    private static final int BACKGROUND = 0x336699;

    private static Image blank() {
        Image img = Image.createImage(320, 320);
        Graphics g = img.getGraphics();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, 320, 320);
        return img;
    }

    /**
     * Counts the pixels in the rectangle whose RGB, with alpha masked off, differs from
     * BACKGROUND.
     */
    private static int ink(Image img, int x, int y, int w, int h) {
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int p : px) {
            if ((p & 0xFFFFFF) != BACKGROUND) {
                n++;
            }
        }
        return n;
    }
}
