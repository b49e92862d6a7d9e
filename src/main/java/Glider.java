/*
 * The MIDlet entry point. The first startApp creates one GliderCanvas, shows it and starts it, and
 * later calls reuse that canvas. Pausing forwards to pauseCanvas, and destroying calls saveData.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Glider extends MIDlet
{
	GliderCanvas canvas;

	protected void startApp()
	{
		if ( canvas == null)
		{
			canvas = new GliderCanvas( this);
			
			Display.getDisplay( this).setCurrent( canvas);

			canvas.startCanvas();
		}
	}

	protected void pauseApp()
	{
		if ( canvas != null)
			canvas.pauseCanvas();
	}

	protected void destroyApp ( boolean unconditional)
	{
		if ( canvas != null)
			canvas.saveData();
	}
}
