/*
 * Drives the game from its own thread, started in the constructor. Each pass gives the player the
 * milliseconds since the last pass unless the game is paused or has no player, then repaints,
 * waits for the paint and sleeps 40 ms. Keys set and clear bits of Game.keyStates, and pointer
 * events write Game's pointer fields. Any command ends the loop and starts task 4 for Exit, or
 * task 3 otherwise.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen: its thread updates and repaints the player; keys, pointer and commands
 * reach Game from here.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
	// game actions for keys 0 to 4; '*' is key 5 and '#' key 6
	private static final int[] ACTIONS = { LEFT, RIGHT, UP, DOWN, FIRE };
	
	Command exitCommand = new Command("Exit", Command.EXIT, 1);
	boolean running = true;
	
	public GameCanvas()
	{
		addCommand(exitCommand);
		addCommand(new Command("More", Command.SCREEN, 2));
		setCommandListener(this);
		new Thread(this).start();
	}
	
	public void run()
	{
		long time = System.currentTimeMillis();
		while( running )
		{
			long now = System.currentTimeMillis();
			if( !Game.paused && Game.player != null )
			{
				Game.player.update((int)(now - time));
			}
			// The clock moves on while paused too, so the length of a pause is never passed to
			// update afterwards.
			time = now;
			repaint();
			// Blocks until paint has run, so each update is drawn before the next one.
			serviceRepaints();
			Game.sleep(40L);
		}
	}
	
	protected void paint(Graphics gr)
	{
		gr.setColor(0xFFFFFF);
		gr.fillRect(0, 0, getWidth(), getHeight());
		if( Game.player != null )
		{
			Game.player.draw(gr, 0, 0);
		}
		gr.setColor(0x00A000);
		// Multiplying before dividing keeps precision: a screen 176 wide at level 150 gives 88
		// pixels.
		gr.fillRect(0, 0, Game.screenWidth * Game.fillLevel / 300, 4);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		running = false;
		Game.startTask(c == exitCommand ? 4 : 3);
	}
	
	private int getKeyBit(int keyCode)
	{
		if( keyCode == KEY_STAR )
		{
			return 1 << 5;
		}
		if( keyCode == KEY_POUND )
		{
			return 1 << 6;
		}
		int action = getGameAction(keyCode);
		for( int i = 0; i < ACTIONS.length; ++i )
		{
			if( ACTIONS[i] == action )
			{
				return 1 << i;
			}
		}
		// Keys with no listed action give 0, leaving keyStates unchanged.
		return 0;
	}
	
	protected void keyPressed(int keyCode)
	{
		Game.keyStates |= getKeyBit(keyCode);
	}
	
	protected void keyReleased(int keyCode)
	{
		Game.keyStates &= ~getKeyBit(keyCode);
	}
	
	protected void pointerPressed(int x, int y)
	{
		// a press that begins while input is not active is ignored until it is released
		Game.pointerConsumed = !Game.isInputActive();
		Game.pointerDown = true;
		pointerDragged(x, y);
	}
	
	protected void pointerDragged(int x, int y)
	{
		Game.pointerX = x;
		Game.pointerY = y;
	}
	
	protected void pointerReleased(int x, int y)
	{
		Game.pointerDown = false;
	}
}
