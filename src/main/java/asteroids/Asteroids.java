/*
 * Sets up the game application. start builds the play screen and hands it to showScreens together
 * with three image paths and a matching table of delays.
 */
package asteroids;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameMidlet;
import unnamed.GameScreen;

public class Asteroids extends GameMidlet {
    private static Object[] resources;
    private static int[] delays;

    public void start() {
        GameScreen game = new GameScreen(this);
        // The screen goes into the fourth slot, which the static table leaves null, so it pairs
        // with the last delay entry.
        resources[3] = game;
        showScreens(game, resources, delays);
    }

    /**
     * @see GameMidlet#drawFrame(Graphics, Canvas, int)
     **/
    public void drawFrame(Graphics g, Canvas c, int frame) {

    }

    static {
        resources = new Object[] {
            "/ifone.png",
            "/atari.png",
            "/asteroids.png",
            null
        };

        delays = new int[] {
            2000,
            2000,
            2000,
            15000
        };
    }
}
