import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one Animation at a time, a frame being one of its sections; it stands at its source, x to
 * the right and y up from the point it is drawn at.
 */
public final class Sprite
{
	/**
	 * These are shared results of computeBounds and findBounds; read them before the next call on
	 * any sprite.
	 */
	static int boundsX, boundsY, boundsWidth, boundsHeight;
	
	private int sourceX, sourceY;
	Animation animation;
	private int frame;
	private boolean loop;
	private boolean ended;
	
	public final void setSource(int x, int y)
	{
		sourceX = x;
		sourceY = y;
	}
	
	public final void setAnimation(int id, boolean loop, int frame)
	{
		this.loop = loop;
		this.frame = frame;
		ended = false;
		// It is cleared first, so id 0 or a failed load leaves no earlier animation behind.
		animation = null;
		if( id != 0 )
		{
			try
			{
				animation = new Animation(id);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		updateCurrentData();
	}
	
	public final void updateCurrentData()
	{
		if( animation != null )
		{
			animation.setSection(frame);
		}
	}
	
	/**
	 * Goes on to the next frame when the current one wraps; after the last, back to the first
	 * when looping, else it stays there and the animation has ended.
	 */
	public final void update(int ms)
	{
		if( animation != null && animation.advance(ms) )
		{
			if( ++frame == animation.getSectionCount() )
			{
				ended = !loop;
				// Without looping, the frame stays on the last one, e.g. 2 of 3, and ended turns
				// true.
				frame = loop ? 0 : frame - 1;
			}
			animation.setSection(frame);
		}
	}
	
	public final int getFrame()
	{
		return frame;
	}
	
	public final int getFrameId()
	{
		// -1 tells a missing animation apart from frame 0.
		return animation == null ? -1 : frame;
	}
	
	public final boolean isDone()
	{
		// This is true on the last frame whether or not the animation has ended.
		return animation != null && frame == animation.getSectionCount() - 1;
	}
	
	public final boolean isAnimationEnded()
	{
		return ended;
	}
	
	public final void draw(Graphics gr, int x, int y)
	{
		if( animation != null )
		{
			animation.offsetX = x + sourceX;
			// Screen y grows down, so the top is the drawn point less sourceY and the height; e.g.
			// y 100, sourceY 10, height 40 gives 50.
			animation.offsetY = y - sourceY - animation.height;
			animation.draw(gr);
		}
	}
	
	public final void computeBounds()
	{
		boundsX = sourceX;
		// The bounds are relative to the drawn point, with y up turned into screen y down.
		boundsY = -sourceY;
		boundsWidth = boundsHeight = 0;
		if( animation != null )
		{
			boundsWidth = animation.width;
			boundsHeight = animation.height;
			boundsY -= boundsHeight;
		}
	}
	
	/**
	 * Sets the bounds to the box of the animation's layer, grown by grow pixels on each side.
	 */
	public final boolean findBounds(int layer, int grow)
	{
		// Only the first element on that layer counts. With no animation or no such layer this
		// returns false and leaves the bounds as they were.
		for( int i = 0; animation != null && i < animation.elements.length; ++i )
		{
			if( animation.elements[i] instanceof LayerElement && ((LayerElement)animation.elements[i]).layer == layer )
			{
				LayerElement box = (LayerElement)animation.elements[i];
				boundsX = sourceX + box.x - grow;
				boundsY = box.y - sourceY - animation.height - grow;
				boundsWidth = box.width + 2 * grow;
				boundsHeight = box.height + 2 * grow;
				return true;
			}
		}
		return false;
	}
}
