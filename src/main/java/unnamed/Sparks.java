package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Particles thrown out when an object explodes
 */
public class Sparks extends Sprite 
{
	
	// image drawn for each particle
    private static Image particleImage = null;
    static
    {
    	
    	// create the particle image
    	// [1,1] white
    	particleImage = Image.createImage(1*GameMath.unit, 1*GameMath.unit);
    	Graphics g = particleImage.getGraphics();
    	g.setColor(0xFFFFFF);
    	g.fillRect(0,0, 1*GameMath.unit,1*GameMath.unit);
    	
    }
	
	// 5 particles ejected when an object explodes
	private int[] xs, ys, vxs, vys;
	
	// moves the explosion will last for
	private int life = 0;
	
	private boolean[] alive;
	
	/**
	 * Sparks Constructor
	 */
	public Sparks()
	{

		super(particleImage, 0, 0);
		xs = new int[5];
		ys = new int[5];
		vxs = new int[5];
		vys = new int[5];
		alive = new boolean[5];
		active = false;
		
	}

	public void emitFrom(Sprite parent) 
	{
		
		// particles will exist for 5 moves
		life = 5;
		
		// start at center of particle source
		x = parent.x+(parent.width/2);
		y = parent.y+(parent.height/2);
		
		// Five particles at 72-degree steps cover the full circle: 0, 72, 144, 216 and 288.
		int angleDegrees = 72, angle = 0;
		for (int c=0; c < xs.length; c++) 
		{

			// speed of particle
			int speed = GameMath.random(6)+1;
			int flyX = GameMath.cosTable[angle] * speed;
			int flyY = GameMath.sinTable[angle] * speed;
		
			// Each particle starts one velocity step away from the center.
			xs[c] = flyX + x; 
			ys[c] = flyY + y;
			vxs[c] = flyX; 
			vys[c] = flyY;
			alive[c] = true;
			angle += angleDegrees;
			
		}
		
		// set sprite's state to active
		active = true;
		
	}
	
	/**
	 * Move the particles
	 */
	public void move() 
	{
		
		if( active )
		{
			
			int c;
			// With life 5, the sparks stay active through five moves and turn off on the sixth, or
			// earlier if particles leave the screen.
			int activeCount = xs.length;
			for (c=0; c < xs.length; c++) 
			{
				
				// particle if alive
				if( alive[c] )
				{
					
					// step using direction & speed for particle
					int xTarget = xs[c] + vxs[c];
					int yTarget = ys[c] + vys[c];
				
					// test if we have passed over the level edge
					if  ((xTarget < 0) || (xTarget > GameMath.worldWidth)
							|| (yTarget < 0) || (yTarget > GameMath.worldHeight)) 
					{

						// retract particle from active duty.
						// reduce active count by 1
						alive[c] = false;
						activeCount--;
						
					} 
					else 
					{
					
						// assign new coordinates from step
						xs[c] = xTarget; 
						ys[c] = yTarget;
						
					}
					
				}
				else
					activeCount--;
				
			}
			
			// clear active status if dead particles
			active = (life-- > 0) && (activeCount > 0);
			
		}
		
	}
	
	public void draw(Graphics g)
	{

		if( active )
		{
			
			// draw
			for (int c = 0; c < xs.length; c++) 
			{
				if( alive[c] )
					g.drawImage(image, xs[c]>>10, ys[c]>>10, Graphics.TOP|Graphics.LEFT);
			}
			
		}
		
	}
	
}
