import javax.microedition.lcdui.Graphics;

public class Font
{
    public Font secondary;
    public int height;
    public int spacing;

    public static Font load(ResourceFile file, int id, int n) { return new Font(); }
    public static Font loadImageFont(ResourceFile file, int id, int n, boolean flag) { return new Font(); }
    public int charWidth(char c) { return 0; }
    public int charsWidth(char[] chars, int offset, int length) { return 0; }
    public int stringWidth(String s) { return 0; }
    public void drawString(Graphics g, String s, int x, int y, int anchor) {}
    public void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {}
}
