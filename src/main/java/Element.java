import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base of an animation's elements; it also finds the keys around a time for the kinds that have
 * keyframes.
 */
public abstract class Element
{
	/**
	 * These are shared results of findKeys. Read them right after the call, as the next call on
	 * any element overwrites them.
	 */
	static int prevKey;
	static int nextKey;
	
	protected Animation parent;
	boolean updated;
	
	public Element(Animation parent, DataInputStream stream)
	{
		this.parent = parent;
	}
	
	public void update(int time)
	{
		updated = true;
	}
	
	public void draw(Graphics gr)
	{
		
	}
	
	/**
	 * prevKey becomes the last key at or before time, -1 where there is none; nextKey the one
	 * after it, or prevKey itself at the last.
	 */
	static void findKeys(int time, int[] times)
	{
		prevKey = -1;
		// times must be in ascending order. The scan stops at the first key later than time.
		while( prevKey + 1 < times.length && times[prevKey + 1] <= time )
		{
			prevKey++;
		}
		nextKey = prevKey + 1 < times.length ? prevKey + 1 : prevKey;
	}
	
	/**
	 * How far time has gone from one key time to the next, as a 10-bit fraction.
	 */
	static int progress(int time, int from, int to)
	{
		// E.g. from 100 to 300 at time 150 gives (50 << 10) / 200 = 256, a quarter of 1024. Equal
		// keys give 0 instead of dividing by zero.
		return from == to ? 0 : (time - from << 10) / (to - from);
	}
}
