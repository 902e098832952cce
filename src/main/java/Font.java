import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A text font: a device font with its own colour, line height and letter spacing.
 * Its resource (1106..1110) is one line of words: face style size spacing height colour,
 * e.g. "system bold small 1 13 FFD040" (height 0 = the device font's height); a "pixel" face is
 * followed by its glyphs, one line each: the character and its 15 bits.
 * Text is drawn one character at a time, so the drawn width is charsWidth; a '\0' ends a text.
 */
public class Font
{
    /** The companion font (assigned by BoxingCanvas). */
    public Font secondary;
    /** Line height used for layout. */
    public int height;
    /** Extra pixels after every character. */
    public int spacing;

    private javax.microedition.lcdui.Font face;
    /** Face "pixel": 3x5 glyphs by character - 32, 15 bits, top row first (lower case drawn as upper case). */
    private int[] glyphs;
    private int colour;

    /** Reads font resource id; n is not needed by this font. */
    public static Font load(ResourceFile file, int id, int n)
    {
        Vector rows = SpriteBank.readRows(file.open(id));
        String[] words = (String[]) rows.elementAt(0);
        Font font = new Font();
        if (words[0].equals("pixel")) {
            font.glyphs = new int[96];
            for (int i = 1; i < rows.size(); i++) {
                String[] glyph = (String[]) rows.elementAt(i);
                font.glyphs[glyph[0].charAt(0) - 32] = Integer.parseInt(glyph[1], 2);
            }
        } else {
            int faceBits = words[0].equals("monospace") ? javax.microedition.lcdui.Font.FACE_MONOSPACE
                    : words[0].equals("proportional") ? javax.microedition.lcdui.Font.FACE_PROPORTIONAL
                    : javax.microedition.lcdui.Font.FACE_SYSTEM;
            int styleBits = words[1].equals("bold") ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN;
            int sizeBits = words[2].equals("large") ? javax.microedition.lcdui.Font.SIZE_LARGE
                    : words[2].equals("medium") ? javax.microedition.lcdui.Font.SIZE_MEDIUM
                    : javax.microedition.lcdui.Font.SIZE_SMALL;
            font.face = javax.microedition.lcdui.Font.getFont(faceBits, styleBits, sizeBits);
        }
        font.spacing = Integer.parseInt(words[3]);
        font.height = Integer.parseInt(words[4]);
        if (font.height <= 0) {
            font.height = font.face.getHeight();
        }
        font.colour = Integer.parseInt(words[5], 16);
        return font;
    }

    /** The title font; it reads the same format as load. */
    public static Font loadImageFont(ResourceFile file, int id, int n, boolean flag)
    {
        return load(file, id, n);
    }

    public int charWidth(char c)
    {
        return (this.glyphs != null ? 3 : this.face.charWidth(c)) + this.spacing;
    }

    /** Width of chars[offset..offset+length), up to a '\0'. */
    public int charsWidth(char[] chars, int offset, int length)
    {
        int w = 0;
        for (int i = offset; i < offset + length && chars[i] != '\0'; i++) {
            w += this.charWidth(chars[i]);
        }
        return w;
    }

    public int stringWidth(String s)
    {
        return this.charsWidth(s.toCharArray(), 0, s.length());
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        this.drawChars(g, s.toCharArray(), 0, s.length(), x, y, anchor);
    }

    /**
     * Draws chars[offset..offset+length) up to a '\0'. Anchor: LEFT (or none), HCENTER or RIGHT;
     * TOP (or none), VCENTER (top = y - height / 2), BOTTOM or BASELINE. Keeps the Graphics colour and font.
     */
    public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor)
    {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= this.charsWidth(chars, offset, length) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.charsWidth(chars, offset, length);
        }
        int faceHeight = this.glyphs != null ? 5 : this.face.getHeight();
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.height;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= (this.glyphs != null ? 5 : this.face.getBaselinePosition()) + (this.height - faceHeight >> 1);
        }
        y += this.height - faceHeight >> 1;
        int oldColour = g.getColor();
        javax.microedition.lcdui.Font oldFace = g.getFont();
        g.setColor(this.colour);
        if (this.face != null) {
            g.setFont(this.face);
        }
        for (int i = offset; i < offset + length && chars[i] != '\0'; i++) {
            if (this.glyphs == null) {
                g.drawChar(chars[i], x, y, Graphics.TOP | Graphics.LEFT);
            } else if (chars[i] > ' ' && chars[i] < 128) {
                int bits = this.glyphs[(chars[i] >= 'a' && chars[i] <= 'z' ? chars[i] - 32 : chars[i]) - 32];
                for (int p = 0; p < 15; p++) {
                    if ((bits >> 14 - p & 1) != 0) {
                        g.fillRect(x + p % 3, y + p / 3, 1, 1);
                    }
                }
            }
            x += this.charWidth(chars[i]);
        }
        g.setFont(oldFace);
        g.setColor(oldColour);
    }
}
