/*
 * Launches the midlet headless once, waits until the player exists with no task running, and takes
 * the displayed canvas. Methods run in name order because each builds on what the one before
 * leaves, and the exit test ends the midlet, so it must come last. Conditions are polled every 20
 * ms up to 200 times, about four seconds, then checked once more so that a timeout fails as an
 * assertion.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as MicroEmulator runs it: start, pause, input through the canvas, and exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	static GameCanvas canvas;
	
	@BeforeClass
	public static void start()
	{
		if( Game.midlet == null )
		{
			Headless.main(new String[] { "--usesystemclassloader", "Skob2" });
		}
		waitFor(new Condition() { boolean met() { return Game.player != null && Game.runningTasks == 0; } });
		canvas = (GameCanvas)Game.display.getCurrent();
	}
	
	static abstract class Condition
	{
		abstract boolean met();
	}
	
	static void waitFor(Condition condition)
	{
		for( int i = 0; i < 200 && !condition.met(); ++i )
		{
			Game.sleep(20);
		}
		assertTrue(condition.met());
	}
	
	static void waitForNode(final int node)
	{
		waitFor(new Condition() { boolean met() { return Game.player.track.node == node; } });
	}
	
	static int pixel(int x, int y)
	{
		// Paints the canvas onto a fresh screen-sized image and reads one pixel with the alpha
		// masked off, apart from the device's own repaints.
		Image screen = Image.createImage(Game.screenWidth, Game.viewBottom);
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
	
	@Test
	public void test1Start()
	{
		assertNull(Game.taskThreads[0]);
		assertNull(Game.taskThreads[1]);
		assertEquals("Skob", Game.player.name);
		assertEquals(176, Game.screenWidth);
		assertTrue(Game.isInputActive());
		// the player's body and the action icon at the bottom right
		assertEquals(0x2850DC, pixel(112, 120));
		assertEquals(0x808080, pixel(154, 136));
	}
	
	@Test
	public void test2PauseAndResume()
	{
		Game.player.handleKey(2);
		Game.midlet.pauseApp();
		assertFalse(Game.isInputActive());
		Game.sleep(100);
		int time = Game.highlightTime;
		Game.sleep(200);
		// The highlight clock stands still while paused.
		assertEquals(time, Game.highlightTime);
		
		Game.midlet.startApp();
		assertTrue(Game.isInputActive());
		Game.sleep(200);
		assertTrue(Game.highlightTime > time);
		// Cleared so that the later tests start without a highlight.
		Game.player.clearHighlight();
	}
	
	@Test
	public void test3KeysAndPointer()
	{
		waitForNode(0);
		// holding the action icon is key 6, and the icon blinks
		canvas.pointerPressed(154, 136);
		waitForNode(4);
		waitFor(new Condition() { boolean met() { return pixel(154, 136) == 0xFF8C00; } });
		canvas.pointerReleased(154, 136);
		waitForNode(0);
		
		// a press that began while input was not active does nothing until it is released
		Game.midlet.pauseApp();
		canvas.pointerPressed(10, 100);
		Game.midlet.startApp();
		Game.sleep(200);
		// Still idle: the press that began while paused was ignored.
		assertEquals(0, Game.player.track.node);
		canvas.pointerReleased(10, 100);
		
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		waitForNode(6);
		canvas.keyReleased(canvas.getKeyCode(Canvas.UP));
		// Releasing the key clears its bit, leaving no key down.
		assertEquals(0, Game.keyStates);
	}
	
	@Test
	public void test4ExitCommand()
	{
		canvas.commandAction(canvas.exitCommand, canvas);
		waitFor(new Condition() { boolean met() { return Game.taskThreads[4] == null && MIDletBridge.getMIDletContext(Game.midlet) == null; } });
		// Exiting also stopped the canvas loop.
		assertFalse(canvas.running);
	}
}
