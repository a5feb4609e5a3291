/*
 * MIDlet entry point: the constructor registers itself with Game and creates the canvas; startApp
 * shows the current screen and resumes Game when that screen is the main canvas, and pauseApp
 * pauses it. run carries out the background task chosen by Game.currentTask when the thread
 * starts, and counts running tasks.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Skob2 extends MIDlet implements Runnable
{
	private static GameCanvas mainScreen;
	private static Displayable currentScreen;
	
	public Skob2()
	{
		Game.midlet = this;
		mainScreen = Game.createCanvas();
		currentScreen = mainScreen;		
	}
	
	public void destroyApp(boolean unconditional)
	{
		
	}
		
	public void pauseApp()
	{
		Game.setPaused(true);
	}
	
	public void startApp()
	{
		if( currentScreen != null )
		{
			if ( Game.display.getCurrent() != currentScreen )
			{
				Game.display.setCurrent( currentScreen );
			}
		}
		if( currentScreen == mainScreen )
		{
			Game.resume();			
		}
	}
	
	public void run()
	{
		// The task id is read once, so later changes to currentTask do not affect this run or the
		// slot freed at the end.
		int task = Game.currentTask;
		Game.runningTasks++;
		try
		{
			switch( task )
			{
				case 0:
					Game.loadResources();
					break;
					
				case 1:
					Game.loadGameData();
					break;
				case 3:
					// Tasks 3 and 4 end the MIDlet; task 3 first issues a platform request and
					// waits 100 ms.
					platformRequest(null);
					
					Game.sleep( 100L );
					
					notifyDestroyed();
					break;
					
				case 4:
					
					notifyDestroyed();
					break;
					
				default:

					break;
			}
		}
		catch( Exception e )
		{
		
		}
		// Reached after any exception too, since the catch swallows it, so the counter is always
		// decremented.
		Game.runningTasks--;
		// Frees the slot for this task id, read at the start of the run, so another thread for it
		// can be started.
		Game.taskThreads[task] = null;
	} 
}
