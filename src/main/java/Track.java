import java.io.DataInputStream;
import java.io.IOException;

/**
 * A state machine over nodes, each with a sequence of step ids. Its events hold six values each:
 * kind, target node, first and last node it leaves from, lowest and highest value.
 */
public final class Track
{
	short[][] sequences;
	byte[] events;
	byte[] eventOrder;
	int node;
	/**
	 * A new track starts pending, as does every jump; select moves without setting it.
	 */
	boolean pending = true;
	
	public Track(DataInputStream dis) throws IOException
	{
		sequences = new short[dis.readUnsignedByte()][];
		for( int i = 0; i < sequences.length; ++i )
		{
			sequences[i] = new short[dis.readUnsignedByte()];
			for( int j = 0; j < sequences[i].length; ++j )
			{
				sequences[i][j] = dis.readShort();
			}
		}
		// The count byte gives events, not bytes, so 3 events read 18 bytes.
		dis.readFully(events = new byte[dis.readUnsignedByte() * 6]);
		dis.readFully(eventOrder = new byte[dis.readUnsignedByte()]);
	}
	
	public final short[] getSequence()
	{
		return sequences[node];
	}
	
	public final void select(int node)
	{
		this.node = node;
	}
	
	public final void jumpTo(int node)
	{
		this.node = node;
		pending = true;
	}
	
	/**
	 * Jumps along the first event, in table order, of that kind whose node and value ranges hold
	 * the current node and value.
	 */
	public final boolean trigger(int kind, int value)
	{
		for( int i = 0; i < events.length; i += 6 )
		{
			// Both ranges are inclusive. The bounds are signed bytes, so a node or value above 127
			// never matches.
			if( events[i] == kind && events[i + 2] <= node && node <= events[i + 3] && events[i + 4] <= value && value <= events[i + 5] )
			{
				jumpTo(events[i + 1]);
				return true;
			}
		}
		return false;
	}
}
