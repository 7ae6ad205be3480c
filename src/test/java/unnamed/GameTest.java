/*
 * Plays real games in the headless emulator, pressing keys through its display and reading or
 * setting the game's fields, some by reflection, between frames. Each test starts from a splash
 * screen with startGame, and most then park the asteroids with calm so that nothing collides by
 * chance. Results are awaited with waitFor and a timeout, not counted in frames. The MIDlet starts
 * once for the class, so static state such as GameScreen.level and the record store carries over
 * from test to test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** A real game, played with the keys. */
public class GameTest extends MidletTest {

    /**
     * Ends any game still shown with immediately set, then waits for the title so that the next
     * test's startGame finds a splash screen.
     */
    @After
    public void endRunningGame() throws Exception {
        // A test that already reached game over leaves a splash screen here, and instanceof is
        // false for a null screen too.
        if(current() instanceof GameScreen) {
            ((GameScreen) current()).endGame(true);
        }
        waitFor("the title", 1000, () -> !(current() instanceof GameScreen));
    }

    @Test
    public void keyDuringDemoStartsRealGame() throws Exception {
        // The demo's ship is in play only once its wave is set up, which would undo an earlier key.
        waitFor("the demo", 25000, () -> current() instanceof GameScreen && ship((GameScreen) current()).active);
        // A key in mode 2 ends the demo and requests a game, and the title thread then calls
        // play(false, 0) on this same object, so the reference stays valid.
        GameScreen game = (GameScreen) current();
        display().keyPressed(game.getKeyCode(Canvas.LEFT));
        waitFor("the real game", 1000, () -> game.mode != 2 && !GameScreen.demoMode && ship(game).active);
        assertEquals(Long.MAX_VALUE, game.timeLimit);
        assertEquals(1, GameScreen.level);
        assertEquals(3, game.lives);
        assertEquals(0, game.score);
        Ship ship = ship(game);
        // The ship starts centred: a 128-pixel field (131072) and a 10-pixel ship (10240) give x =
        // (131072 - 10240) / 2 = 60416, pixel 59.
        assertEquals((GameMath.worldWidth - ship.width) / 2, ship.x);
    }

    @Test
    public void turnsThrustsCoastsAndFires() throws Exception {
        GameScreen game = startGame();
        Ship ship = ship(game);
        calm(game);
        press(game, Canvas.LEFT, 150);
        int angle = ship.angle;
        assertNotEquals(0, angle);
        // Turning goes in 15-degree steps.
        assertEquals(0, angle % 15);
        // keyReleased clears the left bit, so the angle must stay put afterwards.
        Thread.sleep(300);
        assertEquals(angle, ship.angle);

        int x = ship.x;
        press(game, Canvas.UP, 300);
        assertNotEquals(x, ship.x);
        // |dx| + |dy| is a cheap measure of speed that is enough to compare before and after.
        int speed = Math.abs(ship.dx) + Math.abs(ship.dy);
        Thread.sleep(500);
        int coasting = Math.abs(ship.dx) + Math.abs(ship.dy);
        // After the thrust is released the ship still moves but slows down.
        assertTrue(coasting > 0 && coasting < speed);

        display().keyPressed(game.getKeyCode(Canvas.FIRE));
        waitFor("a shot", 1000, () -> ship.shots[0].active);
        // Releasing fire clears its bit in keyState.
        display().keyReleased(game.getKeyCode(Canvas.FIRE));
    }

    @Test
    public void shipMovesOncePerFrameLikeTheAsteroids() throws Exception {
        GameScreen game = startGame();
        Ship ship = ship(game);
        calm(game);
        Missile asteroid = asteroids(game)[0];
        // 2500 in 10-bit fixed point is about 2.44 pixels a frame.
        asteroid.dx = 2500;
        display().keyPressed(game.getKeyCode(Canvas.UP));
        // The wait expects thrust to the right to settle at exactly dx 2500, the asteroid's speed,
        // so that both should cover the same distance.
        waitFor("full thrust", 1000, () -> ship.dx == 2500);
        int shipX = ship.x;
        int asteroidX = asteroid.x;
        Thread.sleep(500);
        int shipMoved = distanceRight(shipX, ship);
        int asteroidMoved = distanceRight(asteroidX, asteroid);
        display().keyReleased(game.getKeyCode(Canvas.UP));
        // At least three frames of 2500 in 500 ms.
        assertTrue(asteroidMoved >= 7500);
        // The two may differ by at most one frame's step.
        assertTrue(Math.abs(shipMoved - asteroidMoved) <= 2500);
    }

    private static int distanceRight(int from, Sprite s) {
        // A smaller x means the sprite wrapped, over a span of worldWidth + width: from 1024 short
        // of the right edge to -4096 with a width of 8192 counts -4096 - (W - 1024) + W + 8192 =
        // 5120.
        return s.x >= from ? s.x - from : s.x - from + GameMath.worldWidth + s.width;
    }

    @Test
    public void jumpsThroughHyperspaceAndComesBack() throws Exception {
        GameScreen game = startGame();
        Ship ship = ship(game);
        calm(game);
        int x = ship.x;
        int y = ship.y;
        display().keyPressed(game.getKeyCode(Canvas.DOWN));
        // The down key sets the hyperspace bit, and the ship is out of play during the jump.
        waitFor("the jump", 1000, () -> !ship.active);
        display().keyReleased(game.getKeyCode(Canvas.DOWN));
        long jumped = System.currentTimeMillis();
        assertTrue(ship.x != x || ship.y != y);
        // Parks the asteroids again, away from the ship's new place.
        calm(game);
        waitFor("the return", 2000, () -> ship.active);
        assertTrue(System.currentTimeMillis() - jumped >= 400);
    }

    @Test
    public void shotsSplitAsteroidsAndScore() throws Exception {
        GameScreen game = startGame();
        Missile[] asteroids = asteroids(game);
        shoot(game, asteroids[0]);
        // The counts imply one large asteroid at level 1 that gives 20 points and splits into
        // three mediums.
        assertEquals(20, game.score);
        assertEquals(3, game.asteroidsAlive);
        Missile medium = firstActive(asteroids, 1);
        shoot(game, medium);
        assertEquals(70, game.score);
        // A medium gives 50 points and splits into two smalls: 3 - 1 + 2 = 4.
        assertEquals(4, game.asteroidsAlive);
        Missile small = firstActive(asteroids, 2);
        // With 9900, the small's 100 points reach 10000, where the test expects an extra life.
        game.score = 9900;
        shoot(game, small);
        assertEquals(10000, game.score);
        assertEquals(3, game.asteroidsAlive);
        assertEquals(4, game.lives);
        assertTrue(((Sparks[]) field(game, "debris"))[0].active);
    }

    private static Missile firstActive(Missile[] asteroids, int type) {
        for(Missile a : asteroids) {
            if(a != null && a.active && a.type == type) {
                return a;
            }
        }
        // Throws instead of returning null so that a missing asteroid fails with its type named.
        throw new AssertionError("no active asteroid of type " + type);
    }

    @Test
    public void saucerEntersShootsAndVibratesWhenHit() throws Exception {
        GameScreen game = startGame();
        Saucer saucer = saucer(game);
        // The first saucer is due more than 6 s after the start.
        assertTrue(saucer.nextSpawnTime - System.currentTimeMillis() > 6000);
        calm(game);
        // calm has just set the spawn time to Long.MAX_VALUE, so the zero must come after it.
        saucer.nextSpawnTime = 0;
        waitFor("the saucer", 1000, () -> saucer.active);
        // The saucer enters from outside the field, on either side.
        assertTrue(saucer.x < 0 || saucer.x >= GameMath.worldWidth);
        waitFor("its shot", 1000, () -> saucer.shot.active);
        // Removes its shot so that it can't hit the ship while the saucer is being shot.
        saucer.shot.deactivate();
        // Empties the captured output so that only vibrations from here on count.
        output.reset();
        shoot(game, saucer);
        assertEquals(200, game.score);
        assertFalse(saucer.active);
        assertTrue(saucer.nextSpawnTime - System.currentTimeMillis() > 7000);
        // The vibrator prints its duration, 200 ms for a hit saucer.
        assertTrue(output.toString().contains("Vibrator: 200 ms"));
    }

    @Test
    public void lostShipReplaysWaveOnceNothingIsNear() throws Exception {
        GameScreen game = startGame();
        Ship ship = ship(game);
        Missile asteroid = asteroids(game)[0];
        output.reset();
        calm(game);
        // A distance of 0 puts the asteroid's centre on the ship's.
        placeNextToShip(game, asteroid, 0);
        waitFor("the crash", 1000, () -> !ship.active);
        assertEquals(2, game.lives);
        assertEquals("Achtung", game.message);
        // A lost ship vibrates for 1000 ms.
        assertTrue(output.toString().contains("Vibrator: 1000 ms"));

        // An asteroid waits on the ship's place in the centre: the ship stays away.
        Thread.sleep(300);
        calm(game);
        // The crash has split the large asteroid, so a medium is taken as the blocker.
        Missile blocker = firstActive(asteroids(game), 1);
        blocker.x = (GameMath.worldWidth - blocker.width) / 2;
        blocker.y = (GameMath.worldHeight - blocker.height) / 2;
        Thread.sleep(1500);
        assertFalse(ship.active);
        assertEquals("Achtung", game.message);
        calm(game);
        waitFor("the ship", 1000, () -> ship.active);
        // The wave is replayed at level 1, not advanced.
        assertEquals(1, GameScreen.level);
        assertEquals((GameMath.worldWidth - ship.width) / 2, ship.x);
    }

    @Test
    public void clearedWaveBringsNextLevel() throws Exception {
        GameScreen game = startGame();
        while(game.asteroidsAlive > 0) {
            shoot(game, firstActive(game));
        }
        waitFor("STUFE 2", 1000, () -> "STUFE 2".equals(game.message));
        waitFor("level 2", 4000, () -> GameScreen.level == 2 && ship(game).active);
        assertEquals(2, game.asteroidsAlive);
        // One large, three mediums and six smalls: 20 + 150 + 600 = 770.
        assertEquals(20 + 3 * 50 + 6 * 100, game.score);
    }

    @Test
    public void asteroidsOfLevelSixGetTheFirstSpeedStep() throws Exception {
        startGame();
        Missile asteroid = new Missile();
        // level is static and set after the start, so launch reads 6; the test expects each speed
        // to be at most 1152, one pixel a frame plus an eighth.
        GameScreen.level = 6;
        for(int i = 0; i < 100; ++i) {
            asteroid.launch(0, 0, 0, 0);
            assertTrue(asteroid.dx <= 1024 + 128 && asteroid.dy <= 1024 + 128);
        }
    }

    private static Missile firstActive(GameScreen game) throws Exception {
        for(Missile a : asteroids(game)) {
            if(a != null && a.active) {
                return a;
            }
        }
        throw new AssertionError("no active asteroid");
    }

    @Test
    public void gameOverKeepsBestScore() throws Exception {
        GameScreen game = startGame();
        // Each of the three lives is lost to an asteroid placed on the ship.
        for(int lives = 3; lives > 0; --lives) {
            Ship ship = ship(game);
            waitFor("the ship", 3000, () -> ship.active);
            calm(game);
            placeNextToShip(game, firstActive(game), 0);
            waitFor("the crash", 1000, () -> !ship.active);
            calm(game);
        }
        assertEquals("Spiel beendet", game.message);
        int score = game.score;
        // The game-over screen stays up before the title comes back.
        waitFor("the title", 4000, () -> !(current() instanceof GameScreen));
        assertEquals(score, storedScore());
        // submitScore replaces the record only with a higher score, so score - 10 leaves it and
        // score + 10 replaces it.
        midlet.submitScore(score - 10);
        assertEquals(score, storedScore());
        midlet.submitScore(score + 10);
        assertEquals(score + 10, storedScore());
    }
}
