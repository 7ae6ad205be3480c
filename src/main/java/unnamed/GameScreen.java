/*
 * Runs the play field. gameLoop drives the frames: each frame draws the world into an off-screen
 * buffer, waits until paint has copied it to the screen, then tests collisions and moves every
 * sprite. The two threads meet on the buffer's monitor, with wait in gameLoop and notifyAll in
 * paint. Collisions change the score, lives and asteroid counts and request state changes through
 * setState. gameLoop checks that state's deadline after each frame to restart the level, start the
 * next one or stop. Asteroids come from a pool of 40 reusable slots, and in demo mode a timed key
 * pattern stands in for player input.
 */
package unnamed;

import asteroids.Asteroids;

import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Controller {

    private Saucer saucer;

    private Shot saucerShot;

    private Ship ship;

    private Shot[] shots;

    /**
     * Only the first asteroidCount entries are in use; inactive entries among them are reused
     * before a new slot is appended.
     */
    private Missile[] asteroids;

    private int asteroidCount = 0;

    private int spawnCounter = 0;

    /**
     * Makes the next paint call drawBorder, which also forces the score and lives to be drawn
     * again.
     */
    private boolean redrawNeeded = false;

    private int lastLevel = -1;

    /**
     * -1 never equals a real score, so the score is drawn on the next paint.
     */
    private int lastDrawnScore = -1;

    public boolean respawnPending = false;

    private int offsetX;

    private int fontHeight;

    public static int fieldWidth;

    public static int fieldHeight;

    /**
     * gameLoop acts on the current state only once the time passes this value; Long.MAX_VALUE
     * keeps it waiting.
     */
    public static long stateDeadline;

    public long respawnDeadline;

    private Image buffer;

    private Graphics bufferGraphics;

    private Font font;

    private Sparks[] debris;

    public final int stateReady = 0;

    public final int stateNoLivesLeft = 1;

    public final int stateRestart = 2;

    public final int stateWarning = 3;

    public final int statePaused = 4;

    public final int stateOver = 5;

    public int state = stateReady;

    private int stateBeforePause;

    private long stateDeadlineBeforePause;

    private String messageBeforePause;

    private boolean levelIntro = false;

    public static boolean demoMode = false;

    private Asteroids app;

    public int bonusCounter = 0;

    public int stepCounter = 0;

    public long startTime = 0;

    public static int level = 0;

    public int score;

    public int lives = 3;

    public int lastDrawnLives = -1;

    public int nextExtraLifeScore = 10000;

    /**
     * Counts active asteroids; when it reaches 0 at the end of updateCollisions, the next level is
     * requested.
     */
    public int asteroidsAlive = 0;

    public String message = null;

    private long nextDemoStepTime = 0;

    private int demoIndex = 0;

    // demo input: the high 16 bits hold the duration in ms, the low byte the key state
    private static int[] demoPattern = {
        131072004,
        32768000,
        7864321,
        13107205,
        7864322,
        13107206,
        16384000,
        49152002
    };



    public GameScreen(Asteroids app) {
        super(app);
        this.app = app;
    }



    public void initialize() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        // The unit is 1% of the screen width, at least 1, and the field is capped at 100 units per
        // side with one text line kept free. Example: on a 132x176 screen with a 12-pixel font,
        // unit is 1, the field is 100x100 and offsetX is 16.
        GameMath.unit = Math.max(screenWidth / 100, 1);
        fieldHeight = Math.min(screenHeight - fontHeight, 100 * GameMath.unit);
        fieldWidth = Math.min(screenWidth, 100 * GameMath.unit);
        offsetX = (screenWidth - fieldWidth) / 2;
        buffer = Image.createImage(fieldWidth, fieldHeight);
        bufferGraphics = buffer.getGraphics();
        GameMath.setField(buffer);
        // unit is already set at this point, which matters because Shot builds its image from
        // GameMath.unit when the class is first initialized.
        shots = new Shot[4];
        for(int i = 0; i < shots.length; ++i) {
            shots[i] = new Shot();
        }
        ship = new Ship(shots, this);
        saucerShot = new Shot();
        saucer = new Saucer(ship, saucerShot);
        asteroids = new Missile[40];
        debris = new Sparks[2];

        int i;
        for(i = 0; i < 15; ++i) {
            asteroids[i] = new Missile();
        }
        
        for(i = 0; i < debris.length; ++i) {
            debris[i] = new Sparks();
        }
    }



    /**
     * A pause keeps the state, its deadline and its message, and holds the deadline off so that
     * gameLoop acts on no state while paused. Resuming gives all three back.
     */
    public void setPaused(boolean paused) {
        if(paused) {
            stateBeforePause = state;
            stateDeadlineBeforePause = stateDeadline;
            messageBeforePause = message;
            stateDeadline = Long.MAX_VALUE;
            message = "Spiel unterbrochen";
            state = statePaused;
        } else {
            message = messageBeforePause;
            state = stateBeforePause;
            stateDeadline = stateDeadlineBeforePause;
        }
        redrawNeeded = true;
        repaint();
    }



    public void endGame(boolean immediately) {
        // This sets the state directly, bypassing setState's transition rules. A deadline of 0
        // ends gameLoop at its next deadline check; otherwise it ends one second later.
        stateDeadline = immediately ? 0L : System.currentTimeMillis() + 1000L;
        state = stateOver;
    }



    /**
     * @see Canvas#showNotify()
     **/
    public void showNotify() {
        redrawNeeded = true;
        lastDrawnScore = -1;
        lastLevel = -1;
    }



    private void spawnAsteroids() {
        // The level number counts up here, so the first call after resetGame starts level 1.
        ++level;
        spawnCounter = 0;
        
        for(int i = 0; i < debris.length; ++i)
            debris[i].active = false;

        for(int i = 0; i < asteroidCount; ++i)
            asteroids[i].active = false;

        asteroidCount = 0;
        ship.reset();
        int marginX = ship.width * 3;
        int marginY = ship.width * 3;
        int spawnRangeX = (GameMath.worldWidth - marginX) / 2 + marginX;
        int spawnRangeY = (GameMath.worldHeight - marginY) / 2 + marginY;
        asteroidsAlive = 0;

        // The number of asteroids grows every two levels and is capped at 4: level 1 gives 1,
        // levels 2 and 3 give 2, levels 4 and 5 give 3, and level 6 onward gives 4.
        int count = Math.min(4, level / 2 + 1);

        for(int i = 0; i < count; ++i) {
            Missile a = spawnAsteroid(0, 0, 0);
            // place the asteroid again until it is not too close to the ship
            while(a != null) {
                a.x = GameMath.random(GameMath.worldWidth);
                a.y = GameMath.random(GameMath.worldHeight);

                if(!ship.isTooClose(a)) {
                    break;
                }
            }
        }

        levelStarted();
    }



    private Missile spawnAsteroid(int size, int x, int y) {
        Missile a = null;

        // Reuse is tried before growth, so the pool only extends when every slot in use is still
        // active.
        for(int i = 0; i < asteroidCount; ++i) {
            if(!asteroids[i].active) {
                a = asteroids[i];
                break;
            }
        }

        if(a == null) {
            // With all 40 slots active, nothing is launched and asteroidsAlive stays unchanged.
            if(asteroidCount >= asteroids.length)
                return null;
            a = new Missile();
            asteroids[asteroidCount++] = a;
        }

        // spawnCounter rises with each launch. updateCollisions compares serial against its value
        // at the start of a pass.
        a.launch(size, x, y, ++spawnCounter);
        asteroidsAlive++;
        return a;
    }



    private void resetLevel() {
        ship.reset();
        saucer.reset();
        saucerShot.stop();

        int i;
        for(i = 0; i < shots.length; ++i) {
            shots[i].stop();
        }

        for(i = 0; i < debris.length; ++i) {
            debris[i].active = false;
        }

        System.gc();

        // paint reads the buffer under the same lock, so it never shows a half-cleared field.
        synchronized(buffer) {
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, fieldWidth, fieldHeight);
        }

        redrawNeeded = true;
        levelIntro = true;
        message = null;
        state = stateReady;
        // In stateReady nothing in the loop ends the level by deadline; only a state change or the
        // time limit does.
        stateDeadline = Long.MAX_VALUE;
        GameMath.frameTime = System.currentTimeMillis();
        respawnPending = false;
        respawnDeadline = 0;
    }



    public void resetGame() {
        level = 0;
        nextExtraLifeScore = 10000;
        lives = 3;
        lastDrawnLives = -1;
        score = 0;
        lastDrawnScore = -1;
        ship.reset();
    }



    private void checkStartSafe() {
        for(int i = 0; i < asteroidCount; ++i) {
            Missile a = asteroids[i];
            if(!a.active || !ship.isTooClose(a)) {
                continue;
            }
            saucer.reset();
            message = "Achtung";
            return;
        }
        message = null;
        ship.active = true;
        levelIntro = false;
    }



    private void checkRespawnSafe() {
        long now = GameMath.frameTime;

        if(now > respawnDeadline) {
            for(int i = 0; i < asteroidCount; ++i) {
                Missile a = asteroids[i];
                if(!a.active || !ship.isTooClose(a)) {
                    continue;
                }
                return;
            }
            ship.active = true;
            respawnPending = false;
            respawnDeadline = 0;
        }
    }



    public void gameLoop() {
        levelIntro = false;
        // mode 2 means demo mode, which also stops killShip from taking lives.
        demoMode = mode == 2;
        state = stateReady;
        try {
            levelLoop:
            while(true) {
                // Each pass through levelLoop starts a new level; a continue from a stateRestart
                // deadline lands here.
                spawnAsteroids();
                GameMidlet.show(this);

                long now = System.currentTimeMillis();

                while(true) {
                    // Each pass here restarts the current level after a lost ship, keeping its
                    // asteroids but resetting the ship, saucer, shots and debris.
                    resetLevel();

                    while(true) {
                        GameMath.frameTime = now;

                        // During the level intro the ship stays parked until its start area is
                        // clear; after a respawn the same check waits for respawnDeadline first.
                        if(levelIntro) {
                            checkStartSafe();
                        } else if(respawnPending) {
                            checkRespawnSafe();
                        }

                        synchronized(buffer) {
                            repaint();
                            drawWorld(bufferGraphics);
                            // Blocks until paint has copied the buffer and called notifyAll, so
                            // drawing and the world update never overlap with the screen copy.
                            buffer.wait();
                        }

                        // While paused, frames are still drawn but nothing moves or collides.
                        if(state != statePaused) {
                            updateCollisions();
                            updateAll();
                        }

                        now = System.currentTimeMillis();
                        long delta = now - GameMath.frameTime;

                        // Frames are paced to at least 100 ms. Example: a frame that took 30 ms
                        // sleeps another 70.
                        if(delta < 100) {
                            Thread.sleep(100L - delta);
                            now = System.currentTimeMillis();
                        }

                        // timeLimit forces the end regardless of the state; otherwise the loop
                        // keeps running until stateDeadline has passed.
                        if(now > timeLimit) {
                            state = stateOver;
                        } else if(now < stateDeadline) {
                            continue;
                        }

                        // A lost ship with lives left: the warning delay has run, so the level is
                        // reset.
                        if(state == stateWarning) {
                            break;
                        }

                        if(state == stateRestart) {
                            continue levelLoop;
                        }

                        // The score is passed on unless the game is a demo or the state is
                        // stateOver.
                        if(!demoMode && state != stateOver) {
                            app.submitScore(score);
                        }

                        return;
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Changes state only if the transition is allowed, and never re-enters the current state, so a
     * pending delay is not extended. stateNoLivesLeft is accepted from any other state, and
     * stateReady allows any change. stateWarning allows only stateRestart, and statePaused only
     * stateOver or stateReady. Nothing leaves stateNoLivesLeft, stateRestart or stateOver here.
     */
    private void setState(int newState, long updateDelay, String newMessage) {
        boolean allowed = false;

        if(newState == stateNoLivesLeft) {
            allowed = state != stateNoLivesLeft;
        } else {
            switch(state) {
                case stateReady:
                    allowed = true;
                    break;

                case stateNoLivesLeft:
                    allowed = false;
                    break;

                case stateRestart:
                    allowed = false;
                    break;

                case stateWarning:
                    allowed = newState == stateRestart;
                    break;
                    
                case statePaused:
                    allowed = newState == stateOver || newState == stateReady;
                    break;

                case stateOver:
                    allowed = false;
                    break;

                default:
                    break;
            }
        }

        if(allowed && state != newState) {
            state = newState;
            // The delay counts from the current frame's time. Example: a ship lost in a frame at
            // time T gives a warning deadline of T+1000.
            stateDeadline = GameMath.frameTime + updateDelay;
            message = newMessage;
        }
    }



    private void drawWorld(Graphics g) {
        g.setColor(0x00);
        g.fillRect(0, 0, fieldWidth, fieldHeight);

        for(int i = 0; i < shots.length; ++i) {
            shots[i].draw(g);
        }

        for(int i = 0; i < asteroidCount; ++i) {
            asteroids[i].draw(g);
        }

        for(int i = 0; i < debris.length; ++i) {
            debris[i].draw(g);
        }

        ship.draw(g);
        saucer.draw(g);
        saucerShot.draw(g);
    }



    public void paint(Graphics g) {
        try {
            // The lock keeps gameLoop from redrawing the buffer while it is being copied.
            synchronized(buffer) {
                if(redrawNeeded)
                    drawBorder(g);

                g.drawImage(buffer, offsetX, fontHeight + 1,
                            Graphics.LEFT | Graphics.TOP);

                // Releases gameLoop from its buffer.wait, allowing the next frame to start.
                buffer.notifyAll();
            }

            if(lastDrawnScore != score)
                drawScore(g);

            if(lives != lastDrawnLives) {
                drawLives(g);
            }

            // gameLoop may clear message meanwhile, so it is read once.
            String text = message;
            if(text != null) {
                drawMessage(g, text);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            message = ex.getMessage();
        }
    }



    private void drawBorder(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // The black frame is drawn only when the field is narrower than the screen, since
        // otherwise there is no margin to draw it in.
        if(offsetX > 0) {
            g.setColor(0x00);
            g.drawRect(offsetX - 1, fontHeight, fieldWidth + 2,
                    fieldHeight + 2);
        }

        redrawNeeded = false;
        lastDrawnScore = -1;
        lastDrawnLives = -1;
    }



    private void drawScore(Graphics g) {
        int x = fieldWidth / 2;
        g.setFont(font);
        g.setColor(0x00);
        g.fillRect(offsetX, 0, x, fontHeight);
        g.setColor(0xFFFFFF);
        g.drawString(Integer.toString(score), offsetX, 0,
                Graphics.LEFT | Graphics.TOP);

        lastDrawnScore = score;
    }



    private void drawLives(Graphics g) {
        int x = fieldWidth / 2;
        Image shipImg = Ship.shipImage;
        int shipWidth = shipImg.getWidth();
        int drawX = fieldWidth - shipWidth;
        lastDrawnLives = lives;
        g.setColor(0x00);
        g.fillRect(x + offsetX, 0, fieldWidth - x, fontHeight);

        if(demoMode) {
            g.setColor(0xFFFFFF);
            g.setFont(font);
            g.drawString("DEMO", offsetX + fieldWidth, 0,
                    Graphics.RIGHT | Graphics.TOP);
        } else {
            // lives-1 icons are drawn leftward from the right edge, because the life in play is
            // not shown, and they stop at the middle of the field. Example: with 3 lives, icons
            // are drawn at fieldWidth-w and fieldWidth-2w.
            for(int i = 1; i < lives && drawX > shipWidth && drawX >= x; ++i) {
                g.drawImage(shipImg, drawX + offsetX, 0, Graphics.LEFT | Graphics.TOP);
                drawX -= shipWidth;
            }
        }
    }



    private void drawMessage(Graphics g, String message) {
        // Sprite coordinates carry 10 fractional bits, so shifting worldHeight by 11 gives half
        // the field height in pixels.
        int msgY = (GameMath.worldHeight >> 11) + (Ship.shipImage.getHeight() >> 10);
        int msgX = (fieldWidth - font.stringWidth(message)) / 2;
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString(message, msgX + offsetX, msgY + fontHeight,
                     Graphics.LEFT | Graphics.TOP);
    }



    /**
     * count leaves out asteroids appended by splits during this pass. The serial test skips any
     * asteroid whose serial exceeds the spawnCounter value taken here.
     */
    private void updateCollisions() {
        // Splits launch new asteroids during this pass, possibly into slots with a lower index.
        // Example: a large asteroid hit by a shot frees its own slot, and one of its fragments
        // reuses that slot within count, so only the serial test keeps the fragment from colliding
        // in the same pass.
        int spawnCount = spawnCounter;
        int count = asteroidCount;
        Missile a = null;
        int i;

        for(i = 0; i < shots.length; ++i) {
            Shot shot = shots[i];

            if(!shot.active)
                continue;

            boolean hit = false;

            for(int j = 0; j < count; ++j) {
                a = asteroids[j];

                // Each shot stops at the first asteroid it hits and can then no longer hit the
                // saucer or the saucer's shot.
                if(a.active && a.serial <= spawnCount && a.collidesWith(shot)) {
                    score += a.value;
                    splitAsteroid(a);
                    shot.deactivate();
                    hit = true;
                    break;
                }
            }

            if(!hit) {
                if(saucer.active && saucer.collidesWith(shot)) {
                    explodeSprite(saucer);
                    shot.deactivate();
                    score += saucer.value;
                } else if(saucerShot.active && saucerShot.collidesWith(shot)) {
                    shot.deactivate();
                    saucerShot.deactivate();
                }
            }
        }

        // The ship is tested against the saucer's shot before the saucer itself, so one contact
        // costs at most one life here.
        if(ship.active) {
            if(saucerShot.active && saucerShot.collidesWith(ship)) {
                killShip(ship);
                saucerShot.deactivate();
            } else if(saucer.active && saucer.collidesWith(ship)) {
                killShip(ship);
                explodeSprite(saucer);
            }
        }

        for(i = 0; i < count; ++i) {
            a = asteroids[i];

            // Each asteroid takes part in at most one collision per pass, because of the continue
            // after each hit.
            if(!a.active || a.serial > spawnCount) {
                continue;
            }

            if(saucerShot.active && a.collidesWith(saucerShot)) {
                saucerShot.deactivate();
                splitAsteroid(a);
                continue;
            }

            if(ship.active && a.collidesWith(ship)) {
                score += a.value;
                killShip(ship);
                splitAsteroid(a);
                continue;
            }

            if(saucer.active && a.collidesWith(saucer)) {
                explodeSprite(saucer);
                splitAsteroid(a);
            }
        }

        // At most one extra life is granted per pass, and the threshold moves up by 10000.
        // Example: the score passing 10000 gives a life and sets the next threshold at 20000.
        if(score >= nextExtraLifeScore) {
            lives++;
            nextExtraLifeScore += 10000;
        }

        // setState refuses the restart if the ship's loss already set stateNoLivesLeft, so a
        // cleared field cannot save the last life.
        if(asteroidsAlive == 0) {
            ship.active = false;
            String levelMsg = "STUFE " + (level + 1);
            setState(stateRestart, 3000L, levelMsg);
        }
    }



    private void killShip(Ship s) {
        explodeSprite(s);

        if(Controller.vibrationEnabled) {
            Vibrator.triggerVibrator(1000);
        }

        s.deactivate();
        // In demo mode lives never drop, so a lost ship always leads to the warning.
        if(mode != 2) {
            lives--;
        }

        if(lives <= 0) {
            setState(stateNoLivesLeft, 3000L, "Spiel beendet");
        } else {
            setState(stateWarning, 1000L, "Achtung");
        }
    }



    private void explodeSprite(Sprite s) {
        // Only two debris effects exist; if both are busy the sprite vanishes without one, but it
        // is still deactivated.
        for(int i = 0; i < debris.length; ++i) {
            if(!debris[i].active) {
                debris[i].emitFrom(s);
                break;
            }
        }

        s.deactivate();
    }



    private void splitAsteroid(Missile a) {
        // The count drops before the fragments add to it. Example: a type 0 asteroid loses 1 and
        // gains 3, a net change of +2, and a fragment refused by a full pool adds nothing.
        asteroidsAlive--;

        // Only the smallest type leaves debris; the larger types are replaced by fragments at the
        // same position.
        if(a.type == 2) {
            explodeSprite(a);
        } else {
            a.deactivate();
        }

        int spawnCount = 0;
        int nextStage = 0;
        int x = a.x;
        int y = a.y;
        // Type 0 splits into three type 1 asteroids, type 1 splits into two type 2, and type 2
        // leaves nothing behind.
        switch(a.type) {
            case 0:
                spawnCount = 3;
                nextStage = 1;
                break;

            case 1:
                spawnCount = 2;
                nextStage = 2;
                break;
        }

        for(int i = 0; i < spawnCount; ++i) {
            spawnAsteroid(nextStage, x, y);
        }
    }



    private void updateAll() {
        if(demoMode) {
            cycleDemo();
        }

        ship.move();

        int i;
        for(i = 0; i < shots.length; ++i) {
            shots[i].move();
        }

        for(i = 0; i < asteroidCount; ++i) {
            asteroids[i].move();
        }
        
        for(i = 0; i < debris.length; ++i) {
            debris[i].move();
        }

        saucer.move();
        saucerShot.move();
    }



    private void cycleDemo() {
        long now = System.currentTimeMillis();

        // Each entry holds its keys for its own duration; the key state replaces keyState
        // wholesale, so any key not in the entry is released.
        if(now > nextDemoStepTime) {
            int pattern = demoPattern[demoIndex++];
            nextDemoStepTime = now + (pattern >> 16);
            keyState = pattern & 0xff;

            if(demoIndex >= demoPattern.length)
                demoIndex = 0;
        }
    }

}
