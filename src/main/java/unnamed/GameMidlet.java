package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet base. startApp calls start() once; showScreens then runs the title sequence again
 * and again in a thread of its own, and a key pressed during it starts a real game.
 */
public abstract class GameMidlet extends MIDlet implements Runnable {

    private static GameMidlet instance;

    private boolean started = false;

    private volatile boolean destroyed = false;

    private volatile boolean gameRequested = false;

    private Controller game;

    private Object[] resources;

    private int[] delays;



    /**
     * Builds the game screen and calls showScreens.
     */
    public abstract void start();



    /**
     * Called while a splash screen is painted; frame is its index in the resources.
     */
    public void drawFrame(Graphics g, Canvas c, int frame) {
    }



    protected void startApp() {
        instance = this;
        if(!started) {
            started = true;
            start();
        }
    }



    protected void pauseApp() {
        if(game != null) {
            game.pause();
        }
    }



    protected void destroyApp(boolean unconditional) {
        destroyed = true;
        if(game != null) {
            game.endGame(true);
        }
        synchronized(this) {
            notifyAll();
        }
    }



    public static void show(Displayable d) {
        Display.getDisplay(instance).setCurrent(d);
    }



    /**
     * Shows each resource for its delay, in order: an image name as a splash screen, the game
     * itself as the demo. Then the sequence starts over.
     */
    public void showScreens(Controller game, Object[] resources, int[] delays) {
        this.game = game;
        this.resources = resources;
        this.delays = delays;
        new Thread(this).start();
    }



    public void run() {
        try {
            while(!destroyed) {
                for(int i = 0; i < resources.length && !gameRequested && !destroyed; ++i) {
                    if(resources[i] == game) {
                        game.play(true, delays[i]);
                    } else {
                        show(new Splash(Image.createImage((String) resources[i]), i));
                        synchronized(this) {
                            if(!gameRequested) {
                                wait(delays[i]);
                            }
                        }
                    }
                }

                if(gameRequested && !destroyed) {
                    gameRequested = false;
                    game.play(false, 0);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * A key during the title sequence: a real game comes next.
     */
    synchronized void requestGame() {
        gameRequested = true;
        notifyAll();
    }



    /**
     * Keeps the best score in the record store: one record, replaced only by a higher score.
     */
    public void submitScore(int score) {
        try {
            RecordStore store = RecordStore.openRecordStore("score", true);
            try {
                byte[] data = Integer.toString(score).getBytes();
                if(store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else if(score > Integer.parseInt(new String(store.getRecord(1)))) {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch(RecordStoreException ex) {
            ex.printStackTrace();
        }
    }



    private class Splash extends Canvas {

        private Image image;

        private int frame;

        Splash(Image image, int frame) {
            this.image = image;
            this.frame = frame;
        }

        protected void paint(Graphics g) {
            g.setColor(0x00);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            drawFrame(g, this, frame);
        }

        protected void keyPressed(int keyCode) {
            requestGame();
        }
    }
}
