/*
 * Drives an animated actor: a Track picks sequences of ids, and each id, looked up in Game
 * together with the actor's state (or a borrowed state while blending), picks an animation that
 * plays on a Sprite. posX/posY and readHeader must be set before resetState and loadTrack, because
 * update, draw and the seek methods dereference sprite and track. On each update the sprite
 * advances, and when its animation ends the actor either runs a pending track transition through
 * advanceSequence or steps to the next id of the current sequence, wrapping back to 0.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Actor
{
	protected int posX, posY;
	/**
	 * Holds the first id read by readHeader, or -1 when the header has no entries; Game lookups
	 * use it unless blending is on.
	 */
	int state;
	private int entryCount;
	short[] sequence;
	int sequenceIndex;
	protected Track track;
	protected Sprite sprite;
	protected boolean busy;
	boolean finished;
	protected boolean highlighted;
	boolean blending;
	int blendState;
	private Track blendTrack;
	
	protected final void readHeader(DataInputStream dis) throws IOException
	{
		state = -1;
		entryCount = dis.readUnsignedByte();
		// The unsigned short after the entry count is read only to move the stream past it.
		dis.readUnsignedShort();
		
		for( int i = 0; i < entryCount; ++i )
		{
			int id = Game.readId(dis);
			// Only the first id is kept; later ids are read just to consume them, so with three
			// entries state ends up as the first id.
			if( state == -1 )
			{
				state = id;
			}
		}
	}
	
	protected final void resetState()
	{
		// Gives a fresh sprite at posX/posY on animation 0, frame 0, and clears the per-frame and
		// blending flags.
		sprite = new Sprite();
		sprite.setSource(posX, posY);
		sprite.setAnimation(0, false, 0);
		sprite.updateCurrentData();
		busy = false;
		finished = false;
		blending = false;
		blendState = 0;
		blendTrack = null;
	}
	
	public void release()
	{
		blending = false;
		blendTrack = null;
		sequence = null;
		track = null;
		sprite = null;
	}
	
	// events are stored as groups of six values
	public final void seekFrame(int frameIdx)
	{
		// The event groups are indexed from the end, and eventOrder maps frameIdx to a reverse
		// position: with 24 events (4 groups) and eventOrder[frameIdx] = 0, idx is 3 and the jump
		// target is events[19]. handleEnd then runs any transition the jump left pending.
		int idx = track.events.length / 6 - track.eventOrder[frameIdx] - 1;
		track.jumpTo(track.events[idx * 6 + 1]);
		handleEnd();
	}
	
	public final void seekFrameRaw(int frameIdx)
	{
		// Same as seekFrame, but frameIdx is used directly as the reverse position without the
		// eventOrder mapping.
		int idx = track.events.length / 6 - frameIdx - 1;
		track.jumpTo(track.events[idx * 6 + 1]);
		handleEnd();
	}
	
	public final void restart()
	{
		blending = false;
		blendState = 0;
		blendTrack = null;
		sprite.setSource(posX, posY);
		sprite.setAnimation(0, false, 0);
	}
	
	public final void clearHighlight()
	{
		highlighted = false;
	}
	
	public final int getPosX()
	{
		return posX;
	}
	public final int getPosY()
	{
		return posY;
	}
	
	public final void updateSprite()
	{
		sprite.computeBounds();
	}
	
	public final byte getValueAt(int idx)
	{
		// blending switches lookups to the state copied from another actor, so frame values match
		// the borrowed animations.
		return Game.getFrameValue(blending ? blendState : state, sequence[sequenceIndex], sprite.getFrame(), idx);
	}
	
	public final byte getValue()
	{
		return Game.getSequenceValue(blending ? blendState : state, sequence[sequenceIndex]);
	}
	
	public final boolean isSpriteDone()
	{
		return sprite.isDone();
	}
	
	public final boolean collidesAt(int layer, int grow)
	{
		return sprite.findBounds(layer, grow);
	}
	
	public final int getSpriteFrame()
	{
		int index = sprite.getFrameId();
		// A sprite frame id of -1 is reported as 0.
		if(index != -1)
		{
			return index;
		}
		return 0;
	}
	
	public final boolean checkTrack(int kind, int value)
	{
		return track.trigger(kind, value);
	}
	
	public final void loadTrack(int trackID)
	{
		try
		{
			// If opening or parsing fails, the stack trace is printed and track keeps its previous
			// value, which is null on a first load.
			DataInputStream dis;
			track = new Track(dis = Game.openResource(trackID));
			dis.close();
		}
		catch(IOException ioex)
		{
			ioex.printStackTrace();
		}
	}
	
	public void onSequenceEnd()
	{
		
	}
	
	public final void blendFrom(Actor completedActor, int sequenceID)
	{
		// Takes the finished actor's state and track for later lookups; an empty target sequence
		// leaves the current sequence and sprite as they were, but onSequenceEnd still runs.
		blending = true;
		blendState = completedActor.state;
		blendTrack = completedActor.track;
		
		short[] gotoSeq;
		
		if( (gotoSeq = blendTrack.sequences[sequenceID]).length > 0 )
		{
			setSequence(gotoSeq);
			sprite.setSource(completedActor.posX, completedActor.posY);
			sprite.setAnimation(Game.getAnimationId(blendState, sequence[sequenceIndex]), false, Game.getStartFrame(blendState, sequence[sequenceIndex]));
		}
		onSequenceEnd();
	}
	
	private void setSequence(short[] seq)
	{
		sequence = seq;
		sequenceIndex = 0;
	}
	
	public void selectSequence(int idx)
	{	
		track.select(idx);
		short[] gotoSeq;
		// An empty sequence from the track leaves the current sequence and animation playing.
		if( (gotoSeq = track.getSequence()).length > 0)
		{
			setSequence(gotoSeq);
			sprite.setAnimation(Game.getAnimationId(blending ? blendState : state, sequence[sequenceIndex]), false, Game.getStartFrame(blending ? blendState : state, sequence[sequenceIndex]));
		}
	}
	
	public void update(int ms)
	{
		// busy and finished describe only the current update; handleEnd first runs any transition
		// left pending since the last call, for example by checkTrack.
		busy = false;
		finished = false;
		handleEnd();
		
		sprite.update(ms);
		
		if( sprite.isAnimationEnded() )
		{
			// On the last entry the end-of-sequence trigger (2,1) fires first; trigger (2,0) is
			// tried only if that did not already make a transition pending.
			if( sequenceIndex == sequence.length - 1 )
			{
				finished = true;
				track.trigger(2, 1);
			}
			if( !track.pending )
				track.trigger(2, 0);
			if( track.pending )
			{
				advanceSequence();
			}
			else
			{
				// Steps through the sequence in a loop; with length 3, index 2 goes back to 0.
				sequenceIndex = sequenceIndex == sequence.length - 1 ? 0 : sequenceIndex + 1;
				sprite.setAnimation(Game.getAnimationId(blending ? blendState : state, sequence[sequenceIndex]), false, Game.getStartFrame(blending ? blendState : state, sequence[sequenceIndex]));
			}
		}
		if( highlighted )
		{
			Game.updateHighlight(ms);
		}
	}
	
	public void draw(Graphics gr, int x, int y)
	{
		int centerX = 0, centerY = 0;
		
		if( highlighted )
		{
			// findBounds fills the static Sprite bounds fields, from which the highlight centre is
			// taken; the highlight is then drawn in pass 0 behind the sprite and pass 1 in front
			// of it.
			sprite.findBounds(1, -1);
			centerX = Sprite.boundsX + (Sprite.boundsWidth >> 1);
			centerY = Sprite.boundsY + (Sprite.boundsHeight >> 1);
			
			Game.drawHighlight(gr, x + centerX + Game.viewX, y + centerY + Game.viewBottom, 0);
		}
		
		sprite.draw(gr, x + Game.viewX, y + Game.viewBottom);

		
		if( highlighted )
		{
			Game.drawHighlight(gr, x + centerX + Game.viewX, y + centerY + Game.viewBottom, 1);
		}
	}
	
	protected final void handleEnd()
	{
		if( track.pending )
		{
			advanceSequence();
		}
	}
	
	protected final void advanceSequence()
	{
		// Marks the actor busy, then keeps recursing as long as trigger (2,2) reports another
		// transition; only when it stops is the track's current sequence loaded and pending
		// cleared.
		busy = true;
		if( track.trigger(2, 2) )
		{
			advanceSequence();
		}
		else
		{
			short[] gotoSeq;
			if( (gotoSeq = track.getSequence()).length > 0)
			{
				setSequence(gotoSeq);
				sprite.setAnimation(Game.getAnimationId(blending ? blendState : state, sequence[sequenceIndex]), false, Game.getStartFrame(blending ? blendState : state, sequence[sequenceIndex]));
			}
			track.pending = false;
		}
	}
}
