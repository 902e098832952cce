import javax.microedition.lcdui.Graphics;

public class Animation
{
    public int current;
    public boolean playing;
    public boolean visible;

    public Animation(SpriteBank bank) {}
    public void setAnimation(int id, boolean restart, boolean loop) {}
    public void update(int ms) {}
    public void draw(Graphics g, int x, int y) {}
}
