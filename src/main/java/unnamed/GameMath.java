package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * The game's fixed-point math: positions, sizes and the angle tables carry 10 fractional bits.
 */
public class GameMath {

    /** Whole hundreds of screen pixels, at least 1; GameScreen.initialize sets it. */
    public static int unit = 1;

    /** The field size in fixed point (pixels << 10). */
    public static int worldWidth;

    public static int worldHeight;

    /** cos and sin of 0 to 359 degrees, with 10 fractional bits. */
    public static final int[] cosTable = new int[360];

    public static final int[] sinTable = new int[360];

    /** The time of the current frame in ms. */
    public static long frameTime;

    private static final Random generator = new Random();

    static {
        for(int i = 0; i < 360; ++i) {
            double angle = Math.toRadians(i);
            cosTable[i] = (int) Math.floor(Math.cos(angle) * 1024 + 0.5);
            sinTable[i] = (int) Math.floor(Math.sin(angle) * 1024 + 0.5);
        }
    }

    /**
     * Takes the field size from the image that the field is drawn into.
     */
    public static void setField(Image field) {
        worldWidth = field.getWidth() << 10;
        worldHeight = field.getHeight() << 10;
    }

    /**
     * Returns 0 to n - 1.
     */
    public static int random(int n) {
        return generator.nextInt(n);
    }

    /**
     * Returns min to max - 1.
     */
    public static int random(int min, int max) {
        return min + random(max - min);
    }
}
