/*
 * Stops the canvas thread after startup so that only these tests call update. Each test steps
 * fresh PlayerActor instances built from the player's resource, setting Game.keyStates and calling
 * update a given number of times with a given millisecond count. Key bits follow GameCanvas: 1
 * LEFT, 2 RIGHT, 4 UP, 8 DOWN, 16 FIRE and 32 '*'. Keys are cleared after each test, so no test
 * inherits a held key.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player's own track and sequences, driven update by update with the game's thread stopped.
 * Nodes: 0 idle, 1 lean left, 2 lean right, 3 land, 4 wave, 5 spin, 6 jump, 7 crouch, 8 charge,
 * 9 a chain to spin.
 */
public class PlayTest
{
	@BeforeClass
	public static void start()
	{
		GameTest.start();
		GameTest.canvas.running = false;
		// Gives the canvas thread time to leave its loop before the tests drive update themselves.
		Game.sleep(100);
	}
	
	@After
	public void releaseKeys()
	{
		Game.keyStates = 0;
	}
	
	static PlayerActor player()
	{
		PlayerActor p = new PlayerActor(83886080);
		// A zero-length update settles the new actor at its start before any step.
		p.update(0);
		return p;
	}
	
	static void step(PlayerActor p, int keys, int ms, int times)
	{
		Game.keyStates = keys;
		for( int i = 0; i < times; ++i )
		{
			p.update(ms);
		}
	}
	
	@Test
	public void keys()
	{
		PlayerActor p = player();
		step(p, 1 << 3, 0, 1);
		assertEquals(7, p.track.node);
		step(p, 0, 0, 1);
		assertEquals(0, p.track.node);
		
		step(p, 1, 0, 1);
		assertEquals(1, p.track.node);
		// RIGHT leads nowhere while leaning: it is held until the actor is busy back at idle
		step(p, 2, 0, 1);
		step(p, 0, 0, 1);
		assertEquals(1, p.track.node);
		step(p, 0, 200, 3);
		assertEquals(2, p.track.node);
		
		PlayerActor q = player();
		q.applyDirection(1 << 2);
		// With UP already applied as a direction, pressing UP leaves q idle.
		step(q, 1 << 2, 0, 1);
		assertEquals(0, q.track.node);
	}
	
	@Test
	public void sequences()
	{
		PlayerActor p = player();
		step(p, 0, 500, 2);
		// After 1000 ms the idle sequence is at index 1; 500 ms more wraps it to 0.
		assertEquals(1, p.sequenceIndex);
		step(p, 0, 500, 1);
		assertEquals(0, p.sequenceIndex);
		
		// the jump's three steps, (2,1) to landing, then (2,0) back to idle
		step(p, 1 << 2, 0, 1);
		step(p, 0, 300, 3);
		assertEquals(6, p.track.node);
		assertEquals(1, p.sequenceIndex);
		step(p, 0, 300, 3);
		assertEquals(3, p.track.node);
		assertTrue(p.finished);
		step(p, 0, 200, 1);
		assertEquals(0, p.track.node);
		
		step(p, 1 << 4, 0, 1);
		assertEquals(5, p.track.node);
		assertSame(p.track.sequences[5], p.sequence);
		step(p, 0, 400, 2);
		assertEquals(0, p.track.node);
		
		Game.fillLevel = 290;
		step(p, 1 << 5, 200, 3);
		// Holding '*' for three 200 ms updates takes the level from 290 to 295; two more updates
		// reach 300.
		assertEquals(295, Game.fillLevel);
		step(p, 1 << 5, 0, 2);
		assertEquals(300, Game.fillLevel);
		step(p, 0, 0, 1);
		assertEquals(0, p.track.node);
	}
	
	@Test
	public void actorCalls()
	{
		PlayerActor p = player();
		p.selectSequence(5);
		// Selecting the spin sequence gives the value 6.
		assertEquals(6, p.getValue());
		assertTrue(p.collidesAt(1, 0));
		assertFalse(p.collidesAt(2, 0));
		
		p.seekFrame(0);
		assertEquals(3, p.track.node);
		assertFalse(p.track.pending);
		assertSame(p.track.sequences[3], p.sequence);
		p.seekFrameRaw(1);
		assertEquals(5, p.track.node);
		
		p.blendFrom(player(), 6);
		assertTrue(p.blending);
		assertEquals(2, p.track.node);
		assertEquals(3, p.getValue());
		
		p.restart();
		assertFalse(p.blending);
		assertEquals(0, p.getSpriteFrame());
		assertFalse(p.isSpriteDone());
		p.release();
		assertNull(p.sprite);
	}
	
	static int count(PlayerActor p, int colour)
	{
		// Draws the actor on a 176 by 176 image and counts the pixels of exactly that colour,
		// ignoring alpha; 0xFFC000 is the ring and 0 the number drawn by Game.drawHighlight.
		Image screen = Image.createImage(176, 176);
		p.draw(screen.getGraphics(), 0, 0);
		int[] rgb = new int[176 * 176];
		screen.getRGB(rgb, 0, 176, 0, 0, 176, 176);
		int n = 0;
		for( int i = 0; i < rgb.length; ++i )
		{
			if( (rgb[i] & 0xFFFFFF) == colour )
			{
				n++;
			}
		}
		return n;
	}
	
	@Test
	public void playerCalls() throws Exception
	{
		PlayerActor p = player();
		assertEquals(0, count(p, 0xFFC000));
		assertEquals(0, count(p, 0));
		p.handleKey(3);
		assertTrue(count(p, 0xFFC000) > 0);
		assertTrue(count(p, 0) > 0);
		p.clearHighlight();
		
		p.showCursor(0, 16777221);
		step(p, 0, 10, 20);
		Field cursorX = PlayerActor.class.getDeclaredField("cursorX");
		cursorX.setAccessible(true);
		// cursorX is in 10-bit fixed point; after 200 ms in 10 ms steps it is within one pixel of
		// 24.
		assertEquals(24, Game.fromFixed(cursorX.getInt(p)), 1);
	}
}
