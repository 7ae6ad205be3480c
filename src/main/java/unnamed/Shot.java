/*
 * A bullet: a small white square that launch sets moving along a table angle, and that move
 * retires once it leaves the world instead of wrapping like Sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Shot extends Sprite {

    private static Image shotImage;

    static {
        // The side is at least 2 pixels so shots stay visible when unit is 1. GameMath.unit is
        // read only once, when the class is initialized.
        int size = Math.max(GameMath.unit, 2);
        shotImage = Image.createImage(size, size);
        Graphics g = shotImage.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, size, size);
    }



    public Shot() {
        super(shotImage, 0, 0);
        active = false;
    }



    public void launch(int x, int y, int angle) {
        // The table values carry 10 fractional bits, so a value of 1024 gives a speed of 5*unit
        // pixels per move. The shot starts one step ahead of the given point.
        dx = GameMath.cosTable[angle] * 5 * GameMath.unit;
        dy = GameMath.sinTable[angle] * 5 * GameMath.unit;
        this.x = x + dx;
        this.y = y + dy;
        active = true;
    }

    public void stop() {
        active = false;
    }



    /**
     * @see Sprite#move()
     **/
    public void move() {
        // The allowed margin of one width or height lets a shot leave the screen fully before it
        // is retired.
        if(active) {
            if(dx != 0) {
                x += dx;

                if(x < -width) active = false;
                else if(x > GameMath.worldWidth + width) active = false;
            }

            if(dy != 0) {
                y += dy;

                if(y < -height) active = false;
                else if(y > GameMath.worldHeight + height) active = false;
            }
        }
    }
}
