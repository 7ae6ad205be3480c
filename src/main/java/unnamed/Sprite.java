package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Die Hauptklasse für alle im Videobild vorkommenden "wirklichen" Objekte; diese Klasse
 * enthält Funktionen für das Zeichnen, Bewegen und (Weg-)Löschen eines Vektorsprites.
  *
  */
    public class Sprite {
    /**
     * Position and speed are fixed point with 10 fractional bits, like the world size. draw shifts
     * them down to pixels.
     */
    public int x = 0;
    public int y = 0;
    public int dx = 0;
    public int dy = 0;
    
    // Breite und Höhe als Festkommazahl mit 10 Nachkommabits
    public int width = 0;
    public int height = 0;
    public boolean active = false;
    
    // Punkte, die der Spieler für einen Abschuss erhält
    public int value = 0;
    public Image image = null;
    public int halfWidth = 0;
    public int halfHeight = 0;
    
    // Quadrat der kleineren halben Seitenlänge in Bildpunkten
    public int radiusSq = 0;
    
    private static int precision = 2;
    
    /**
     * Constructs a null sprite; use <code>init()</code> to set up this object.
      *
      **/
    public Sprite() {
    }
    
    
    
    /**
     * Erzeugt ein aktives Sprite mit dem angegebenen Bild an der angegebenen Position.
      *
      * @param image das Aussehen dieses Sprites
      * @param x die x-Koordinate
      * @param y die y-Koordinate
      **/
    public Sprite(Image image, int x, int y) {
        // Sprites built this way start active.
        init(image, x, y, 0, 0);
    }
    
    
    
    public void init(Image image, int x, int y, int dx, int dy) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        active = true;
        this.image = image;
        // For example, an 8 by 6 image gives width 8192, halfHeight 3072 and radiusSq 9, which is
        // 3 pixels squared.
        height = image.getHeight() << 10;
        width = image.getWidth() << 10;
        halfWidth = width >> 1;
        halfHeight = height >> 1;
        
        int r = (halfHeight < halfWidth ? halfHeight : halfWidth) >> 10;
        radiusSq = r * r;
    }
    
    
    
    public void draw(Graphics g) {
        if(active) {
            g.drawImage(image, x >> 10, y >> 10,
            Graphics.LEFT | Graphics.TOP);
        }
    }
    
    
    
    /**
     * This implementation updates the sprite position based on its delta.
      *
      **/
    public void move() {
        if(active) {
            if(dx != 0) {
                x += dx;
                
                // Wraps once the sprite is fully off one edge. Below -width it jumps to the far
                // edge, and past worldWidth to just off the near edge.
                if(x < -width) x = GameMath.worldWidth;
                else if(x > GameMath.worldWidth) x = -width;
            }
            
            if(dy != 0) {
                y += dy;
                
                if(y < -height) y = GameMath.worldHeight;
                else if(y > GameMath.worldHeight) y = -height;
            }
        }
    }
    
    
    
    public void deactivate() {
        active = false;
    }
    
    
    
    /**
     * Returns true if this sprite collides with the specified sprite.
     **
     * @param sprite das zu prüfende Sprite
     * @return <code>true</code>, falls <code>sprite</code> getroffen wird
     **/
    public boolean collidesWith(Sprite sprite) {
        // Box overlap in fixed-point units. Boxes that only touch along an edge do not collide.
        if(sprite.x < x + width && sprite.y < y + height
        && sprite.x + sprite.width > x && sprite.y + sprite.height > y) {
        return true;
        } else {
        return false;
        }
    }
    
    
    
    /**
     * Rotates the point list by the table angle, whose values carry 10 fractional bits. Points are
     * scaled by scale, or by GameMath.unit when scale is not positive. y must have at least
     * x.length entries. The bounds start at 0, so the origin always lies inside the image.
     */
    public static Image createShape(int[] x, int[] y, int angle, int scale, boolean inverse) {
        int numPoints = x.length;
        int cosAngle = GameMath.cosTable[angle];
        int sinAngle = GameMath.sinTable[angle];
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;
        
        if(scale <= 0) {
            scale = GameMath.unit;
        }
        
        int newX;
        int newY;
        
        for(int i = 0; i < numPoints; ++i) {
            int modelX = x[i] * scale;
            int modelY = y[i] * scale;
            
            // Punkt drehen; die Winkeltabellen sind Festkommazahlen mit 10 Nachkommabits
            newX = (modelX * cosAngle - modelY * sinAngle) >> 10;
            newY = (modelX * sinAngle + modelY * cosAngle) >> 10;
            
            if(newX < minX) {
                minX = newX;
            }
            
            if(newY < minY) {
                minY = newY;
            }
            
            if(newX > maxX) {
                maxX = newX;
            }
            
            if(newY > maxY) {
                maxY = newY;
            }
        }
        
        // The +1 makes points on the max edge fit, so bounds from -3 to 4 give width 8.
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        Image img = Image.createImage(width, height);
        Graphics g = img.getGraphics();
        
        int bgColor = inverse ? 0xFFFFFF : 0x00;
        int fgColor = inverse ? 0x00 : 0xFFFFFF;
        
        g.setColor(bgColor);
        g.fillRect(0, 0, width, height);
        g.setColor(fgColor);
        
        int lastX = 0;
        int lastY = 0;
        
        // Points are joined in order, and the last is not joined back to the first, so a closed
        // outline must repeat its first point.
        for(int i = 0; i < numPoints; ++i) {
            int modelX = x[i] * scale;
            int modelY = y[i] * scale;
            newX = ((modelX * cosAngle - modelY * sinAngle) >> 10) - minX;
            newY = ((modelX * sinAngle + modelY * cosAngle) >> 10) - minY;
            
            if(i > 0)
                g.drawLine(lastX, lastY, newX, newY);
            
            lastX = newX;
            lastY = newY;
        }
        
        return img;
    }
    
    
    
    /**
     * Uses the default scale and white lines on black.
     */
    public static Image createShape(int[] x, int[] y, int angle) {
        return createShape(x, y, angle, -1, false);
    }
}
