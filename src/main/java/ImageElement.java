import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image at its place in the animation, moved by one of its tweens (-1 for none).
 */
public final class ImageElement extends Element
{
	private Image image;
	private int x, y;
	private int tween;
	
	public ImageElement(Animation parent, DataInputStream stream) throws IOException
	{
		super(parent, stream);
		image = Game.loadImage(Game.readId(stream));
		x = stream.readShort();
		y = stream.readShort();
		// This is a signed byte, so -1 in the stream means no tween.
		tween = stream.readByte();
	}
	
	public final void draw(Graphics gr)
	{
		Tween t = parent.getTween(tween);
		// A null tween adds no movement, and the image stays at its stored place.
		int moveX = t == null ? 0 : t.getPosX();
		int moveY = t == null ? 0 : t.getPosY();
		// The top-left corner is placed relative to the parent's offset.
		gr.drawImage(image, parent.offsetX + x + moveX, parent.offsetY + y + moveY, Graphics.TOP | Graphics.LEFT);
	}
}
