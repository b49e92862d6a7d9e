/*
 * Drives the Glider MIDlet through Handset, one test per job. Every key goes through the canvas on
 * the event thread, and the tests then read the canvas's private fields by reflection. Each test
 * starts its own headless emulator, and Handset.start returns only once the title state is reached
 * and the game thread sleeps. The helpers share one path through the menus: choose opens Options,
 * moves the cursor and selects, table reads the ranking as the canvas formats it, and records
 * reads the record store as text. The last test relies on Handset.restart keeping the in-memory
 * record stores for a second start.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** One test a job of ../shared/JOBS.md, through the real MIDlet and its game thread. */
public class JobsTest
{
	/**
	 * Reads the three rows of score table 0 as strings, so the assertions match what the score
	 * screen shows.
	 */
	private static String[] table( Handset h)
	{
		String[] s = new String[3];
		for ( int i = 0; i < 3; i++)
			s[i] = h.canvas.getScore( 0, i);
		return s;
	}

	/** From the title: Options, the keys given, then Select. */
	private static Handset choose( int... keys)
	{
		// SOFT_LEFT opens the options menu at index 0 and SOFT_RIGHT selects. From the tests
		// below, one KEY_NUM8 reaches help (index 1), two reach the score table (2), two KEY_NUM2
		// wrap to about (3) and one KEY_NUM2 wraps to exit (4).
		Handset h = Handset.start();
		h.press( Handset.SOFT_LEFT);
		for ( int key : keys)
			h.press( key);
		h.press( Handset.SOFT_RIGHT);
		return h;
	}

	/** Stage 1 has its one '#' in row 4, column 1: from the ready window, the flight starts on it. */
	private static void flyOnTheJewel( Handset h)
	{
		// Set in the ready window, before the key that starts the flight, so the first ticks
		// already find the glider at x 13 (column 1 at 13 pixels a column, as in landOn). The wait
		// then needs one jewel worth 5 points.
		h.set( "gliderX", 13);
		h.set( "gliderY", 40);
		h.press( Canvas.KEY_NUM5);
		h.waitFor( "the jewel", () -> h.get( "leftJewels") == 0 && h.get( "nScore") == 5);
	}

	private static String[] records( Handset h) throws Exception
	{
		// Record ids start at 1, so slot i holds record i + 1.
		String[] s = new String[h.canvas.rcData.getNumRecords()];
		for ( int i = 0; i < s.length; i++)
			s[i] = new String( h.canvas.rcData.getRecord( i + 1));
		return s;
	}

	@Test
	public void startLoadsEveryImageOpensRankAndShowsTheTitle() throws Exception
	{
		Handset h = Handset.start();
		// The load counter has reached NUM_LOAD, and the record store holds three "0" records.
		assertEquals( Config.NUM_LOAD, h.get( "progress"));
		assertArrayEquals( new String[] { "0", "0", "0" }, records( h));
		assertEquals( TmotionSiemensCanvas.cmdOptions, h.canvas.cmd_current1);
		assertEquals( TmotionSiemensCanvas.cmdPlay, h.canvas.cmd_current2);
		// The paint has to finish without an exception. Nothing in the image is checked.
		h.screen();
	}

	@Test
	public void optionsMenuMovesWrapsAndGoesBack()
	{
		Handset h = Handset.start();
		h.press( Handset.SOFT_LEFT);
		assertEquals( TmotionSiemensCanvas.STATE_MENU, h.canvas.nState);
		assertEquals( 0, h.get( "nMenuIndex"));
		// UP from 0 wraps to 4, and KEY_NUM8 from 4 wraps back to 0. DOWN, KEY_NUM2 and DOWN then
		// end at 1, because digits and game actions move the cursor alike.
		h.pressAction( Canvas.UP);
		assertEquals( 4, h.get( "nMenuIndex"));
		h.press( Canvas.KEY_NUM8);
		assertEquals( 0, h.get( "nMenuIndex"));
		h.pressAction( Canvas.DOWN);
		h.press( Canvas.KEY_NUM2);
		h.pressAction( Canvas.DOWN);
		assertEquals( 1, h.get( "nMenuIndex"));
		h.screen();
		h.press( Handset.RED);
		assertEquals( TmotionSiemensCanvas.STATE_TITLE, h.canvas.nState);
	}

	@Test
	public void helpScrollsSixPagesWithTheThumb()
	{
		Handset h = choose( Canvas.KEY_NUM8);
		assertEquals( TmotionSiemensCanvas.STATE_HELP, h.canvas.nState);
		// One page's share of the scroll track. The pixel one below the top of each page's thumb,
		// at x SCREEN_WIDTH - 4, must be black.
		int thumb = ( h.canvas.SCREEN_HEIGHT - 10 + 3) / 6;
		int[] px = new int[1];
		for ( int page = 0; page < 6; page++)
		{
			assertEquals( page, h.get( "nSubIndex"));
			h.screen().getRGB( px, 0, 1, h.canvas.SCREEN_WIDTH - 4, page * thumb + 1, 1, 1);
			assertEquals( 0, px[0] & 0xFFFFFF);
			h.pressAction( Canvas.DOWN);
		}
		// The sixth DOWN leaves the index at the last page, 5, instead of wrapping.
		assertEquals( 5, h.get( "nSubIndex"));
		h.press( Canvas.KEY_NUM2);
		assertEquals( 4, h.get( "nSubIndex"));
		h.press( Handset.SOFT_RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_MENU, h.canvas.nState);
	}

	@Test
	public void scoreTableShowsTheBestThreeHighestFirst()
	{
		Handset h = Handset.start();
		// Fills the ranking directly and gives game 0 a score of 25. The table then shows 25
		// between 30 and 20, and 10 drops out.
		h.set( "nHighScore", new int[] { 30, 20, 10 });
		h.canvas.putScore( 0, 25);
		h.press( Handset.SOFT_LEFT);
		h.press( Canvas.KEY_NUM8);
		h.press( Canvas.KEY_NUM8);
		h.press( Handset.SOFT_RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_SCORE, h.canvas.nState);
		assertArrayEquals( new String[] { "30", "25", "20" }, table( h));
		h.screen();
		h.press( Handset.SOFT_RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_MENU, h.canvas.nState);
	}

	@Test
	public void aboutShowsAndOkGoesBack()
	{
		Handset h = choose( Canvas.KEY_NUM2, Canvas.KEY_NUM2);
		assertEquals( TmotionSiemensCanvas.STATE_ABOUT, h.canvas.nState);
		h.screen();
		h.press( Handset.SOFT_RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_MENU, h.canvas.nState);
	}

	@Test
	public void exitEndsTheMidlet()
	{
		Handset h = choose( Canvas.KEY_NUM2);
		assertEquals( TmotionSiemensCanvas.STATE_EXIT, h.canvas.nState);
		// Besides the exit state, the emulator's current MIDlet is no longer this one.
		assertNotSame( h.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void playCollectsTheJewelSteersAndClearsTheStage()
	{
		Handset h = Handset.start();
		h.play();
		assertEquals( 1, h.get( "nStage"));
		assertEquals( 5, h.get( "nGlider"));
		assertEquals( 0, h.get( "nScore"));
		h.screen();
		flyOnTheJewel( h);
		// One step is 3 pixels: RIGHT moves 13 to 16, and KEY_NUM4 then LEFT move 16 to 10, so
		// KEY_NUM4 steers left like LEFT.
		h.pressAction( Canvas.RIGHT);
		assertEquals( 16, h.get( "gliderX"));
		h.press( Canvas.KEY_NUM4);
		h.pressAction( Canvas.LEFT);
		assertEquals( 10, h.get( "gliderX"));
		assertEquals( TmotionSiemensCanvas.STATE_RUN, h.canvas.nState);
		// Column 6 lies at x 78. Landing there with the jewel taken clears the stage, and the
		// score rises from 5 to 55.
		h.landOn( 6);
		h.waitRun( GliderCanvas.RUN_STATE_CLEAR);
		assertEquals( 55, h.get( "nScore"));
		h.screen();
		// FIRE in the clear window moves on to stage 2 and its ready window.
		h.pressAction( Canvas.FIRE);
		assertEquals( 2, h.get( "nStage"));
		assertEquals( GliderCanvas.RUN_STATE_READY, h.get( "nRunState"));
	}

	@Test
	public void pauseMenuOpensScreensComesBackAndResumes()
	{
		Handset h = Handset.start();
		h.fly();
		h.press( Handset.SOFT_RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_PAUSE, h.canvas.nState);
		h.screen();
		h.pressAction( Canvas.DOWN);
		h.press( Handset.SOFT_RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_SCORE, h.canvas.nState);
		h.press( Handset.SOFT_RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_PAUSE, h.canvas.nState);
		h.press( Handset.RED);
		assertEquals( TmotionSiemensCanvas.STATE_RUN, h.canvas.nState);

		// Runs pauseApp on the event thread the way the emulator would, and the canvas pauses
		// itself. UP from 0 wraps to 3 and DOWN from 3 wraps to 0, so the pause menu has four
		// entries, and index 3 quits to the title.
		h.serially( () -> h.midlet.pauseApp());
		assertEquals( TmotionSiemensCanvas.STATE_PAUSE, h.canvas.nState);
		h.pressAction( Canvas.UP);
		assertEquals( 3, h.get( "nSubIndex"));
		h.pressAction( Canvas.DOWN);
		assertEquals( 0, h.get( "nSubIndex"));
		h.pressAction( Canvas.UP);
		h.press( Handset.SOFT_RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_TITLE, h.canvas.nState);
	}

	@Test
	public void highScoreIsSavedToRankAndReadBackAtTheNextStart() throws Exception
	{
		Handset h = Handset.start();
		h.play();
		flyOnTheJewel( h);
		// Pausing already writes the running score 5 into record 3. Quitting to the title then
		// leaves the records at 5, 0, 0.
		h.press( Handset.SOFT_RIGHT);
		assertEquals( "5", new String( h.canvas.rcData.getRecord( 3)));
		h.pressAction( Canvas.UP);
		h.press( Handset.SOFT_RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_TITLE, h.canvas.nState);
		assertArrayEquals( new String[] { "5", "0", "0" }, records( h));

		// The second start uses the same record stores but builds a new canvas, whose table is
		// read back from those stores.
		Handset next = Handset.restart();
		assertNotSame( h.canvas, next.canvas);
		assertArrayEquals( new String[] { "5", "0", "0" }, table( next));
	}
}
