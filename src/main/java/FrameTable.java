import java.io.DataInputStream;
import java.io.IOException;

/**
 * The key times that split an animation into sections.
 */
public final class FrameTable extends Element
{
	int[] keyTimes;
	
	public FrameTable(Animation parent, DataInputStream stream) throws IOException
	{
		super(parent, stream);
		// The count is a signed short, so a stored count above 32767 reads negative and the array
		// cannot be made.
		keyTimes = new int[stream.readShort()];
		for( int i = 0; i < keyTimes.length; ++i )
		{
			keyTimes[i] = stream.readInt();
		}
	}
	
	/**
	 * Key time i; one past the last is the animation's duration.
	 */
	public final int getKeyTime(int i)
	{
		// This lets the last section end at getKeyTime(i + 1) like any other.
		return i < keyTimes.length ? keyTimes[i] : parent.duration;
	}
}
