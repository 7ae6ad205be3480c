package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sprite for the player's ship
 */
public class Ship extends Sprite 
{
	
	// time at which the next shot may be fired
	private long nextFireTime = 0;
	
	// current heading angle in degrees
	public int angle;

	// the player's ship has 24 rotation frames of animation,
	// each at 15-degree intervals.
	private static Image frames[] = new Image[24];
	
    // frame index for rotation frames
    private int frameIndex = 0;
    
    // turn speed and direction
    private int turnDir = 0;

    // shots fired while the fire key is held
    private int shotsWhileHeld = 0;

    // correction offsets for each frame
    private static int[] offsetX = new int[frames.length], offsetY = new int[frames.length];

    // frame offsets currently applied to the position
    public int lastOffsetX = 0, lastOffsetY = 0;

    // minimum model extents
    public int minX = 0, minY = 0;

    // cleared on reset
    private long lastTime;

    // owning game screen
    private GameScreen game;
    
	/**
	 * Closed outline in model units; the first and last points are equal so the polygon ends where
	 * it starts.
	 */
	private static final int shapeX[]={ 4, -4, -2, -4, 4};
	private static final int shapeY[]={ 0, 3, 0, -3, 0};
		
    public static final Image shipImage = Sprite.createShape(shapeX, shapeY, 270, 1,false);
	
	// the ship's shots
	public Shot shots[];

	public static int counter = 0;
	
	static 
	{
		
		// build the rotation frames of the ship, and calculate the offset
		// for each frame so that it rotates around its center.
		// each frame is 15 degrees apart
		for( int i=0; i<frames.length; i++ )
		{
			
			// Frame i is drawn at i*15 degrees, which is why setFrame can take the heading as
			// index*15.
			frames[i] = Sprite.createShape(shapeX, shapeY, i*15);
			
			// setup rotation math
			int cos = GameMath.cosTable[i*15];
			int sin = GameMath.sinTable[i*15];
			// Bounds start at zero, so the rotation origin always lies inside the box.
			int minX = 0, minY = 0, maxX = 0, maxY = 0;
			
			// get the bounds in projected space of the model
			for( int j=0; j<shapeX.length; j++ )
			{
				int modelX = shapeX[j] * GameMath.unit;
				int modelY = shapeY[j] * GameMath.unit;
				// The shift by 10 removes the fixed-point scale of the trig tables.
				int x = (cos*modelX - sin*modelY) >> 10;
				int y = (sin*modelX + cos*modelY) >> 10;
				if( x < minX )
					minX = x;
				if( y < minY )
					minY = y;
				if( x > maxX )
					maxX = x;
				if( y > maxY )
					maxY = y;
			}
			
			// determine dimension of the new bounds, then
			// determine the center point, and return the difference
			// as the offset.
			int width = (maxX - minX) + 1;
			int height = (maxY - minY) + 1;
			// This is the box center relative to the origin: minX=-4, maxX=4 gives width 9 and cx
			// = 4 + -4 = 0.
			int cx = width / 2 + minX;
			int cy = height / 2 + minY;
			// Stored shifted by 10 to match the fixed-point positions the offsets are subtracted
			// from.
			offsetX[i] = cx << 10;
			offsetY[i] = cy << 10;
			
		}
	    
	} 
	    
	/**
	 * Construct Ship
	 */
    public Ship(Shot[] shots, GameScreen game)
	{
		
    	// call parent
		super(frames[0], 0, 0);
		// Both fields must be set before reset(), which reads game.state and clears every shot.
		this.shots = shots;
		this.game = game;
		angle = 0;
		reset();
		
	}

    /**
     * Fires the first inactive shot once the fire delay has elapsed
     */
    private void fireShot() 
    {
    	
    	// if fire at rate has elapsed
    	if (GameMath.frameTime >= nextFireTime && ++shotsWhileHeld <= shots.length) 
    	{
    		
    		// fire the first inactive shot
    		for (int c = 0; c < shots.length; c++) 
    		{
    			
    			// if the shot is inactive
    			if (shots[c].active == false) 
    			{
    				
    				// fire from ship center, offset for ship rotation
    				int fromX = ((width / 2) + x - offsetX[frameIndex]);
    				// Subtracting half the shot height centers the shot vertically on the ship.
    				int fromY = ((height / 2) + y - (shots[c].height / 2) - offsetY[frameIndex]);
    				int velX = GameMath.cosTable[angle];
    				int velY = GameMath.sinTable[angle];
    				
    				// do firings
    				shots[c].launch(fromX + velX, fromY + velY, angle);
    				// At least 250 time units pass between shots.
    				nextFireTime = GameMath.frameTime + 250;
    				
    				// break out of test loop
    				break;
    			}
    		}
    	}
    	
    }

    public int prevVelX, prevVelY;
    public int coastTimer;

	/**
	 * Reset the player's ship to the center of the field, and reset any
	 * game-dependent state.
	 */
	public void reset()
	{

		// after a lost ship and at the start of a game; a new wave keeps the ship where it is
		if( game.state == game.stateWarning || game.state == game.stateReady)
		{
			
			// move the sprite to the center of the field
			x = (GameMath.worldWidth - width)/2;
			// In the same fixed-point units as x, 2048 places the ship slightly below the exact
			// center.
			y = (GameMath.worldHeight - height)/2 + 2048;
	
			// reset approrpiate variables
			angle = 0;
			frameIndex = 0;
			image = frames[0];
			turnDir = 0;
			
		}
		
		// reset stats
		init(image, x, y, 0, 0);
		// Zero lets the first shot fire at once. Zero shotsWhileHeld restarts the per-press shot count.
		nextFireTime = 0;
		shotsWhileHeld = 0;
		lastTime = 0;
		for( int c=0; c<shots.length; c++ )
			shots[c].active = false;
		active = true;
		lastOffsetX = 0;
		lastOffsetY = 0;
		
		// compute the minimum model extents
		minX = 0;
		minY = 0;
		// Uses the unrotated shape: minX becomes -4 * unit and minY becomes -3 * unit.
		for( int i=0; i<Ship.shapeX.length; i++ )
		{
			if( Ship.shapeX[i] < minX )
				minX = Ship.shapeX[i];
			if( Ship.shapeY[i] < minY )
				minY = Ship.shapeY[i];
		}
		minX *= GameMath.unit;
		minY *= GameMath.unit;
		// reset always leaves the ship inactive, so move() returns early until active is set
		// again.
		active = false;
		
		prevVelX = 0;
		prevVelY = 0;
		coastTimer = 0;
			
	}
	
	/**
	 * Set the rotation frame for the ship. This also performs alignment 
	 * of the new frame and calculates any needed offsets used for behavior
	 * and collision detection.
	 * @param index	Frame index in set of all rotation frames
	 */
	private void setFrame(int index)
	{
		
	    // set the image for the given frame index
		image = frames[index];
		
		// store frame index and heading
	    frameIndex = index;
	    angle = index * 15;
	    
		int h = image.getHeight()<<10;
		int w = image.getWidth()<<10;
		
		// if width has changed
		if( w != width )
		{
			// Shifting by half the size change keeps the sprite center fixed when the frame size
			// differs.
			x += (width - w) / 2;
			width = w;
			halfWidth = width >> 1;
		}
		
		// if height has changed
		if( h != height )
		{
			y += (height - h) / 2;
			height = h;
			halfHeight = height >> 1;
		}
		
		// recalculate collision radius using smallest of new dimensions
		int baseRadius = halfHeight < halfWidth ? halfHeight : halfWidth;
		// The radius is in pixels and kept squared so collision checks need no square root.
		int radius = baseRadius >> 10;
		radiusSq = radius * radius;
		
		// get offsets for new images
        int offX = offsetX[frameIndex];
        int offY = offsetY[frameIndex];
        
        // apply frame offsets to position
		x += offX - lastOffsetX;
		y += offY - lastOffsetY;
         
        // store frame offsets
        lastOffsetX = offX;
        lastOffsetY = offY;
	}

    /**
     * Apply player's movement to sprite based on the key state
     */
    public void move() 
    {
        
    	// bail if not-alive
    	if( !active )
    		return;
    	
    	// get current keystate
    	int keyState = game.keyState;
    	
    	// if turning requested
    	if( (keyState&1) != 0 )
    	{
        	
        	// increment left movement momentum
    		if( turnDir > -2 )
    			turnDir = turnDir > 0 ? -1 : turnDir - 1;
    		turnDir = -1;
    		
    	}
    	else if( (keyState&2) != 0 )
    	{
			
			// increment right movement momentum
			if (turnDir < 2)
				turnDir = turnDir < 0 ? 1 : turnDir + 1;
    		turnDir = 1;
    		
    	}
    	else
    		turnDir = 0;
       
		// rotate one frame in the turn direction
    	if( turnDir != 0 )
    	{

    		// turnDir is always -1, 0 or 1 here, so the ship turns one frame per move. Frame -1
    		// wraps to 23.
    		int frame = frameIndex + turnDir;

    		// loop at ends
    		if( frame < 0 )
    			frame += frames.length;
    		else if( frame >= frames.length )
    			frame = 0;
    		
    		// set frame
    		setFrame( frame );
    		
    	}
       
		// thrust while the thrust key is held
		if( (keyState&8) != 0 )
		{
			
			// store a copy of the velocity before this thrust
			prevVelX = dx;
			// prevVel is only updated while thrusting, so the coast-down decays the last thrusting
			// velocity.
			prevVelY = dy;
			
			// start the coast-down counter
			coastTimer = 100;
			
			// add half of the heading vector to the velocity
			dx += (GameMath.cosTable[this.angle]>>1) * GameMath.unit;
			dy += (GameMath.sinTable[this.angle]>>1) * GameMath.unit;

			// clamp the velocity
			int limit = 2500;
			// Each axis is clamped on its own, so the diagonal speed can exceed 2500.
			if (dx > limit)
				dx = limit;
			else if (dx < -limit) 
				dx = -limit;
			if ( dy > limit) 
				dy = limit;
			else if ( dy < -limit)
				dy = -limit;
			
		}
		else
		{
			
			// scale the saved velocity down as the
			// coast-down counter runs out
			dx = (prevVelX * coastTimer)/100;
			// For example, prevVelX=2000 with the counter at 50 gives dx=1000. Once the counter
			// reaches 0 the ship stays stopped.
			dy = (prevVelY * coastTimer)/100;
			if( coastTimer > 0 )
				coastTimer--;
			
		}
		
		// if respawing
		if ((keyState&0x10) != 0 )
		{
			
			// deactivate the ship while it respawns
			active = false;
			
			// turn respawning on
			// add delay timer.
			game.respawnPending = true;
			game.respawnDeadline = GameMath.frameTime + 500;
			
			// pick a random position and stop
			int beginX = width >> 10;
			int beginY = height >> 10;
            // Pixel sizes keep the whole sprite inside the field. The result is shifted back to
            // fixed point.
            x = GameMath.random(GameScreen.fieldWidth-beginX)<<10;
            y = GameMath.random(GameScreen.fieldHeight-beginY)<<10;
			dx = 0;
			dy = 0;
			
			// clear respawn flag 
			game.keyState &= ~0x10;
			
		}
			
		// if firing requested
		if( active && ((keyState&4) != 0) )
			fireShot();
		else
			shotsWhileHeld = 0;
		
		// call sprite's version
		super.move();
		
	}    

	public boolean isTooClose(Sprite target) 
	{
		// The test box is three times the ship's size and centered on it, reaching one ship width
		// or height past each side.
		int boxX = (x-width);
		int boxY = (y-height);
		int boxWidth = width*3;
		int boxHeight = height*3;
		return ( (target.x+target.width) > boxX
				&& (target.y+target.height) > boxY
				&& target.x < (boxX+boxWidth)
				&& target.y < (boxY+boxHeight) );
	}

}
