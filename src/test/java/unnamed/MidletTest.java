package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts asteroids.Asteroids in the headless emulator, once for each test class, and drives it
 * as a player would: keys and commands go through the emulator's display to the screen shown.
 */
public abstract class MidletTest {

    protected static GameMidlet midlet;

    protected static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeClass
    public static void startMidlet() {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(output, true) {
            public void println(String line) {
                super.println(line);
                console.println(line);
            }
        });
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "asteroids.Asteroids"});
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    protected static void waitFor(String what, long ms, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while(!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    protected static Displayable current() {
        return display() == null ? null : display().getCurrent();
    }

    /** Presses a key on a splash screen and returns the real game it starts, its ship in play. */
    protected static GameScreen startGame() throws Exception {
        waitFor("a splash screen", 25000, () -> current() != null && !(current() instanceof GameScreen));
        display().keyPressed(((Canvas) current()).getKeyCode(Canvas.FIRE));
        waitFor("the game", 3000, () -> current() instanceof GameScreen && ((GameScreen) current()).mode != 2);
        GameScreen game = (GameScreen) current();
        waitFor("the ship", 3000, () -> ship(game).active);
        return game;
    }

    protected static void press(GameScreen game, int action, long ms) throws Exception {
        int code = game.getKeyCode(action);
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
    }

    protected static void command(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for(Object c : (Vector<?>) commands.invoke(current())) {
            if(((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, current());
            }
        }
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    protected static Ship ship(GameScreen game) throws Exception {
        return (Ship) field(game, "ship");
    }

    protected static Saucer saucer(GameScreen game) throws Exception {
        return (Saucer) field(game, "saucer");
    }

    protected static Missile[] asteroids(GameScreen game) throws Exception {
        return (Missile[]) field(game, "asteroids");
    }

    /** Parks every asteroid, still, in the corner farthest from the ship, and keeps the saucer away. */
    protected static void calm(GameScreen game) throws Exception {
        Ship ship = ship(game);
        for(Missile a : asteroids(game)) {
            if(a != null) {
                a.x = ship.x < GameMath.worldWidth / 2 ? GameMath.worldWidth - a.width : 0;
                a.y = ship.y < GameMath.worldHeight / 2 ? GameMath.worldHeight - a.height : 0;
                a.dx = 0;
                a.dy = 0;
            }
        }
        saucer(game).nextSpawnTime = Long.MAX_VALUE;
    }

    /** Puts the sprite, still, with its center at the given distance in pixels right of the ship's. */
    protected static void placeNextToShip(GameScreen game, Sprite s, int pixels) throws Exception {
        Ship ship = ship(game);
        s.dx = 0;
        s.dy = 0;
        s.x = ship.x + ship.halfWidth - s.halfWidth + (pixels << 10);
        s.y = ship.y + ship.halfHeight - s.halfHeight;
    }

    /** Shoots the active sprite placed in front of the ship, which points right, and waits for the hit. */
    protected static void shoot(GameScreen game, Sprite s) throws Exception {
        calm(game);
        placeNextToShip(game, s, 20);
        int score = game.score;
        display().keyPressed(game.getKeyCode(Canvas.FIRE));
        waitFor("a hit", 3000, () -> game.score != score);
        display().keyReleased(game.getKeyCode(Canvas.FIRE));
        calm(game);
        Thread.sleep(250);
    }

    /** The best score kept in the record store, or -1 when there is none. */
    protected static int storedScore() throws Exception {
        RecordStore store = RecordStore.openRecordStore("score", true);
        try {
            return store.getNumRecords() == 0 ? -1 : Integer.parseInt(new String(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }
}
