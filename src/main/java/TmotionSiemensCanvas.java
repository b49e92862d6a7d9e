/*
 * Abstract base canvas that drives a small screen state machine and draws the loading screen.
 * startCanvas enters the load state, asks for a repaint, creates Config and hands control to the
 * subclass's startGame. Each successful getImage call raises a progress counter, which paint draws
 * as a bar while the state is STATE_LOAD. updateCommands sets the two soft-key command ids for the
 * new state, getCommand reads them back by key code, and commandAction feeds commands into
 * updateCommands, which keeps a two-deep state history.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class TmotionSiemensCanvas extends Canvas implements Runnable
{
	// phone system
	protected boolean[] phone_system = new boolean[3];

	protected static final int SPEC_MONO = 0x10000;
	protected static final int SPEC_GRAY = 0x20000;
	protected static final int SPEC_SKT = 0x100;
	protected static final int SPEC_LGT = 0x200;
	protected static final int SPEC_LGT_SIMPLE = 0x202;
	protected static final int SPEC_KDDI = 0x400;
	protected static final int SPEC_KDDI2 = 0x402;
	protected static final int SPEC_NEXTEL = 0x800;
	protected static final int SPEC_NEXTEL1 = 0x801;
	protected static final int SPEC_NEXTEL2 = 0x802;
	protected static final int SPEC_TMOTION = 0x1000;
	protected static final int SPEC_TMOTION_NOKIA = 0x11001;
	protected static final int SPEC_TMOTION_SIEMENS = 0x11002;
	protected static final int SPEC_TMOTION_SAMSUNG = 0x1004;

	protected static final int SPEC_CLASS = SPEC_TMOTION_SIEMENS;

	/**
	 * getCommand maps -1 to the first command slot and -4 to the second.
	 */
	protected static final int KEY_SOFTKEY1 = -1;
	protected static final int KEY_SOFTKEY3 = -4;
	protected static final int KEY_STOP = -12;
	protected static final int KEY_SEND = -11;

	protected static final int CLR_WHITE = 0xFFFFFF;
	protected static final int CLR_SKY_BLUE = 0xFFFFFF;
	protected static final int CLR_BLACK = 0x000000;
	protected static final int CLR_YELLOW = 0x000000;
	protected static final int CLR_ORANGE = 0x000000;
	protected static final int CLR_RED = 0x000000;
	protected static final int CLR_DARK_GRAY = 0x000000;
	protected static final int CLR_LIGHT_BLUE = 0x000000;

	protected static final int NUM_RANKING = 3;
	
	/**
	 * The layout snaps to one of two sizes: widths of 101 or more give 101, otherwise 96, and
	 * heights of 80 or more give 80, otherwise 64. On a 128x128 display this gives ADJUST_X
	 * (128-101)/2 = 13 and ADJUST_Y (128-80)/2 = 24.
	 */
	protected final int SCREEN_WIDTH = ( getWidth() < 101 ) ? 96 : 101;
	protected final int SCREEN_HEIGHT = ( getHeight() < 80 ) ? 64 : 80;
	protected final int ADJUST_X = ( getWidth() - SCREEN_WIDTH ) / 2;
	protected final int ADJUST_Y = ( getHeight() - SCREEN_HEIGHT ) / 2;

	protected Font fntLarge = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	protected Font fntSmall = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	protected Config config;

	protected int cmd_current1;
	protected int cmd_current2;

    public static final int STATE_PREV     = -1;
    public static final int STATE_INIT     = 0;
	public static final int STATE_TITLE    = 2;
	public static final int STATE_MENU     = 3;
	public static final int STATE_CONTINUE = 4;
	public static final int STATE_START    = 5;
	public static final int STATE_HELP     = 6;
	public static final int STATE_SETUP    = 7;
	public static final int STATE_SCORE    = 8;
	public static final int STATE_PORTAL   = 9;
	public static final int STATE_ABOUT    = 9; // alias
	public static final int STATE_EXIT     = 10;
	public static final int STATE_RUN      = 11;
	public static final int STATE_PAUSE      = 12;
	public static final int STATE_LOAD     = 1000;
	public static final int STATE_EXIT_Q   = 1001;
	public static final int STATE_TITLE_Q  = 1002;

	// command
	protected static final int cmdNull = -1;
	protected static final int cmdOptions = 0;
	protected static final int cmdSelect = 1;
	protected static final int cmdPlay = 2;
	protected static final int cmdOk = 3;

    protected MIDlet midlet;
    protected int nState;
	protected int nPrevState;
	protected int nPrevState2;
	protected int score_id; // current score location

	private static final int SCORE_OFFSET = 0x04;

	// number of images loaded so far, shown by the loading bar
	private int progress = 0;
	private Calendar calendar;


	protected void startCanvas()
	{
		// The state is set before the repaint so the queued paint draws the loading screen. It is
		// set directly, so the state history is left unchanged.
		nState = STATE_LOAD;

		repaint();
		
		config = new Config();

		startGame();
	}

	protected abstract void startGame();

	protected void destroyCanvas()
	{
		midlet.notifyDestroyed();
	}

	protected void pauseCanvas()
	{
		// Only a running game moves to pause; in any other state the call has no effect.
		if ( nState == STATE_RUN)
			updateCommands( STATE_PAUSE);
	}


	protected void updateCommands(int nXState)
	{
		// State transitions.
		if ( nXState == STATE_PREV)
		{
			nState = nPrevState;
			nPrevState = nPrevState2;
		}
		else
		{
			nPrevState2 = nPrevState;
			nPrevState = nState;
			nState = nXState;
		}
		// Update UI elements for the current state
		if ( nState == STATE_RUN)
				addCommandWrap( cmdNull, cmdOptions);
		else if ( nState == STATE_TITLE)
				addCommandWrap( cmdOptions, cmdPlay);
		else if ( nState == STATE_MENU || nState == STATE_PAUSE)
			addCommandWrap( cmdNull, cmdSelect);
		else if ( nState == STATE_HELP || nState == STATE_SCORE || nState == STATE_PORTAL)
			addCommandWrap( cmdNull, cmdOk);
		else if ( nState == STATE_EXIT)
			destroyCanvas();
	}


	/**
	 * cmdSelect and cmdNull cause no transition here. cmdOk steps back one level, which returns
	 * from help, score and portal screens.
	 */
	public void commandAction( int command )
	{
		if ( command == cmdPlay)
			updateCommands( STATE_START);
		else if ( command == cmdOptions)
		{
			if ( nState == STATE_TITLE)
				updateCommands( STATE_MENU);
			else
				updateCommands( STATE_PAUSE);
		}
		else if ( command == cmdOk)
			updateCommands( STATE_PREV);
	}


	public int getCommand( int key)
	{
		if ( key == KEY_SOFTKEY1)
			return cmd_current1;
		else if ( key == KEY_SOFTKEY3)
			return cmd_current2;
		
		return cmdNull;
	}


	protected void paint(Graphics g)
	{
		// States below STATE_LOAD draw nothing here. 1001 and 1002 pass this check but also draw
		// nothing.
		if ( nState < STATE_LOAD)
			return;

		if ( nState == STATE_LOAD)
			drawLoad(g);
	}


	protected void addCommandWrap( int id, int lsk)
	{
		cmd_current1 = id;
		cmd_current2 = lsk;
	}
	
	protected boolean isNewHigh( int score, int offset)
	{
		return score < offset;
	}


	protected Image getImage(String filePath)
	{
		Image in_image = null;
		try
		{
			// A name such as "bg" loads "/image/bg.png". On any exception the method returns null
			// without counting progress or repainting.
			in_image = Image.createImage( "/image/" + filePath + ".png");
			progress++;
		}
		catch ( Exception e)
		{
			return null;
		}
		repaint();
		// serviceRepaints forces the bar to redraw before the next load starts.
		serviceRepaints();
		return in_image;
	}


	public int drawStringCenter( Graphics g, String str, int y)
	{
		// Each call moves y down a fixed 12 pixels, whatever the font height.
		g.drawString( str, 0, y, Graphics.TOP | Graphics.LEFT);
		y += 12;
	
		return y;
	}


	protected void drawMsgBack( Graphics g)
	{
		// Clips to the logical screen at the origin, without ADJUST_X or ADJUST_Y, fills it white,
		// and leaves black small text selected for later drawing.
		g.setClip( 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor( CLR_WHITE);
		g.fillRect( 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor( CLR_BLACK);
		g.setFont( fntSmall);
	}


	private void drawLoad( Graphics g)
	{
		// Fill width is progress scaled to 80 pixels over NUM_LOAD images; with NUM_LOAD 13, ten
		// loaded images give 10*80/13 = 61. The clamp keeps extra loads from overrunning
		// the 80-pixel frame.
		int width = progress * 80 / Config.NUM_LOAD;
		if ( width > 80)
			width = 80;

		g.setColor( CLR_WHITE);
		g.fillRect( 0, 0, SCREEN_WIDTH, 65);
		g.setColor( CLR_BLACK);
		g.setFont( fntLarge);
		g.drawString( "STUDIO", SCREEN_WIDTH / 2, 5, Graphics.TOP | Graphics.HCENTER);
		g.drawString( Config.GAME_NAME, SCREEN_WIDTH / 2, 25, Graphics.TOP | Graphics.HCENTER);
		// The bar is centred: (96-80)/2 = 8 or (101-80)/2 = 10. The 79x10 outline covers the same
		// 80x11 pixels as a full fill.
		g.fillRect( ( SCREEN_WIDTH - 80 ) / 2, 45, width, 11);
		g.drawRect( ( SCREEN_WIDTH - 80 ) / 2, 45, 79, 10);
	}


	/**
	 * Runnable's loop, supplied by the subclass.
	 */
	public abstract void run();
}
