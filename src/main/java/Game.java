/*
 * Holds the static state shared by the midlet, the canvas and the player, and reads resources from
 * the jar by numeric id. Tasks run on threads built from the midlet, one slot per task number, and
 * startTask skips a number whose slot is still set. resume starts task 0 while the string table is
 * unset, and loadResources starts task 1 once the table is read. Images and sequence tables are
 * cached in hashtables keyed by id, so each is read once, until loadSprites replaces the image
 * cache.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's shared state: tasks, input, resources, sequence tables and helpers. An instance
 * wraps one image.
 */
public final class Game
{
	static Skob2 midlet;
	static Display display;
	/**
	 * A task number can run again only after its slot goes back to null.
	 */
	static Thread[] taskThreads = new Thread[5];
	static int currentTask;
	static int runningTasks;
	static boolean paused;
	static PlayerActor player;
	/**
	 * GameCanvas draws this as a bar across screenWidth in three-hundredths, so 300 fills it.
	 */
	static int fillLevel;
	
	static int screenWidth;
	static int viewX;
	static int viewBottom;
	/**
	 * Bits 0 to 4 are the game actions and bits 5 and 6 the '*' and '#' keys, as GameCanvas sets
	 * them.
	 */
	static int keyStates;
	static boolean pointerDown;
	/**
	 * Set when a press begins while input is inactive; isPointerConsumed reports it only while the
	 * pointer is held.
	 */
	static boolean pointerConsumed;
	static int pointerX;
	static int pointerY;
	
	static int highlightKey;
	static int highlightTime;
	static String[] strings;
	private static Hashtable tables = new Hashtable();
	private static Hashtable images = new Hashtable();
	
	private Image image;
	
	public Game(Image image)
	{
		this.image = image;
	}
	
	public final int getWidth()
	{
		return image.getWidth();
	}
	
	public final int getHeight()
	{
		return image.getHeight();
	}
	
	public final void draw(Graphics gr, int x, int y, int anchor)
	{
		gr.drawImage(image, x, y, anchor);
	}
	
	static GameCanvas createCanvas()
	{
		display = Display.getDisplay(midlet);
		GameCanvas canvas = new GameCanvas();
		screenWidth = canvas.getWidth();
		viewX = screenWidth >> 1;
		viewBottom = canvas.getHeight();
		return canvas;
	}
	
	/**
	 * Starts task n on its own thread, unless one for it still runs.
	 */
	static void startTask(int n)
	{
		if( taskThreads[n] == null )
		{
			currentTask = n;
			taskThreads[n] = new Thread(midlet);
			taskThreads[n].start();
		}
	}
	
	static void setPaused(boolean paused)
	{
		Game.paused = paused;
	}
	
	static void resume()
	{
		paused = false;
		// strings is set only by loadResources, so until that has run, resuming starts task 0.
		if( strings == null )
		{
			startTask(0);
		}
	}
	
	static boolean isInputActive()
	{
		return !paused && player != null;
	}
	
	static boolean isKeyDown(int key)
	{
		return isBitSet(keyStates, key);
	}
	
	static boolean isPointerConsumed()
	{
		return pointerDown && pointerConsumed;
	}
	
	static void loadResources() throws IOException
	{
		DataInputStream dis = openResource(100663296);
		String[] table = new String[dis.readUnsignedShort()];
		for( int i = 0; i < table.length; ++i )
		{
			table[i] = dis.readUTF();
		}
		dis.close();
		// Assigned only after the whole table is read, so a failed read leaves strings unset.
		strings = table;
		startTask(1);
	}
	
	static void loadGameData()
	{
		player = new PlayerActor(83886080);
	}
	
	static String getString(int id)
	{
		return strings[id];
	}
	
	static DataInputStream openResource(int id) throws IOException
	{
		InputStream is = Game.class.getResourceAsStream("/" + id);
		// getResourceAsStream returns null for a missing resource; turning that into an
		// IOException lets callers treat it like a read failure.
		if( is == null )
		{
			throw new IOException("no resource " + id);
		}
		return new DataInputStream(is);
	}
	
	static Image loadImage(int id)
	{
		Integer key = new Integer(id);
		// On a failed load the error is printed and null is returned with nothing cached, so the
		// next call tries again.
		Image image = (Image)images.get(key);
		if( image == null )
		{
			try
			{
				DataInputStream dis = openResource(id);
				try
				{
					images.put(key, image = Image.createImage(dis));
				}
				finally
				{
					dis.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return image;
	}
	
	/**
	 * An actor placed at (x, y) loads its sprites' images afresh.
	 */
	static void loadSprites(int x, int y)
	{
		images = new Hashtable();
	}
	
	static int readId(DataInputStream dis) throws IOException
	{
		return dis.readInt();
	}
	
	static int getTrackId(int n)
	{
		return 50331648 + n;
	}
	
	/**
	 * A sequence table: an animation id for each step, and a row of bytes: start frame,
	 * sequence value, then two bytes for each frame.
	 */
	private static Object[] getTable(int state)
	{
		Integer key = new Integer(state);
		Object[] table = (Object[])tables.get(key);
		if( table == null )
		{
			try
			{
				DataInputStream dis = openResource(state);
				// Per step: a 4-byte id, an unsigned byte frame count n, then 2 + 2n bytes as the
				// row, so 3 frames give an 8-byte row.
				int[] ids = new int[dis.readUnsignedShort()];
				byte[][] rows = new byte[ids.length][];
				for( int i = 0; i < ids.length; ++i )
				{
					ids[i] = readId(dis);
					dis.readFully(rows[i] = new byte[2 + 2 * dis.readUnsignedByte()]);
				}
				dis.close();
				// Stored as two arrays, ids at index 0 and rows at index 1, which getAnimationId
				// and getRow unpack.
				tables.put(key, table = new Object[] { ids, rows });
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return table;
	}
	
	private static byte[] getRow(int state, int step)
	{
		return ((byte[][])getTable(state)[1])[step];
	}
	
	static int getAnimationId(int state, int step)
	{
		return ((int[])getTable(state)[0])[step];
	}
	
	static int getStartFrame(int state, int step)
	{
		return getRow(state, step)[0];
	}
	
	static byte getSequenceValue(int state, int step)
	{
		return getRow(state, step)[1];
	}
	
	static byte getFrameValue(int state, int step, int frame, int idx)
	{
		// Two header bytes come first, then two per frame: frame 1 with idx 1 reads byte 2 + 2 + 1
		// = 5.
		return getRow(state, step)[2 + 2 * frame + idx];
	}
	
	static void onAnimationEvent(int value)
	{
		player.checkTrack(3, value);
	}
	
	static void setHighlightKey(int key)
	{
		highlightKey = key;
	}
	
	static void startHighlight()
	{
		highlightTime = 0;
	}
	
	static void updateHighlight(int ms)
	{
		highlightTime += ms;
	}
	
	/**
	 * Layer 0 is a ring round (x, y) whose radius pulses with time, layer 1 the key's number.
	 */
	static void drawHighlight(Graphics gr, int x, int y, int layer)
	{
		if( layer == 0 )
		{
			// The radius grows one pixel every 64 ms through 16 to 23: at 500 ms, (500 >> 6) % 8 =
			// 7 gives 23; at 512 ms it is back to 16.
			int radius = 16 + (highlightTime >> 6) % 8;
			gr.setColor(0xFFC000);
			gr.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
		}
		else
		{
			gr.setColor(0);
			gr.drawString(Integer.toString(highlightKey), x, y, Graphics.HCENTER | Graphics.BASELINE);
		}
	}
	
	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
		}
	}
	
	static int addFlags(int flags, int mask)
	{
		return flags | mask;
	}
	
	static boolean isBitSet(int value, int bit)
	{
		return (value & 1 << bit) != 0;
	}
	
	static int fromFixed(int value)
	{
		// Drops the 10 fraction bits, rounding down: 1536 gives 1 and -1 gives -1.
		return value >> 10;
	}
	
	/**
	 * t is a 10-bit fraction; the product is taken in 64 bits, as a and b may already be shifted
	 * up 10 bits.
	 */
	static int lerp(int a, int b, int t)
	{
		// lerp(0, 100, 512) is 0 + (100 * 512 >> 10) = 50, halfway.
		return a + (int)((long)(b - a) * t >> 10);
	}
}
