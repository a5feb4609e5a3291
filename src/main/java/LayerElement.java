import java.io.DataInputStream;
import java.io.IOException;

/**
 * A box of the animation with a layer number; it is not drawn.
 */
public final class LayerElement extends Element
{
	int layer;
	int x, y, width, height;
	
	public LayerElement(Animation parent, DataInputStream stream) throws IOException
	{
		super(parent, stream);
		// This is a signed byte. Sprite.findBounds matches it against the layer it is asked for.
		layer = stream.readByte();
		x = stream.readShort();
		y = stream.readShort();
		width = stream.readShort();
		height = stream.readShort();
	}
}
