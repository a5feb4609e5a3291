import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Another animation at its place in this one; its time follows the parent's, wrapping at its own
 * duration.
 */
public final class ClipElement extends Element
{
	Animation clip;
	private int x, y;
	
	public ClipElement(Animation parent, DataInputStream stream) throws IOException
	{
		super(parent, stream);
		clip = new Animation(Game.readId(stream));
		x = stream.readShort();
		y = stream.readShort();
	}
	
	public final void update(int time)
	{
		super.update(time);
		// The child's time wraps at its own duration, so a short clip repeats; e.g. parent time
		// 700 with a 300 ms clip gives 100. A zero duration throws.
		clip.setTime(time % clip.duration);
	}
	
	public final void draw(Graphics gr)
	{
		// The parent's offset is copied just before drawing, so the clip follows wherever the
		// parent was last placed.
		clip.offsetX = parent.offsetX + x;
		clip.offsetY = parent.offsetY + y;
		clip.draw(gr);
	}
}
