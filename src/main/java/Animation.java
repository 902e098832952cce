import javax.microedition.lcdui.Graphics;

/**
 * A sprite played frame by frame, with the frame count and frame time of its definition.
 * A one-shot ends on its last frame: playing and visible become false.
 */
public class Animation
{
    /** The sprite last started. */
    public int current;
    /** Set by setAnimation; false again once a one-shot has shown all its frames. */
    public boolean playing;
    /** Drawn only while visible; a fresh Animation is invisible. */
    public boolean visible;

    private final SpriteBank bank;
    private int frame;
    private int elapsed;
    private boolean loop;

    public Animation(SpriteBank bank)
    {
        this.bank = bank;
    }

    /** Starts sprite id at its first frame; visible = drawn from the start; loop = start again after the last frame. */
    public void setAnimation(int id, boolean visible, boolean loop)
    {
        this.current = id;
        this.frame = 0;
        this.elapsed = 0;
        this.loop = loop;
        this.playing = true;
        this.visible = visible;
    }

    /** Advances the animation by ms milliseconds. */
    public void update(int ms)
    {
        if (!this.playing) {
            return;
        }
        int id = this.current;
        boolean defined = id >= 0 && id < this.bank.frames.length;
        int count = defined ? Math.max(this.bank.frames[id], 1) : 1;
        int time = defined ? Math.max(this.bank.delay[id], 1) : 100;
        this.elapsed += ms;
        while (this.elapsed >= time) {
            this.elapsed -= time;
            this.frame++;
            if (this.frame >= count) {
                if (!this.loop) {
                    this.frame = count - 1;
                    this.playing = false;
                    this.visible = false;
                    return;
                }
                this.frame = 0;
            }
        }
    }

    /** Draws the current frame with its hotspot at (x, y). */
    public void draw(Graphics g, int x, int y)
    {
        if (this.visible) {
            this.bank.drawSprite(g, this.current, this.frame, x, y, false, false);
        }
    }
}
