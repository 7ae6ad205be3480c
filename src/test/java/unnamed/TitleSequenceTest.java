/*
 * Watches the title sequence from the start of the class: it collects distinct splash screens
 * until the game appears, then checks the demo's mode and time limit, and that the demo turns and
 * fires the ship without losing a life or storing a score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Three splash screens of 2 s, a 15 s demo, then the sequence again. */
public class TitleSequenceTest extends MidletTest {

    @Test
    public void showsSplashesThenDemoThenStartsOver() throws Exception {
        long start = System.currentTimeMillis();
        List<Displayable> splashes = new ArrayList<Displayable>();
        // Each splash is a new Canvas, so distinct objects count the screens.
        while(!(current() instanceof GameScreen)) {
            if(current() != null && !splashes.contains(current())) {
                splashes.add(current());
            }
            assertTrue(System.currentTimeMillis() - start < 9000);
            Thread.sleep(20);
        }
        assertEquals(3, splashes.size());
        long demoStart = System.currentTimeMillis();
        // Three splashes of 2 s each, less some slack.
        assertTrue(demoStart - start > 5500);

        GameScreen game = (GameScreen) current();
        assertEquals(2, game.mode);
        assertTrue(GameScreen.demoMode);
        // play(true, 15000) sets the limit to the current time plus 15000.
        assertTrue(Math.abs(game.timeLimit - (demoStart + 15000)) < 1000);

        // The demo's keys reach the ship: it fires and turns.
        Set<Integer> angles = new HashSet<Integer>();
        boolean fired = false;
        while(current() == game) {
            Ship ship = ship(game);
            angles.add(ship.angle);
            for(Shot shot : ship.shots) {
                fired |= shot.active;
            }
            assertEquals(3, game.lives);
            assertTrue(System.currentTimeMillis() - demoStart < 16500);
            Thread.sleep(20);
        }
        // The demo ends between 14 s and 16.5 s after it started.
        assertTrue(System.currentTimeMillis() - demoStart > 14000);
        assertTrue(fired);
        assertTrue(angles.size() > 1);
        assertFalse(current() instanceof GameScreen);
        // The demo never submits a score.
        assertEquals(-1, storedScore());
    }
}
