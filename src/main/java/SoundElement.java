import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * A tone played once as the animation's time passes its time; going back before it plays it
 * again.
 */
public final class SoundElement extends Element
{
	private int time;
	private int note;
	private int length;
	boolean played;
	
	public SoundElement(Animation parent, DataInputStream stream) throws IOException
	{
		super(parent, stream);
		time = stream.readInt();
		note = stream.readByte();
		length = stream.readShort();
	}
	
	public final void update(int time)
	{
		super.update(time);
		// Moving time back before the tone re-arms it, so a looping animation plays it once per
		// pass.
		if( time < this.time )
		{
			played = false;
		}
		else if( !played )
		{
			played = true;
			try
			{
				// The volume runs 0 to 100, so this is full volume. Length is in milliseconds.
				Manager.playTone(note, length, 100);
			}
			catch(MediaException e)
			{
				e.printStackTrace();
			}
		}
	}
}
