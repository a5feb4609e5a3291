/*
 * Loads animations by id after PlayTest's startup, so the canvas thread no longer updates
 * anything. It checks sections, time advance, triggers, tweens and elements, reading the current
 * time by reflection. One tween is built from a hand-written byte stream to check interpolation
 * over a large range.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Animations, their tweens and elements, read from the game's resources.
 */
public class TimelineTest
{
	static final int IDLE = 16777217, MOVE = 16777218, JUMP = 16777219, SPIN = 16777220;
	
	@BeforeClass
	public static void start()
	{
		PlayTest.start();
	}
	
	static int time(Animation a) throws Exception
	{
		Field currentTime = Animation.class.getDeclaredField("currentTime");
		currentTime.setAccessible(true);
		return currentTime.getInt(a);
	}
	
	@Test
	public void sectionsAndAdvance() throws Exception
	{
		Animation a = new Animation(IDLE);
		assertEquals(2, a.getSectionCount());
		a.setSection(1);
		// Section 1 starts at 500 ms.
		assertEquals(500, time(a));
		assertTrue(a.advance(600));
		assertEquals(600, time(a));
		a.looping = false;
		assertTrue(a.advance(600));
		// Without looping, time stops at 999 instead of wrapping, and advance still reports true.
		assertEquals(999, time(a));
		
		a.setSection(-1);
		a.looping = true;
		a.setTime(900);
		assertTrue(a.advance(350));
		// After setSection(-1), 900 + 350 wraps to 250 and advance returns true; 100 ms more does
		// not wrap and returns false.
		assertEquals(250, time(a));
		assertFalse(a.advance(100));
	}
	
	@Test
	public void triggerFiresOnceAcrossWrap() throws Exception
	{
		Track track = Game.player.track;
		track.select(0);
		Animation a = new Animation(IDLE);
		// (3,0) leads nowhere; the fifth trigger, (3,1), leads idle to waving
		for( int i = 0; i < 4; ++i )
		{
			a.addTrigger(0, 0);
		}
		a.addTrigger(1, 0);
		a.advance(400);
		assertEquals(0, track.node);
		a.advance(700);
		// 400 + 700 wrapped to 100, and the track is now at waving.
		assertEquals(100, time(a));
		assertEquals(4, track.node);
		track.select(0);
		a.advance(300);
		// The same triggers do not fire again over the next 300 ms.
		assertEquals(0, track.node);
	}
	
	@Test
	public void tween() throws IOException
	{
		Animation move = new Animation(MOVE);
		move.setTime(150);
		Tween t = move.getTween(0);
		assertEquals(8, t.getPosX());
		assertEquals(2, t.getPosY());
		assertEquals(8, t.getBlendX());
		assertEquals(2, t.getBlendY());
		move.setEnabled(false);
		assertEquals(0, t.getPosX());
		
		Animation jump = new Animation(JUMP);
		jump.setTime(225);
		assertEquals(-8, jump.getTween(0).getPosY());
		jump.setTime(850);
		assertEquals(0, jump.getTween(0).getPosY());
		Animation spark = new Animation(16777221);
		spark.setTime(50);
		assertEquals(0, spark.getTween(0).getPosX());
		spark.setTime(100);
		assertEquals(2, spark.getTween(0).getPosX());
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Two keys, at 0 and 1000 ms, with x going from 30000 to -30000, a span too wide for a
		// short.
		out.writeShort(2);
		for( int i = 0; i < 2; ++i )
		{
			out.writeInt(i * 1000);
			out.writeInt(0);
			out.writeByte(0);
			out.writeShort(i == 0 ? 30000 : -30000);
			out.writeShort(0);
			out.writeShort(0x100);
		}
		Tween big = new Tween(move, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		move.setEnabled(true);
		big.update(250);
		// At 250 ms the progress is (250 << 10) / 1000 = 256, a quarter, so x is 30000 - 60000 / 4
		// = 15000.
		assertEquals(15000, big.getPosX());
	}
	
	@Test
	public void elements() throws Exception
	{
		assertEquals(600, ((FrameTable)new Animation(MOVE).elements[0]).getKeyTime(2));
		
		Animation spin = new Animation(SPIN);
		spin.setTime(700);
		// 700 ms in the parent wraps at the clip's duration to 100.
		assertEquals(100, time(((ClipElement)spin.elements[2]).clip));
		
		Animation jump = new Animation(JUMP);
		SoundElement sound = (SoundElement)jump.elements[3];
		assertFalse(sound.played);
		jump.setTime(150);
		assertTrue(sound.played);
		jump.setTime(50);
		// Going back before the sound's time clears played.
		assertFalse(sound.played);
		
		try
		{
			// An id with no resource makes the constructor throw IOException.
			new Animation(16777471);
			fail();
		}
		catch(IOException e)
		{
		}
	}
}
