package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The Canvas under a game. It holds the screen size, the mode and the key bits, runs
 * initialize() once and each game's gameLoop() in a thread of its own, and turns the phone's
 * keys and the "Pause" and "Ende" commands into the game's calls.
 */
public abstract class Controller extends Canvas implements Runnable, CommandListener {

    /** Whether the game vibrates the phone. */
    public static boolean vibrationEnabled = true;

    public int screenWidth;

    public int screenHeight;

    /** 2 is the demo, which any key ends to start a real game. */
    public int mode = 0;

    /** The time in ms at which play ends; a real game has none. */
    public long timeLimit = Long.MAX_VALUE;

    /** 1 left, 2 right, 4 fire, 8 thrust, 0x10 hyperspace. */
    public int keyState = 0;

    private GameMidlet midlet;

    private boolean initialized = false;

    private boolean paused = false;

    private Thread thread;

    private Command pauseCommand = new Command("Pause", Command.SCREEN, 1);

    private Command endCommand = new Command("Ende", Command.STOP, 2);



    public Controller(GameMidlet midlet) {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        addCommand(pauseCommand);
        addCommand(endCommand);
        setCommandListener(this);
    }



    public abstract void initialize();

    public abstract void gameLoop();

    public abstract void resetGame();

    public abstract void setPaused(boolean paused);

    public abstract void endGame(boolean immediately);



    /**
     * Called by the game when a wave starts; a hook for games that want it.
     */
    protected void levelStarted() {
    }



    /**
     * Plays one game, the demo until duration ms have passed or a real one until it ends, and
     * returns when gameLoop has returned.
     */
    void play(boolean demo, long duration) throws InterruptedException {
        mode = demo ? 2 : 0;
        timeLimit = demo ? System.currentTimeMillis() + duration : Long.MAX_VALUE;
        keyState = 0;
        paused = false;
        thread = new Thread(this);
        thread.start();
        thread.join();
    }



    public void run() {
        if(!initialized) {
            initialize();
            initialized = true;
        }
        resetGame();
        gameLoop();
    }



    /**
     * Pauses a real game while it runs.
     */
    void pause() {
        if(mode != 2 && !paused && thread != null && thread.isAlive()) {
            paused = true;
            setPaused(true);
        }
    }



    /**
     * In the demo any key ends it at once and asks for a real game. In a paused game the key
     * resumes it. Otherwise the key's bit is set until the key is released.
     */
    protected void keyPressed(int keyCode) {
        if(mode == 2) {
            endGame(true);
            midlet.requestGame();
        } else if(paused) {
            paused = false;
            setPaused(false);
        } else {
            keyState |= keyBit(keyCode);
        }
    }



    protected void keyReleased(int keyCode) {
        keyState &= ~keyBit(keyCode);
    }



    private int keyBit(int keyCode) {
        switch(getGameAction(keyCode)) {
            case LEFT:
                return 1;
            case RIGHT:
                return 2;
            case FIRE:
                return 4;
            case UP:
                return 8;
            case DOWN:
                return 0x10;
            default:
                return 0;
        }
    }



    public void commandAction(Command c, Displayable d) {
        if(c == pauseCommand) {
            pause();
        } else if(c == endCommand) {
            paused = false;
            endGame(false);
        }
    }
}
