/*
 * Loads an animation resource (size, duration and a typed list of elements) and plays it by moving
 * a time cursor and having every element update for that time. A FrameTable element splits the
 * timeline into sections at its key times; setSection restricts playback to one section, and
 * advance either loops or clamps inside it and reports when it wrapped. Triggers pair a key index
 * with a value that is passed to Game.onAnimationEvent when playback crosses that key's time.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Animation
{
	public int offsetX = 0;
	public int offsetY = 0;
	public boolean looping = true;
	
	public int width, height;
	Element[] elements;
	private FrameTable timeRuler;
	private byte[][] triggers;
	private int triggerCount;
	int duration;
	private int currentTime = 0;
	int selectedSection = -1;
	boolean enabled = true;
	boolean wrapped = false;
	
	public Animation(int id) throws IOException
	{
		DataInputStream stream = Game.openResource(id);
		
		try
		{
			width = stream.readShort();
			height = stream.readShort();
		
			duration = stream.readInt();
			elements = new Element[stream.readShort()];
		
			for(int i = 0; i < elements.length; ++i)
			{
				// The type byte picks the element subclass; an unknown type throws after the
				// finally closes the stream, so construction fails.
				switch(stream.readByte())
				{
					case 0:
						elements[i] = new ImageElement(this, stream);
						break;
					case 1:
						elements[i] = new ClipElement(this, stream);
						break;
					case 0x05:
						elements[i] = new FrameTable(this, stream);
						break;
					case 0x06:
						elements[i] = new Tween(this, stream);
						break;
					case 0x08:
						elements[i] = new SoundElement(this, stream);
						break;
					case 0x02:
						elements[i] = new LayerElement(this, stream);
						break;	
					default:
						throw new IOException("unknown element type");
				}
			}
		}
		finally
		{
			stream.close();
		}
		
		timeRuler = null;
		
		// When there are several FrameTables the last one becomes timeRuler, while the section
		// helpers below use the first.
		for(int i = 0; i < elements.length; ++i)
		{
			if(elements[i] instanceof FrameTable)
			{
				timeRuler = (FrameTable)elements[i];
			}
		}
		
		triggers = new byte[4][2];
		triggerCount = 0;
		updateElements();
	}

	public final int getSectionCount()
	{
		for(int i = 0; i < elements.length; ++i)
		{
			if(elements[i] instanceof FrameTable)
			{
				// n key times give n + 1 sections; without a FrameTable the whole timeline is one
				// section.
				return ((FrameTable)elements[i]).keyTimes.length + 1;
			}
		}
		return 1;
	}
	
	private int getSectionStart(int idx)
	{
		for(int i = 0; i < elements.length; ++i)
		{
			if(elements[i] instanceof FrameTable)
			{
				// Section 0 starts at time 0 and section k at key time k - 1; with keys {100,
				// 250}, section 1 starts at 100.
				return idx > 0 ? ((FrameTable)elements[i]).getKeyTime(idx - 1) : 0;
			}
		}
		return 0;
	}
	
	public final Tween getTween(int idx)
	{
		// idx counts only Tween elements, in array order; null is returned if there are fewer.
		for(int i = 0; i < elements.length; ++i)
		{
			if(elements[i] instanceof Tween)
			{
				if(idx == 0)
				{
					return (Tween)elements[i];
				}
				else
				{
					idx--;
				}
			}
		}
		return null;
	}
	
	private void updateElements()
	{
		// All updated flags are cleared before any element updates, so the pass starts from a
		// clean state.
		for(int i = 0; i < elements.length; ++i)
		{
			elements[i].updated = false;
		}
		for(int i = 0; i < elements.length; ++i)
		{
			elements[i].update(currentTime);
		}
	}
	
	public final void setSection(int idx)
	{
		// A negative idx returns to whole-timeline playback without moving the time; an idx at or
		// past the section count is ignored.
		if(idx < 0)
		{
			selectedSection = -1;
		}
		else
		{
			if(idx < getSectionCount())
			{
				selectedSection = idx;
				currentTime = getSectionStart(idx);
				updateElements();
			}
		}
	}
	
	/**
	 * The trigger table holds four entries and grows by four when full.
	 */
	public final void addTrigger(int value, int key)
	{
		if(triggerCount == triggers.length)
		{
			byte[][] grown = new byte[triggerCount + 4][2];
			System.arraycopy(triggers, 0, grown, 0, triggerCount);
			triggers = grown;
		}
		triggers[triggerCount][0] = (byte)key;
		triggers[triggerCount][1] = (byte)value;
		triggerCount++;
	}
	
	public final void setTime(int time)
	{
		// Clamped to duration - 1 so the time stays inside the animation; there is no lower bound.
		currentTime = Math.min(duration - 1, time);
		updateElements();
	}
	
	public final void setEnabled(boolean enabled)
	{
		if(this.enabled != enabled)
		{
			this.enabled = enabled;
			updateElements();
		}
	}
	
	public final boolean advance(int time)
	{
		wrapped = false;
		int prevTime = currentTime;
		currentTime += time;
		// The pre-wrap time is kept so that key times crossed in a step that wraps still fire
		// their triggers.
		int unwrappedTime = currentTime;
		if(selectedSection >= 0)
		{
			int sectionEnd = duration;
			for(int i = 0; i < elements.length; ++i)
			{
				if(elements[i] instanceof FrameTable)
				{
					sectionEnd = ((FrameTable)elements[i]).getKeyTime(selectedSection);
					break;
				}
			}
			if(currentTime >= sectionEnd)
			{
				if(looping)
				{
					int sectionStart = getSectionStart(selectedSection);
					// With section start 100, end 250 and currentTime 270, the result is 100 + 170
					// % 150 = 120.
					currentTime = sectionStart + ((currentTime - sectionStart) % (sectionEnd - sectionStart));
				}
				else
				{
					currentTime = sectionEnd - 1;
				}
				wrapped = true;
			}
		}
		else
		{
			if(currentTime >= duration)
			{
				if(looping)
				{
					// With duration 1000 and time 1030, looping yields 30; without looping the
					// time stays at 999.
					currentTime = currentTime % duration;
				}
				else
				{
					currentTime = duration - 1;
				}
				wrapped = true;
			}
		}
		
		updateElements();
		
		// fire every trigger whose key time was passed during this step
		for(int i = 0; i < triggerCount; ++i)
		{
			byte key = triggers[i][0];
			boolean keyTriggered = false;
			
			// A trigger fires when its key time lies in (prevTime, unwrappedTime]; keys beyond the
			// time ruler's range never fire.
			if((timeRuler != null) && (key < (timeRuler.keyTimes.length + 1)))
			{
				int keyTime = timeRuler.getKeyTime(key);
				if((prevTime < keyTime) && (keyTime <= unwrappedTime))
				{
					keyTriggered = true;
				}
			}
			if(keyTriggered)
			{
				Game.onAnimationEvent(triggers[i][1]);
			}
		}
		
		return wrapped;
	}
	
	public final void draw(Graphics gr)
	{
		for(int i = 0; i < elements.length; ++i)
		{
			elements[i].draw(gr);
		}
	}
}
