/*
 * Missile sets up each launch of a missile: a point value by type, one of two images for that
 * type, a random heading with a speed boost that grows past level 5, and a square hit radius.
 * collidesWith then uses that radius against another sprite's radiusSq. deactivate hands off to
 * Sprite and marks the serial with the largest int.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Missile extends Sprite 
{

	// type code of the missile, and its launch number
	public int type, serial;

	// launch heading angle of the missile
	public int angle;
	
	/**
	 * Set in launch as half the image width in pixels plus 3, squared; a halfWidth of 8192 gives
	 * 11 and 121.
	 */
	public int hitRadiusSq = 0;
	private int hitRadius = 0;
	
	private static final int[] largeShapeX = new int[] { 0, -8, -8, -2, -4, 0, 8, 8, 4, 0 }, largeShapeY = new int[] { -8, -5, 2, -2, 8, 8, 4, -2, -6, -8 };
	private static final int[] mediumShapeX = new int[] { 0, -5, -5, -2, 1, -1, 3, 0 }, mediumShapeY = new int[] { -5, -3, 0, 3, 0, -1, -2, -5 };
	private static final int[] smallShapeX = new int[] { 0, -3, -3, -1, -1, 0, 3, 3, 1, 0 }, smallShapeY = new int[] { -3, -1, 0, 1, 3, 3, 1, 0, -2, -3 };
	/**
	 * Two images per type: index type*2 is unrotated, type*2+1 a rotated copy, and launch picks
	 * either at random.
	 */
	private static final Image[] frames = new Image[] { Sprite.createShape(largeShapeX, largeShapeY, 0) ,  Sprite.createShape(largeShapeX, largeShapeY, 180-20),
		Sprite.createShape(mediumShapeX, mediumShapeY, 0), Sprite.createShape(mediumShapeX, mediumShapeY, 68-45),
		Sprite.createShape(smallShapeX, smallShapeY, 0), Sprite.createShape(smallShapeX, smallShapeY, 94-45) };
	
	
	/**
	 * Launch the missile
	 * @param type		Missile type
	 * @param x			Launch x-axis
	 * @param y			Launch y-axis
	 * @param serial    Launch number, counted up by the game
	 */
    public void launch(int type, int x, int y, int serial) 
	{
		int speedVariance = 0;
		switch( type )
		{
        	case 0:
	        	value = 20;
	        	speedVariance = 0;
	        break;
	        case 1:
		        value = 50;
		        speedVariance = 512;
	        break;
			case 2:
		        value = 100;
		        speedVariance = 512;
			break;
		}
		// Level 8 adds 128*3 = 384; any level from 10 up adds the cap of 640.
		if( GameScreen.level > 5 )
			speedVariance += 128 * (Math.min(GameScreen.level, 10)-5);
		this.serial = serial;
		this.type = type;	
		Image image = frames[type*2 + (GameMath.random(1024)%2)];
		this.angle = GameMath.random(360);
		int velX = (GameMath.cosTable[this.angle] * GameMath.unit) + speedVariance;
		// Any speed nearer zero than 512 is pushed out to 512 with its sign, and an exact zero
		// falls to -512.
		if( velX > 0 ) 
			velX = velX < 512 ? 512 : velX;
		else 
			velX = velX > -512 ? -512 : velX;
		int velY = (GameMath.sinTable[this.angle] * GameMath.unit) + speedVariance;
		if( velY > 0 ) 
			velY = velY < 512 ? 512 : velY;
		else 
			velY = velY > -512 ? -512 : velY;
		super.init(image, x, y, velX, velY );
		
		// calculate collision checking radius
		int hitBuffer = 0;
		// Types 0 to 2 all get a buffer of 3; any other type keeps 0.
		switch( type )
		{
			case 0:
	        	value = 20;
	        	hitBuffer = 3;
	        break;
	        case 1:
		        value = 50;
		        hitBuffer = 3;
	        break;
			case 2:
		        value = 100;
		        hitBuffer = 3;
			break;
    	}
		
		// get collision checking radius
		hitRadius = (halfWidth >> 10) + hitBuffer;
		hitRadiusSq = hitRadius * hitRadius;
		
	}

	public boolean collidesWith( Sprite sprite )
	{
		// Centers in pixels: at dx 10, dy 0, 100 - 121 is below any positive radiusSq, so it hits.
		int dx = ((x+halfWidth)-(sprite.x+sprite.halfWidth)) >> 10;
		int dy = ((y+halfHeight)-(sprite.y+sprite.halfHeight)) >> 10;
		dx = (dx * dx) + (dy * dy);
		return (dx - hitRadiusSq) < sprite.radiusSq;
	}

	public void deactivate() 
	{
		super.deactivate();
		serial = Integer.MAX_VALUE;
	}
	
}
