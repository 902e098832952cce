import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

/**
 * A text font: a device font with its own colour, line height and letter spacing.
 * Its resource (1106..1110) is one line of words: face style size spacing height colour,
 * e.g. "system bold small 1 13 FFD040" (height 0 = the device font's height).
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
    private int colour;

    /** Reads font resource id; n is not needed by this font. */
    public static Font load(ResourceFile file, int id, int n)
    {
        String[] words = new String[6];
        int count = 0;
        StringBuffer word = new StringBuffer();
        InputStream in = file.open(id);
        boolean comment = false;
        int c;
        do {
            try {
                c = in.read();
            } catch (IOException e) {
                c = -1;
            }
            if (c == '#') {
                comment = true;
            } else if (c == '\n') {
                comment = false;
            }
            if (c > ' ' && !comment) {
                word.append((char) c);
            } else if (word.length() > 0 && count < words.length) {
                words[count++] = word.toString();
                word.setLength(0);
            }
        } while (c >= 0);
        int faceBits = words[0].equals("monospace") ? javax.microedition.lcdui.Font.FACE_MONOSPACE
                : words[0].equals("proportional") ? javax.microedition.lcdui.Font.FACE_PROPORTIONAL
                : javax.microedition.lcdui.Font.FACE_SYSTEM;
        int styleBits = words[1].equals("bold") ? javax.microedition.lcdui.Font.STYLE_BOLD : javax.microedition.lcdui.Font.STYLE_PLAIN;
        int sizeBits = words[2].equals("large") ? javax.microedition.lcdui.Font.SIZE_LARGE
                : words[2].equals("medium") ? javax.microedition.lcdui.Font.SIZE_MEDIUM
                : javax.microedition.lcdui.Font.SIZE_SMALL;
        Font font = new Font();
        font.face = javax.microedition.lcdui.Font.getFont(faceBits, styleBits, sizeBits);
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
        return this.face.charWidth(c) + this.spacing;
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
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.height;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= this.face.getBaselinePosition() + (this.height - this.face.getHeight() >> 1);
        }
        y += this.height - this.face.getHeight() >> 1;
        int oldColour = g.getColor();
        javax.microedition.lcdui.Font oldFace = g.getFont();
        g.setColor(this.colour);
        g.setFont(this.face);
        for (int i = offset; i < offset + length && chars[i] != '\0'; i++) {
            g.drawChar(chars[i], x, y, Graphics.TOP | Graphics.LEFT);
            x += this.charWidth(chars[i]);
        }
        g.setFont(oldFace);
        g.setColor(oldColour);
    }
}
