/*
 * Pauses a real game through the phone's pauseApp and through the "Pause" command, resumes it with
 * a key, and ends it with "Ende". Each test ends its game, so that the next one finds the title
 * sequence.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pause, resume and end a running game. */
public class PauseAndEndTest extends MidletTest {

    @Test
    public void pausesFromPhoneAndCommandAndResumesWithKey() throws Exception {
        GameScreen game = startGame();
        Missile asteroid = asteroids(game)[0];

        // GameMidlet.pauseApp calls Controller.pause, which acts only on a running game that is
        // not the demo.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertPausedThenResumedByKey(game, asteroid);

        command("Pause");
        assertPausedThenResumedByKey(game, asteroid);
        game.endGame(true);
    }

    private static void assertPausedThenResumedByKey(GameScreen game, Missile asteroid) throws Exception {
        assertEquals(game.statePaused, game.state);
        assertEquals("Spiel unterbrochen", game.message);
        // Lets a frame that was already running finish before the position is sampled.
        Thread.sleep(150);
        int x = asteroid.x;
        int y = asteroid.y;
        Thread.sleep(500);
        assertTrue(x == asteroid.x && y == asteroid.y);

        // A key in a paused game only resumes it and sets no key bit, so fire doesn't shoot.
        press(game, Canvas.FIRE, 50);
        assertEquals(game.stateReady, game.state);
        assertNull(game.message);
        waitFor("the asteroid to move", 1000, () -> x != asteroid.x || y != asteroid.y);
    }

    @Test
    public void pauseWhileAchtungShowsHoldsTheLostShipUntilResumed() throws Exception {
        GameScreen game = startGame();
        calm(game);
        placeNextToShip(game, asteroids(game)[0], 0);
        waitFor("Achtung", 1000, () -> "Achtung".equals(game.message));
        command("Pause");
        assertEquals("Spiel unterbrochen", game.message);
        // Longer than the lost ship stays away in play, yet the game stays shown with its ship
        // gone.
        Thread.sleep(1500);
        assertEquals(game, current());
        assertFalse(ship(game).active);
        calm(game);
        press(game, Canvas.FIRE, 50);
        waitFor("the ship", 3000, () -> ship(game).active);
        // The crash costs exactly one life.
        assertEquals(2, game.lives);
        game.endGame(true);
    }

    @Test
    public void endCommandStopsAfterOneSecondWithoutScore() throws Exception {
        GameScreen game = startGame();
        shoot(game, asteroids(game)[0]);
        command("Ende");
        long ended = System.currentTimeMillis();
        waitFor("the title", 2000, () -> !(current() instanceof GameScreen));
        // endGame(false) takes about a second before the title returns, and, unlike game over,
        // stores no score.
        assertTrue(System.currentTimeMillis() - ended > 800);
        assertEquals(-1, storedScore());
    }
}
