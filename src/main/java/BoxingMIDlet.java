/*
 * MIDlet entry point that builds a BoxingCanvas, shows it full screen and runs it on its own
 * thread. It also creates the shared commands and passes every command to the canvas. startApp
 * must run first to start the thread, and it resumes the canvas whenever the canvas reports it is
 * suspended. pauseApp pauses the game, and destroyApp drops the thread reference and ends the
 * MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BoxingMIDlet extends MIDlet
    implements CommandListener
{

    private boolean started;
    private BoxingCanvas canvas;
    private Thread thread;
    /**
     * The commands are public static, so the canvas and other code can match a received command by
     * reference; they exist only after the constructor runs.
     */
    public static Command exitCommand;
    public static Command confirmCommand;
    public static Command selectCommand;
    public static Command backCommand;
    public static Command acceptCommand;
    public static Command cancelCommand;
    public static Command screenCommand;
    public static Command infoCommand;
    public static Command nextCommand;
    public static Command prevCommand;
    public static Command saveCommand;
    public static Command playCommand;
    

    public BoxingMIDlet()
    {
        started = false;
        Display.getDisplay(this);
        canvas = new BoxingCanvas(this);
        thread = new Thread(canvas);
        // All the commands share priority 20.
        exitCommand = new Command(canvas.textLine(66),Command.EXIT,20);
        confirmCommand = new Command(canvas.textLine(67),Command.OK,20);
        selectCommand = new Command(canvas.textLine(68),Command.OK,20);
        backCommand = new Command(canvas.textLine(69),Command.BACK,20);
        acceptCommand = new Command(canvas.textLine(70),Command.OK,20);
        cancelCommand = new Command(canvas.textLine(71),Command.BACK,20);
        screenCommand = new Command(canvas.textLine(72),Command.SCREEN,20);
        infoCommand = new Command(canvas.textLine(73),Command.SCREEN,20);
        nextCommand = new Command(canvas.textLine(74),Command.OK,20);
        prevCommand = new Command(canvas.textLine(75),Command.SCREEN,20);
        saveCommand = new Command(canvas.textLine(76),Command.OK,20);
        playCommand = new Command(canvas.textLine(77),Command.OK,20);
        // Registering here routes every command on the canvas into commandAction.
        canvas.setCommandListener(this);
    }

    
    public final void startApp()
    {
        // startApp runs again after every pauseApp, so the canvas thread is started only on the
        // first call.
        if(!started)
        {
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            thread = new Thread(canvas);
            started = true;
            thread.start();
        }
        // This runs on every call, including the first, so a resume after pauseApp needs no
        // separate path.
        if(canvas.suspended)
            canvas.resumeGame();
    }

    public final void pauseApp()
    {
        if(canvas != null)
            canvas.pauseGame();
    }

    public final void destroyApp(boolean unconditional)
    {
	    if (thread != null) {
	    	thread = null;
	    }
        notifyDestroyed();
    }

    public final void commandAction(Command c, Displayable d)
    {
        if(c == exitCommand)
        {
            // Any exception from shutting down is swallowed, so the canvas still receives the exit
            // command below.
            try
            {
                destroyApp(false);
                notifyDestroyed();
            }
            catch(Exception exception) { }
        }
        canvas.handleCommand(c);
    }
}
