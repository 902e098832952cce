import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

public class SpriteBank
{
    public boolean mirrored;
    public int[] animOps;

    public void loadDefinitions(InputStream in) {}
    public void loadImages(InputStream in) {}
    public int firstFrame(int resId) { return 0; }
    public int lastFrame(int resId) { return 0; }
    public int getPalette(int resId) { return 0; }
    public void loadSprite(ResourceFile file, int id) {}
    public void unloadSprite(int id) {}
    public void unloadAll() {}
    public void preload(int id) {}
    public void start() {}
    public void reset() {}
    public void setPalette(int mode, int palette, int palIndex) {}
    public Animation createAnimation() { return new Animation(this); }
    public int spriteWidth(int id, int frame) { return 0; }
    public int spriteHeight(int id, int frame) { return 0; }
    public void drawSprite(Graphics g, int id, int frame, int x, int y, boolean flipX, boolean mirrored) {}
    public void drawSpriteClipped(Graphics g, int id, int frame, int x, int y, boolean flipX, boolean mirrored, boolean clip) {}
}
