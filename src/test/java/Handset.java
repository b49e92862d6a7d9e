import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet Glider in MicroEmulator, headless, on the handset from stubs/, and presses
 * its keys through the canvas's own keyPressed.
 */
class Handset
{
	/**
	 * Negative key codes of the handset's left soft key, right soft key and red key; keyPressed
	 * gets them unchanged.
	 */
	static final int SOFT_LEFT = -1;
	static final int SOFT_RIGHT = -4;
	static final int RED = -12;

	Glider midlet;
	GliderCanvas canvas;

	static Handset start()
	{
		// The system class loader lets the casts to Glider and GliderCanvas work, and record
		// stores kept in memory last only as long as this emulator does.
		Headless.main( new String[] { "--appclassloader", "system", "--rms", "memory", "--quiet",
			"--device", "siemens/device.xml", "Glider" });
		return attach();
	}

	/** Starts the MIDlet again in the same emulator, so with the same record stores. */
	static Handset restart() throws Exception
	{
		// Reaches the emulator's private static instance by reflection, because restart needs the
		// same Common and so the same record stores.
		Field instance = Common.class.getDeclaredField( "instance");
		instance.setAccessible( true);
		( (Common) instance.get( null)).initMIDlet( true);
		return attach();
	}

	private static Handset attach()
	{
		Handset h = new Handset();
		h.midlet = (Glider) MIDletBridge.getCurrentMIDlet();
		// The canvas is not current straight after the start, so wait for it before casting.
		h.waitFor( "the canvas", () -> Display.getDisplay( h.midlet).getCurrent() instanceof GliderCanvas);
		h.canvas = (GliderCanvas) Display.getDisplay( h.midlet).getCurrent();
		h.waitState( TmotionSiemensCanvas.STATE_TITLE);
		return h;
	}

	void press( int key)
	{
		serially( () -> canvas.keyPressed( key));
	}

	/** Runs the call on the event thread, as MicroEmulator delivers a key, and waits for it. */
	void serially( Runnable call)
	{
		CountDownLatch done = new CountDownLatch( 1);
		Display.getDisplay( midlet).callSerially( () -> { call.run(); done.countDown(); });
		// If the call throws, countDown is never reached and this fails after the ten-second
		// timeout.
		waitFor( "the event thread", () -> done.getCount() == 0);
	}

	/** Presses the handset's key for a game action (UP, DOWN, LEFT, RIGHT, FIRE). */
	void pressAction( int action)
	{
		press( canvas.getKeyCode( action));
	}

	void waitFor( String what, BooleanSupplier done)
	{
		// Gives up after ten seconds, polling every 20 ms; fail throws, so the loop always ends.
		long end = System.currentTimeMillis() + 10000;
		while ( !done.getAsBoolean())
		{
			if ( System.currentTimeMillis() > end)
				fail( "timed out waiting for " + what);
			try { Thread.sleep( 20); } catch ( InterruptedException e) { }
		}
	}

	void waitState( int state)
	{
		waitFor( "state " + state, () -> canvas.nState == state);
		// Returns only once the game thread sleeps, so the next key or field read sees a finished
		// tick.
		idle();
	}

	void waitRun( int runState)
	{
		waitFor( "run state " + runState, () -> get( "nRunState") == runState);
	}

	/** Waits until the game thread sleeps between two ticks. */
	void idle()
	{
		Thread t = (Thread) field( "thread");
		// TIMED_WAITING means the thread sits in its timed sleep between ticks.
		waitFor( "the game thread to sleep", () -> t.getState() == Thread.State.TIMED_WAITING);
	}

	/** From the title: Play, up to stage 1's ready window. */
	void play()
	{
		press( SOFT_RIGHT);
		waitState( TmotionSiemensCanvas.STATE_RUN);
		// The assertion comes right after the wait because Play must open stage 1 in its ready
		// window, not in flight.
		assertEquals( GliderCanvas.RUN_STATE_READY, get( "nRunState"));
	}

	/** From the title: Play, then any key starts the flight of stage 1. */
	void fly()
	{
		play();
		press( Canvas.KEY_NUM5);
		assertEquals( GliderCanvas.RUN_STATE_ALIVE, get( "nRunState"));
	}

	/** Pauses the flight, runs the change while the game thread stands still, then resumes. */
	void paused( Runnable change)
	{
		press( SOFT_RIGHT);
		// Must be paused before idle, or the change would race a running tick.
		assertEquals( TmotionSiemensCanvas.STATE_PAUSE, canvas.nState);
		idle();
		change.run();
		// The red key resumes from the pause.
		press( RED);
		assertEquals( TmotionSiemensCanvas.STATE_RUN, canvas.nState);
	}

	/** Puts the glider just above ground column col: on any tile but A it lands within four ticks. */
	void landOn( int col)
	{
		// Columns are 13 pixels wide, so column 6 puts the glider at x 78.
		paused( () -> { set( "gliderX", col * 13); set( "gliderY", 48); });
	}

	Image screen()
	{
		Image img = Image.createImage( canvas.getWidth(), canvas.getHeight());
		// Paints on the test thread into an image of the canvas's size; the tests use it to check
		// that painting runs.
		canvas.paint( img.getGraphics());
		return img;
	}

	int get( String name)
	{
		// A field that does not hold an int fails here with a ClassCastException, not an
		// AssertionError.
		return ( (Integer) field( name)).intValue();
	}

	Object field( String name)
	{
		try
		{
			return find( name).get( canvas);
		}
		catch ( Exception e)
		{
			// Wrapped so a wrong name or access fails the test instead of erroring it.
			throw new AssertionError( e);
		}
	}

	void set( String name, Object value)
	{
		try
		{
			// The value must be the boxed field type, such as an Integer for an int field.
			find( name).set( canvas, value);
		}
		catch ( Exception e)
		{
			throw new AssertionError( e);
		}
	}

	private static Field find( String name) throws NoSuchFieldException
	{
		// Walks up from GliderCanvas so fields of its superclasses are found too; the most derived
		// declaration wins.
		for ( Class c = GliderCanvas.class; c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField( name);
				f.setAccessible( true);
				return f;
			}
			catch ( NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException( name);
	}
}
