import javax.microedition.lcdui.Graphics;

public abstract class GameLoop
    implements Runnable
{

    public BoxingCanvas canvas;
    public int currentState;
    public long stateTimeMs;
    public boolean loaded;
    public int stateAfterLoad;
    public Thread worker;
    public int loadProgress;

    public GameLoop(BoxingCanvas pParentCanvas)
    {
        canvas = pParentCanvas;
        currentState = 0;
        stateTimeMs = 0L;
        loaded = false;
        stateAfterLoad = -1;
        loadProgress = 0;
    }

    public abstract void loadContent();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void cleanup();

    public abstract void render(Graphics g);

    public abstract void step(long elapsed);

    /**
     * This is synchronized, so loader threads started by startLoading and restartLoading run one at a time.
     */
    public final synchronized void run()
    {
        loadContent();
        // When the canvas is suspended, the pending state is not entered but stays stored in
        // stateAfterLoad.
        if(canvas.suspended)
        {
            return;
        } else
        {
            // -1 means no state to enter after loading
            if(stateAfterLoad != -1)
                changeState(stateAfterLoad);
            return;
        }
    }

    public abstract void handleKeys(int heldKeys, int softKeys);

    public abstract void changeState(int state);

    public abstract void requestRedraw();

    public final void startLoading(int state)
    {
        stateAfterLoad = state;
        loaded = false;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Unlike startLoading, this leaves stateAfterLoad unchanged, so the earlier state is entered
     * again after loading.
     */
    public final void restartLoading()
    {
        loaded = false;
        worker = new Thread(this);
        worker.start();
    }
}
