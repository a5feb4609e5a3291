/*
 * The player-controlled actor loads its position, header, track id, tile coordinates and three
 * strings from a resource, then builds its sprite and track. Each update runs the base animation
 * step, then turns ten keys and pointer regions into a bit mask, diffs it with the previous mask,
 * and feeds presses (key i) and releases (key i + 10) to the track as kind-1 triggers, advancing
 * the sequence on a match. A press that matches nothing can be stored in pendingKey and replayed
 * on a later update where busy is set. It also draws a cursor, a hint sprite and an on-screen
 * button icon.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class PlayerActor extends Actor
{
	public String name;
	public String description;
	public String details;
	
	public int tileX;
	public int tileY;
	public boolean inputEnabled;
	int keyBits;
	int prevKeyBits;
	int pendingKey;
	boolean keyLocked;
	int direction;
	Sprite hintSprite;
	boolean hintVisible;
	private Sprite cursorSprite;
	private int cursorX;
	boolean cursorVisible;
	private Game idleIcon;
	private Game activeIcon;
	private boolean pressed;
	private int pressTimer;
	
	public PlayerActor(int resID)
	{
		int trackID = 0;
		try
		{
			DataInputStream dis = Game.openResource(resID);
			// If an IOException occurs, the fields not yet read keep their defaults and trackID
			// stays 0, and construction continues.
			posX = dis.readUnsignedByte();
			posY = dis.readUnsignedByte();
			readHeader(dis);
			trackID = dis.readUnsignedByte();
			tileX = dis.readUnsignedByte();
			tileY = dis.readUnsignedByte();
			name = Game.getString(dis.readInt());
			description = Game.getString(dis.readInt());
			details = Game.getString(dis.readInt());
			dis.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		Game.loadSprites(posX, posY);
		resetState();
		pendingKey = -1;
		keyLocked = false;
		loadTrack(Game.getTrackId(trackID));
		inputEnabled = true;
		hintVisible = false;
		direction = 0;
		hintSprite = new Sprite();
		cursorSprite = new Sprite();
		cursorVisible = false;
		idleIcon = new Game(Game.loadImage(33555418));
		activeIcon = new Game(Game.loadImage(33555412));
	}
	
	public final void release()
	{
		super.release();
		cursorSprite = null;
		hintSprite = null;
		idleIcon = null;
		activeIcon = null;
	}
	
	public final void applyDirection(int directionMask)
	{
		direction = Game.addFlags(direction, directionMask);
	}

	public final void onSequenceEnd()
	{
		selectSequence(2);
	}
	
	public final void handleKey(int keyID)
	{
		highlighted = true;
		Game.setHighlightKey(keyID);
		Game.startHighlight();
	}

	public final void showCursor(int x, int animationId)
	{
		cursorVisible = true;
		cursorSprite.setSource(x, 0);
		cursorSprite.setAnimation(animationId, true, 0);
		super.updateSprite();
		// cursorX is fixed point scaled by 1024 and starts at the centre of the main sprite's
		// bounds, which updateSprite has just computed.
		cursorX = Sprite.boundsX + (Sprite.boundsWidth >> 1) << 10;
	}
	
	public final void update(int time)
	{
		super.update(time);
		
		// While the sprite is done and bit 7 of frame value 1 is set, Game.fillLevel rises by 5
		// per update, capped at 300.
		if( sprite.isDone() && Game.isBitSet(getValueAt(1), 7) )
		{
			if( (Game.fillLevel += 5) > 300 )
				Game.fillLevel = 300;
		}
		
		updateSprite();
		
		
		// Because + binds tighter than >>, this moves cursorX halfway to the sprite centre each
		// update: from 0 toward 100 << 10 it goes to 50 << 10, then 75 << 10.
		cursorX = (Sprite.boundsX + (Sprite.boundsWidth >> 1) << 10) + cursorX >> 1;
		
		if(cursorVisible)
		{
			cursorSprite.update(time);
		}
		
		if(hintVisible)
		{
			hintSprite.update(time);
		}
		
		// With input inactive, the key masks keep their last values and no triggers are sent.
		if( !Game.isInputActive() )
		{
			return;
		}

		prevKeyBits = keyBits;
		keyBits = 0;
		for(int i = 0; i < 10; ++i)
		{
			if(Game.isKeyDown(i))
			{
				keyBits |= 1 << i;
			}
		}

		// The button rectangle's right edge is 10 px from the screen edge and its bottom is 28 px
		// above viewBottom, matching the BOTTOM|RIGHT anchor used in draw.
		int leftX = Game.screenWidth - 10 - idleIcon.getWidth(), topY = Game.viewBottom - 28 - idleIcon.getHeight(), rightX = leftX + idleIcon.getWidth(), bottomY = topY + idleIcon.getHeight();
			
		if (Game.pointerDown && leftX <= Game.pointerX && Game.pointerX < rightX && topY <= Game.pointerY && Game.pointerY < bottomY)
		{
			pressed = true;
			pressTimer += time;
			
			// While the button is held, pressTimer cycles through 0..499 ms and draw uses it to
			// blink.
			if( pressTimer >= 500 )
			{
				pressTimer = 0;
			}
		}
		else
		{
			pressed = false;
			pressTimer = 0;
		}
			
		// The pointer sets one bit: the button gives 0x40, the bottom-left corner 0x20, the left
		// quarter 1, the right quarter 2, and the middle by y: 4 below 225, 0x10 below 296, else
		// 8. With screenWidth 240 and pointerX 30 outside the corner, bit 1 is set.
		if ( Game.pointerDown && !Game.isPointerConsumed() )
		{
			if ( pressed )
			{
				keyBits |= 0x40;
			}
			else
			{
				if ( Game.pointerX <= 60 && Game.pointerY >= Game.viewBottom - 24 )
				{
					keyBits |= 0x20;
				}
				else if ( Game.pointerX < Game.screenWidth / 4 )
				{
					keyBits |= 1;
				}
				else if ( Game.pointerX >= 3 * Game.screenWidth / 4 )
				{
					keyBits |= 2;
				}
				else if (Game.pointerY < 225)
				{
					keyBits |= 4;
				}
				else if (Game.pointerY < 296)
				{
					keyBits |= 0x10;
				}
				else
				{
					keyBits |= 8;
				}
			}
		}
		
		int pressedBits = keyBits & ~prevKeyBits;
		int releasedBits = ~keyBits & prevKeyBits;
		
		// The stored key is replayed only while a transition ran this update; key 5 also tries
		// trigger 15 once bit 0x20 is no longer held.
		if(busy)
		{
			keyLocked = false;
			if(pendingKey != -1)
			{
				if(track.trigger(1, pendingKey))
				{
					advanceSequence();
				}
				if(pendingKey == 5 && (keyBits & 0x20) == 0 && track.trigger(1, 15))
				{
					advanceSequence();
				}
				
				pendingKey = -1;
			}
		}
		
		if(inputEnabled)
		{
			for(int i = 0; i < 10; ++i)
			{
				int key = -1;
				boolean justPressed = false;
				
				// Keys whose bit is set in direction are ignored.
				if(Game.isBitSet(direction, i))
				{
					continue;
				}
				
				if((pressedBits & 1 << i) != 0)
				{
					justPressed = true;
					key = i;
				}
				else if((releasedBits & 1 << i) != 0)
				{
					key = i + 10;
					// Releasing key 3 cancels a stored press of key 3.
					if(i == pendingKey && pendingKey == 3)
					{
						pendingKey = -1;
					}
				}
				if(key != -1)
				{
					if(justPressed)
					{
						pendingKey = -1;
					}
					if(track.trigger(1, key))
					{
						advanceSequence();
						// Returning after the first match allows at most one key-driven transition
						// per update.
						return;
					}
					if(!keyLocked && justPressed)
					{
						pendingKey = key;
					}
				}
			}
		}
	}
	
	public final void draw(Graphics gr, int x, int y)
	{
		super.draw(gr, x, y);
		
		if(cursorVisible)
		{
			cursorSprite.draw(gr, x + Game.fromFixed(cursorX) + Game.viewX, y + Game.viewBottom);
		}
		
		if(hintVisible && super.collidesAt(1, 0))
		{
			hintSprite.draw(gr, x + Sprite.boundsX + Game.viewX, y + Sprite.boundsY + Game.viewBottom);
		}
		
		if( !Game.isInputActive() )
		{
			return;
		}
		
		Game icon;
		
		// the pressed icon blinks during the first half of each 500 ms cycle
		if ( pressed && pressTimer < 250 )
		{
			icon = activeIcon;
		}
		else
		{
			icon = idleIcon;
		}

		icon.draw(gr, Game.screenWidth - 10, Game.viewBottom - 28, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
