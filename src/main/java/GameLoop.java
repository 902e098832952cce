import javax.microedition.lcdui.Graphics;

public abstract class GameLoop
    implements Runnable
{

    public BoxingCanvas canvas;
    public int index;
    public long lastTimeMs;
    public boolean running;
    public int delay;
    public Thread worker;
    public int phase;

    public GameLoop(BoxingCanvas pParentCanvas)
    {
        canvas = pParentCanvas;
        index = 0;
        lastTimeMs = 0L;
        running = false;
        delay = -1;
        phase = 0;
    }

    public abstract void update();

    public abstract void resume();

    public abstract void init();

    public abstract void cleanup();

    public abstract void render(Graphics g);

    public abstract void step(long l);

    /**
     * This is synchronized, so workers started by startWithDelay and restart run one at a time.
     */
    public final synchronized void run()
    {
        update();
        // When the canvas is suspended, the pending input is not delivered but stays stored in
        // delay.
        if(canvas.suspended)
        {
            return;
        } else
        {
            // -1 means no pending input to deliver after the update
            if(delay != -1)
                onInput(delay);
            return;
        }
    }

    public abstract void resize(int i, int j);

    public abstract void onInput(int i);

    public abstract void finish();

    public final void startWithDelay(int i)
    {
        delay = i;
        running = false;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Unlike startWithDelay, this leaves delay unchanged, so an earlier value is delivered again
     * after update.
     */
    public final void restart()
    {
        running = false;
        worker = new Thread(this);
        worker.start();
    }
}
