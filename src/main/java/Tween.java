/*
 * An animation element that interpolates a position and an offset position between keyframes. The
 * constructor reads each keyframe's time, offset, easing flag, position and segment flag; update
 * finds the keyframes around the given time and, when the earlier one's segment is valid, lerps
 * both values in fixed point scaled by 1024. The public getters return 0 while inactive, and the
 * blend getters add the parent's offset.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Tween extends Element
{
	private int blendX;
	private int blendY;
	private int posX;
	private int posY;
	private boolean active;
	private int[] times;
	private short[] keyOffsetX;
	private short[] keyOffsetY;
	private byte[] easings;
	private short[] keyX;
	private short[] keyY;
	private boolean[] segmentValid;
	
	public Tween(Animation parent, DataInputStream stream) throws IOException
	{
		super(parent, stream);
		
		int keyframeCount = stream.readShort();
		times = new int[keyframeCount];
		keyOffsetX = new short[keyframeCount];
		keyOffsetY = new short[keyframeCount];
		easings = new byte[keyframeCount];
		keyX = new short[keyframeCount];
		keyY = new short[keyframeCount];
		segmentValid = new boolean[keyframeCount];
		
		for(int i = 0; i < keyframeCount; ++i)
		{
			times[i] = stream.readInt();
			keyOffsetX[i] = stream.readShort();
			keyOffsetY[i] = stream.readShort();
			easings[i] = stream.readByte();
			keyX[i] = stream.readShort();
			keyY[i] = stream.readShort();
			segmentValid[i] = (stream.readByte() != 0);
			// Each keyframe record ends with one byte that is read and not stored.
			stream.readByte();
		}
	}
	
	public final int getBlendX()
	{
		return active ? blendX + parent.offsetX : 0;
	}
	
	public final int getBlendY()
	{
		return active ? blendY + parent.offsetY : 0;
	}
	
	public final int getPosX()
	{
		return active ? posX : 0;
	}
	
	public final int getPosY()
	{
		return active ? posY : 0;
	}
	
	protected final int getRawBlendX()
	{
		return blendX;
	}
	
	protected final int getRawBlendY()
	{
		return blendY;
	}
	
	protected final int getRawPosX()
	{
		return posX;
	}
	
	protected final int getRawPosY()
	{
		return posY;
	}
	
	public final void update(int time)
	{
		super.update(time);
		
		// A disabled parent makes the tween inactive, so the public getters return 0.
		if(!parent.enabled)
		{
			active = false;
			return;
		}
		
		// locates the keyframes around the given time
		Element.findKeys(time, times);
		
		// Before the first key or on an invalid segment the tween is inactive; the last
		// posX/blendX stay visible through the raw getters.
		if(Element.prevKey == -1 || !segmentValid[Element.prevKey])
		{
			active = false;
		}
		else
		{
			active = true;
			
			int t = Element.progress(time, times[Element.prevKey], times[Element.nextKey]);
			
			// Positions are shifted left by 10 for fixed-point lerp; with easing non-zero, width
			// 80 and key x 5, the resolved x is 45.
			int fromEasedX = resolveX(easings[Element.prevKey], keyX[Element.prevKey]) << 10;
			int fromEasedY = resolveY(easings[Element.prevKey], keyY[Element.prevKey]) << 10;
			int toEasedX = resolveX(easings[Element.nextKey], keyX[Element.nextKey]) << 10;
			int toEasedY = resolveY(easings[Element.nextKey], keyY[Element.nextKey]) << 10;
			posX = Game.lerp(fromEasedX, toEasedX, t) >> 10;
			posY = Game.lerp(fromEasedY, toEasedY, t) >> 10;
			
			// Each key's offset is resolved against that key's own resolved position, not the
			// interpolated one.
			fromEasedX = resolveOffsetX(easings[Element.prevKey], keyOffsetX[Element.prevKey], fromEasedX >> 10) << 10;
			fromEasedY = resolveOffsetY(easings[Element.prevKey], keyOffsetY[Element.prevKey], fromEasedY >> 10) << 10;
			toEasedX = resolveOffsetX(easings[Element.nextKey], keyOffsetX[Element.nextKey], toEasedX >> 10) << 10;
			toEasedY = resolveOffsetY(easings[Element.nextKey], keyOffsetY[Element.nextKey], toEasedY >> 10) << 10;
			
			blendX = Game.lerp(fromEasedX, toEasedX, t) >> 10;
			blendY = Game.lerp(fromEasedY, toEasedY, t) >> 10;
		}
	}
	
	// Easing 0 keeps a keyframe's values; any other counts the position from the animation's
	// centre and the offset from the position.
	private int resolveX(int easing, int x)
	{
		return easing == 0 ? x : (parent.width >> 1) + x;
	}
	
	private int resolveY(int easing, int y)
	{
		return easing == 0 ? y : (parent.height >> 1) + y;
	}
	
	private int resolveOffsetX(int easing, int x, int posX)
	{
		return easing == 0 ? x : posX + x;
	}
	
	private int resolveOffsetY(int easing, int y, int posY)
	{
		// Y offsets use the X helper because the arithmetic is the same.
		return resolveOffsetX(easing, y, posY);
	}
}
