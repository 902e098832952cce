import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The game's sprites. Resource 1103 defines each sprite (frame count, size, hotspot, frame time),
 * resource 1104 how its placeholder looks: a plain box of the sprite's size, filled and/or outlined.
 * A sprite draws only after loadSprite; a load with makeSecondCopy set also makes the second (rival's) copy.
 */
public class SpriteBank
{
    /** While set, every loadSprite also makes the second (rival's) copy; callers clear it. */
    public boolean makeSecondCopy;
    /** Layout records {resource, op, colour, group, 0} for the next loadSprite; cleared by reset(). */
    public int[] layout;

    /** Definitions by sprite id (read by Animation for the frame timing). */
    int[] frames = new int[0];
    int[] delay = new int[0];
    private int[] width = new int[0];
    private int[] height = new int[0];
    private int[] dx = new int[0];
    private int[] dy = new int[0];

    /** Placeholder look by sprite id: STYLE_* bits, fill and line colour. */
    private int[] style = new int[0];
    private int[] fill = new int[0];
    private int[] line = new int[0];
    /** Fill colour of the loaded copies, -1 while not loaded. */
    private int[] firstColour = new int[0];
    private int[] secondColour = new int[0];
    /** Palette chosen by setPalette for the tinted sprites, 0 = none. */
    private int palette;

    private static final int STYLE_FILL = 1;
    private static final int STYLE_LINE = 2;
    private static final int STYLE_TINT = 4;
    private static final int STYLE_NUMBER = 8;
    private static final int RIVAL = 0xE03030;
    private static final int[] TINTS = {
        0x2E5FD0, 0x2E9A48, 0xD0A020, 0x7A3EB0, 0x1FA5B5, 0x8A8A8A, 0x4060F0, 0x60B030, 0xA07040,
        0x30C090, 0xE0E0E0, 0x506070, 0xC0C040
    };

    /** Reads the definitions: one line "id frames width height dx dy msPerFrame" per sprite. */
    public void loadDefinitions(InputStream in)
    {
        Vector rows = readRows(in);
        int count = 0;
        for (int i = 0; i < rows.size(); i++) {
            count = Math.max(count, Integer.parseInt(((String[]) rows.elementAt(i))[0]) + 1);
        }
        this.frames = new int[count];
        this.delay = new int[count];
        this.width = new int[count];
        this.height = new int[count];
        this.dx = new int[count];
        this.dy = new int[count];
        this.style = new int[count];
        this.fill = new int[count];
        this.line = new int[count];
        this.firstColour = new int[count];
        this.secondColour = new int[count];
        for (int id = 0; id < count; id++) {
            this.style[id] = STYLE_FILL | STYLE_LINE;
            this.fill[id] = 0x404040;
            this.line[id] = 0x808080;
            this.firstColour[id] = -1;
            this.secondColour[id] = -1;
        }
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            int id = Integer.parseInt(row[0]);
            this.frames[id] = Integer.parseInt(row[1]);
            this.width[id] = Integer.parseInt(row[2]);
            this.height[id] = Integer.parseInt(row[3]);
            this.dx[id] = Integer.parseInt(row[4]);
            this.dy[id] = Integer.parseInt(row[5]);
            this.delay[id] = Integer.parseInt(row[6]);
        }
    }

    /** Reads the placeholder looks: one line "id style fill line" per sprite, colours as RRGGBB. */
    public void loadLooks(InputStream in)
    {
        Vector rows = readRows(in);
        for (int i = 0; i < rows.size(); i++) {
            String[] row = (String[]) rows.elementAt(i);
            int id = Integer.parseInt(row[0]);
            String kind = row[1];
            int bits = 0;
            if (kind.indexOf("fill") >= 0 || kind.indexOf("box") >= 0) {
                bits |= STYLE_FILL;
            }
            if (kind.indexOf("line") >= 0 || kind.indexOf("box") >= 0) {
                bits |= STYLE_LINE;
            }
            if (kind.indexOf("tint") >= 0) {
                bits |= STYLE_TINT;
            }
            if (kind.indexOf("number") >= 0) {
                bits |= STYLE_NUMBER;
            }
            this.style[id] = bits;
            this.fill[id] = Integer.parseInt(row[2], 16);
            this.line[id] = Integer.parseInt(row[3], 16);
        }
    }

    /** Palette handle of a palette resource (any stable number per resource). */
    public int firstPalette(int resId)
    {
        return resId - 1000;
    }

    public int lastPalette(int resId)
    {
        return resId - 1000;
    }

    public int getPalette(int resId)
    {
        return resId - 1000;
    }

    /** Makes sprite id drawable; safe to call again. With makeSecondCopy set it also makes the second copy. */
    public void loadSprite(ResourceFile file, int id)
    {
        if (id < 0 || id >= this.frames.length) {
            return;
        }
        int colour = this.fill[id];
        if ((this.style[id] & STYLE_TINT) != 0 && this.layout != null) {
            colour = layoutColour(this.layout);
        }
        if (!this.makeSecondCopy || this.firstColour[id] < 0) {
            this.firstColour[id] = colour;
        }
        if (this.makeSecondCopy) {
            this.secondColour[id] = blend(colour, RIVAL);
        }
    }

    public void unloadSprite(int id)
    {
        if (id >= 0 && id < this.frames.length) {
            this.firstColour[id] = -1;
            this.secondColour[id] = -1;
        }
    }

    /** Unloads every sprite (the definitions stay) and drops the fight's palette. */
    public void unloadAll()
    {
        for (int id = 0; id < this.frames.length; id++) {
            this.firstColour[id] = -1;
            this.secondColour[id] = -1;
        }
        this.palette = 0;
    }

    /** Nothing to prepare ahead: placeholders are made by loadSprite. */
    public void preload(int id)
    {
    }

    /** First call after a layout load: the layout was applied by loadSprite already. */
    public void start()
    {
    }

    /** Second call after a layout load: the layout is used up. */
    public void reset()
    {
        this.layout = null;
    }

    /** Selects the palette the tinted sprites are drawn with from now on. */
    public void setPalette(int mode, int palette, int palIndex)
    {
        this.palette = palette;
    }

    public Animation createAnimation()
    {
        return new Animation(this);
    }

    public int spriteWidth(int id, int frame)
    {
        return id >= 0 && id < this.width.length ? this.width[id] : 0;
    }

    public int spriteHeight(int id, int frame)
    {
        return id >= 0 && id < this.height.length ? this.height[id] : 0;
    }

    /**
     * Draws frame of sprite id with its hotspot at (x, y): top-left = (x + dx, y + dy); flipX mirrors the
     * hotspot (top-left = x - dx - width). second draws the copy made with makeSecondCopy set (the first copy if
     * there is none). Draws nothing for a sprite that is not loaded; keeps the clip and the colour.
     */
    public void drawSprite(Graphics g, int id, int frame, int x, int y, boolean flipX, boolean second)
    {
        if (id < 0 || id >= this.frames.length || this.firstColour[id] < 0 || this.frames[id] <= 0) {
            return;
        }
        int w = this.width[id];
        int h = this.height[id];
        int left = flipX ? x - this.dx[id] - w : x + this.dx[id];
        int top = y + this.dy[id];
        boolean useSecond = second && this.secondColour[id] >= 0;
        int colour = useSecond ? this.secondColour[id] : this.firstColour[id];
        int edge = useSecond ? RIVAL : this.line[id];
        if ((this.style[id] & STYLE_TINT) != 0 && this.palette > 0) {
            colour = TINTS[this.palette % TINTS.length];
            if (useSecond) {
                colour = blend(colour, RIVAL);
            }
        }
        int oldColour = g.getColor();
        if ((this.style[id] & STYLE_FILL) != 0) {
            g.setColor(colour);
            g.fillRect(left, top, w, h);
        }
        if ((this.style[id] & STYLE_LINE) != 0) {
            g.setColor(edge);
            g.drawRect(left, top, w - 1, h - 1);
        }
        if ((this.style[id] & STYLE_NUMBER) != 0) {
            if (frame >= this.frames[id]) {
                frame = this.frames[id] - 1;
            }
            g.setColor(edge);
            g.drawString(String.valueOf(Math.max(frame, 0) + 1), left + (w >> 1), top + (h - g.getFont().getHeight() >> 1),
                    Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(oldColour);
    }

    /** Draws like drawSprite, limited to the current clip (the Graphics keeps it). */
    public void drawSpriteClipped(Graphics g, int id, int frame, int x, int y, boolean flipX, boolean second, boolean clip)
    {
        this.drawSprite(g, id, frame, x, y, flipX, second);
    }

    /** A colour picked by the layout's colour choices, so that different layouts look different. */
    private static int layoutColour(int[] ops)
    {
        int sum = 0;
        for (int i = 0; i + 4 < ops.length; i += 5) {
            sum += ops[i + 2] * (ops[i + 3] * 5 + 1);
        }
        return TINTS[sum % TINTS.length];
    }

    private static int blend(int a, int b)
    {
        return (a >> 1 & 0x7F7F7F) + (b >> 1 & 0x7F7F7F);
    }

    /** Reads whitespace-separated words, one String[] per non-empty line; '#' starts a comment. */
    static Vector readRows(InputStream in)
    {
        Vector rows = new Vector();
        Vector row = new Vector();
        StringBuffer word = new StringBuffer();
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
            }
            if (c > ' ' && !comment) {
                word.append((char) c);
            } else if (word.length() > 0) {
                row.addElement(word.toString());
                word.setLength(0);
            }
            if ((c < 0 || c == '\n') && row.size() > 0) {
                String[] words = new String[row.size()];
                row.copyInto(words);
                rows.addElement(words);
                row.removeAllElements();
            }
            if (c == '\n') {
                comment = false;
            }
        } while (c >= 0);
        return rows;
    }
}
