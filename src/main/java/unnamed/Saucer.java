package unnamed;

import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Saucer in the game
 *
 */
public class Saucer extends Sprite 
{
	
	private int slowSpeed = 2, fastSpeed = 4, speedScale = 0;
	private static int[] slowShapeX = new int[] {-4, 3, 5, 3, -4, -6, -4, -3, 2, 5 }, slowShapeY = new int[] {0, 0, 2, 3, 3, 2, 0, -2, -2, 2 };
	private static int[] fastShapeX = new int[] {3, 1, -1, -3, 3, 1, -1, -3 }, fastShapeY = new int[] {0, -1, -1, 0, 0, 1, 1, 0 };
	/**
	 * Index 0 is the slow saucer and index 1 the fast one, chosen by mode.
	 */
	private static Image[] images = new Image[] { Sprite.createShape(slowShapeX, slowShapeY, 0) ,  Sprite.createShape(fastShapeX, fastShapeY, 0)};
	
	// Timer for direction changes
	private int wanderTimer, lastVelY;
	private Ship ship;
	private int cooldown = 0;
	
	public long nextSpawnTime = 0;

	/**
	 * Construct a saucer that fires the given shot
	 */	
	public Saucer(Ship ship, Shot shot) 
	{

		super( Saucer.images[0], 0, 0);
		this.ship = ship;
		value = 200;
		this.shot = shot;
		// mode must be 0 before reset(), because spawnAt picks images[mode].
		mode = 0;
		speedScale = 1;
		reset();
		
	}

	/**
	 * Reset the Saucer
	 */
	public void reset() 
	{
		spawnAt(0, 0, 0);
	}
	
	private void spawnAt(int x, int y, int multiplier) 
	{
		super.init(images[mode], x, y, 0, 0);
		dx = 0;
		dy = 0;
		lastVelY = dy;
		cooldown = 100;
		wanderTimer = 15;
		active = false;
		mode = 0;
		
		// next time aspawn will occur
		nextSpawnTime = System.currentTimeMillis() + (8*1000) + GameMath.random(5, 1000);
		
	}
		
	public void deactivate() 
	{
		if( Controller.vibrationEnabled )
			Vibrator.triggerVibrator(200);
		super.deactivate();
		// Resetting after destruction restarts the spawn delay.
		reset();
	}	
		
	private void launch() 
	{
			
		// pick a random saucer type
        mode = ((GameScreen.level > 5) && (GameMath.random(1024) > 512)) ? 1 : 0;
		
		// randomly choose an entry offset 
		int yStart = GameMath.random(GameScreen.fieldHeight-images[0].getHeight());
		int xStart;
		// The parity of the random row chooses the side: even rows enter from the left heading 0,
		// odd rows from the right heading 180.
		if ( (yStart % 2) == 0) 
		{
		
			xStart = -images[0].getWidth();
			
			// pick a direction
			dirA = 0;
			dirB = 45;
			dirC = 315;
			
		} 
		else 
		{
		
			dirA = 180;
			xStart = GameScreen.fieldWidth;
			dirB = 135;
			dirC = 225;
			
		}
		
		// set the desired point value
		value = mode == 0 ? 200 : 1000;
		
		// ticks until the next direction change
		wanderTimer = 32;
		heading = dirA;
		speedScale = mode == 0 ?  slowSpeed : fastSpeed;
		int velX = GameMath.cosTable[heading] * speedScale;
		int velY = GameMath.sinTable[heading] * speedScale;
		
		super.init(Saucer.images[mode], xStart<<10, yStart<<10, velX, velY);
		active = true;

	}
	
	public void draw( Graphics g)
	{
		super.draw(g);
		shot.draw(g);
	}
	
	private int dirA = 0, dirB = 0, dirC = 0, heading = 0;
	
	public void move() 
	{
		
		if( active )
		{

			// if currently traveling
			if( dx != 0 )
			{
				
				// move horizontally, and reset once fully
				// cleared off the left or right of the screen
				x += dx;
				// Reset happens only when the saucer leaves past the side it is heading toward, so
				// an off-screen entry is not cut short.
				if( (x < -width && dx < 0) || (x > GameMath.worldWidth+width && dx > 0) )
					reset(); // reset
				
			}
			if( dy != 0 )
			{
				
				// move vertically, wrapping at the top and bottom edges
				y += dy;
				if( y < -height )
					y = GameMath.worldHeight;
				else if( y > GameMath.worldHeight+height )
					y = -height;
				
			}
			
			// time to change direction?
			if( wanderTimer-- < 0 )
			{
				
				// A value outside 0 to 2 keeps the current heading.
				int dir = GameMath.random(3);
				
				// changed direction
				switch( dir )
				{
					case 0:
						heading = dirA;
						break;
					case 1:
						heading = dirB;
						break;
					case 2:
						heading = dirC;
						break;
				}
				dx = GameMath.cosTable[heading] * speedScale;
				dy = GameMath.sinTable[heading] * speedScale;
				
				// reset wander timer
				wanderTimer = 15;
				
			}
			
			// fire again once the shot is free
			if( active && !shot.active )
				fireRandom();
			
		}
		else if( GameMath.frameTime > nextSpawnTime )
			launch();
			
	}
	
	public Shot shot = null;
	private int mode = 0;
	
	
	private void fireRandom()
	{
		int degree = GameMath.random(12);
		// Twelve possible directions, 30 degrees apart.
		shot.launch(x, y, degree * 30);
	}
	
}
