/*
 * Checks the game rules by changing canvas fields while the game is paused and then letting the
 * real game thread run its ticks. stage and goOn reach any stage number by faking a cleared
 * previous stage, because the red key that resumes also counts as the key that leaves the clear
 * window. restart presses 5 twice: the first press leaves the dead window for the ready window,
 * and the second starts the flight. Each expected value is an exact pixel, count or tick read
 * through reflection.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on, played through the game thread. */
public class RulesTest
{
	/** Flies stage 1, then goes on to stage n. */
	private static Handset stage( int n)
	{
		Handset h = Handset.start();
		h.fly();
		goOn( h, n);
		return h;
	}

	/** Goes on to stage n from a cleared stage n-1: the red key that resumes is the key. */
	private static void goOn( Handset h, int n)
	{
		// For example, goOn(h, 3) sets stage 2 as cleared, and resuming advances it to stage 3
		// with its ready window.
		h.paused( () -> { h.set( "nStage", n - 1); h.set( "nRunState", GliderCanvas.RUN_STATE_CLEAR); });
		assertEquals( n, h.get( "nStage"));
		assertEquals( GliderCanvas.RUN_STATE_READY, h.get( "nRunState"));
	}

	private static void restart( Handset h)
	{
		h.press( Canvas.KEY_NUM5);
		assertEquals( GliderCanvas.RUN_STATE_READY, h.get( "nRunState"));
		h.press( Canvas.KEY_NUM5);
	}

	@Test
	public void rankingKeepsTheBestThreeHighestFirst()
	{
		Handset h = Handset.start();
		h.set( "nHighScore", new int[] { 30, 20, 10 });
		// A 5 is below the lowest entry, 10, so the ranking stays as it is. 40 pushes 10 out.
		h.canvas.putScore( 0, 5);
		assertArrayEquals( new int[] { 30, 20, 10 }, (int[]) h.field( "nHighScore"));
		h.canvas.putScore( 0, 40);
		h.canvas.rankScore( 0);
		assertArrayEquals( new int[] { 40, 30, 20 }, (int[]) h.field( "nHighScore"));
		// The same game scores again after its 40 was ranked (the score screen opened mid-game).
		h.canvas.putScore( 0, 45);
		// Ranking the same game again replaces its own 40, which gives 45, 30, 20 and not 45, 40,
		// 30.
		h.canvas.rankScore( 0);
		assertArrayEquals( new int[] { 45, 30, 20 }, (int[]) h.field( "nHighScore"));
	}

	@Test
	public void stageStringsGiveStartBirdsCloudsJewelsAndBalloon()
	{
		// Stage 3's string puts the glider at 26,20 with direction 1, one bird at 13,10, one cloud
		// at x 65 and one jewel. The balloon sits at 52,60 and is due at tick 40.
		Handset h = stage( 3);
		assertEquals( 26, h.get( "gliderX"));
		assertEquals( 20, h.get( "gliderY"));
		assertEquals( 1, h.get( "gliderDirection"));
		assertEquals( 1, h.get( "birdCount"));
		assertEquals( 13, ( (int[]) h.field( "birdX"))[0]);
		assertEquals( 10, ( (int[]) h.field( "birdY"))[0]);
		assertEquals( 1, h.get( "cloudCount"));
		assertEquals( 65, ( (int[]) h.field( "cloudX"))[0]);
		assertEquals( 1, h.get( "leftJewels"));
		assertEquals( 52, h.get( "balloonX"));
		assertEquals( 60, h.get( "balloonY"));
		assertEquals( 40, h.get( "nBalloonTime"));

		// Stage 26 has five birds with speeds of -2 and 2, three clouds, two jewels and a balloon
		// time of 0.
		goOn( h, 26);
		assertEquals( 65, h.get( "gliderX"));
		assertEquals( 50, h.get( "gliderY"));
		assertEquals( -1, h.get( "gliderDirection"));
		assertEquals( 5, h.get( "birdCount"));
		assertArrayEquals( new int[] { -2, 2, 2, 2, -2 }, (int[]) h.field( "birdDx"));
		assertEquals( 3, h.get( "cloudCount"));
		assertEquals( 2, h.get( "leftJewels"));
		assertEquals( 0, h.get( "nBalloonTime"));
	}

	@Test
	public void landingClearsOnlyOnHWithEveryJewelTaken()
	{
		Handset h = Handset.start();
		h.fly();
		// Landing on column 6 with the jewel still there costs a life (5 to 4) and gives no score.
		// Column 1 kills as well (4 to 3).
		h.landOn( 6);
		h.waitRun( GliderCanvas.RUN_STATE_DEAD);
		assertEquals( 4, h.get( "nGlider"));
		assertEquals( 0, h.get( "nScore"));

		restart( h);
		h.landOn( 1);
		h.waitRun( GliderCanvas.RUN_STATE_DEAD);
		assertEquals( 3, h.get( "nGlider"));

		restart( h);
		// With one life left, the landing at x 13 ends the game with 0 lives. RIGHT is ignored
		// there, and 5 returns to the title.
		h.paused( () -> { h.set( "nGlider", 1); h.set( "gliderX", 13); h.set( "gliderY", 48); });
		h.waitRun( GliderCanvas.RUN_STATE_GAME_OVER);
		assertEquals( 0, h.get( "nGlider"));
		h.screen();
		h.pressAction( Canvas.RIGHT);
		assertEquals( TmotionSiemensCanvas.STATE_RUN, h.canvas.nState);
		h.press( Canvas.KEY_NUM5);
		assertEquals( TmotionSiemensCanvas.STATE_TITLE, h.canvas.nState);

		h.waitState( TmotionSiemensCanvas.STATE_TITLE);
		h.fly();
		// Stage 30 with no jewels left: landing on column 6 clears everything, and the score of 50
		// goes to the top of the ranking.
		h.paused( () -> { h.set( "nStage", 30); h.set( "leftJewels", 0); });
		h.landOn( 6);
		h.waitRun( GliderCanvas.RUN_STATE_ALL_CLEAR);
		h.screen();
		h.press( Canvas.KEY_NUM5);
		assertEquals( TmotionSiemensCanvas.STATE_TITLE, h.canvas.nState);
		assertEquals( "50", h.canvas.getScore( 0, 0));
	}

	@Test
	public void oneDeathTakesOneLifeAndAKeyRestartsTheStage()
	{
		Handset h = Handset.start();
		h.fly();
		h.paused( () -> {
			// Sets the tick to TIME_UFO_BEAM and puts bird 0 at 0,40, at the glider's height. The
			// glider dies and falls to y 52.
			h.set( "nTime", GliderCanvas.TIME_UFO_BEAM);
			h.set( "gliderY", 40);
			( (int[]) h.field( "birdX"))[0] = 0;
			( (int[]) h.field( "birdY"))[0] = 40;
		});
		h.waitRun( GliderCanvas.RUN_STATE_DEAD);
		h.waitFor( "the fall", () -> h.get( "gliderY") == 52);
		assertEquals( 4, h.get( "nGlider"));
		h.screen();
		// The restart puts the glider back at 0,10 with tick 0 and keeps 4 lives, so the death
		// took exactly one life.
		restart( h);
		assertEquals( 0, h.get( "gliderX"));
		assertEquals( 10, h.get( "gliderY"));
		assertEquals( 0, h.get( "nTime"));
		assertEquals( 4, h.get( "nGlider"));
	}

	@Test
	public void balloonGivesALifeOncePerStage()
	{
		Handset h = stage( 3);
		h.press( Canvas.KEY_NUM5);
		// Tick 39 is one tick before the balloon's time of 40. The glider at 52,44 picks the
		// balloon up, lives go from 5 to 6 and the balloon hides.
		h.paused( () -> { h.set( "nTime", 39); h.set( "gliderX", 52); h.set( "gliderY", 44); });
		h.waitFor( "the balloon", () -> h.get( "nGlider") == 6);
		assertFalse( (Boolean) h.field( "balloonVisible"));

		h.landOn( 0);
		h.waitRun( GliderCanvas.RUN_STATE_DEAD);
		restart( h);
		// After a death and a restart on the same stage, passing tick 40 again does not show the
		// balloon.
		h.paused( () -> h.set( "nTime", 39));
		h.waitFor( "two ticks", () -> h.get( "nTime") > 41);
		assertFalse( (Boolean) h.field( "balloonVisible"));
	}

	@Test
	public void birdsBounceOffCloudsAndTheBoardSide()
	{
		Handset h = Handset.start();
		h.fly();
		int[] birdX = (int[]) h.field( "birdX");
		int[] birdDx = (int[]) h.field( "birdDx");
		// A bird at x 21 turns right off the cloud and ends past 13. At 74 it turns left off the
		// board side and stays below 78.
		h.paused( () -> birdX[0] = 21);
		h.waitFor( "the bounce off the cloud", () -> birdDx[0] > 0);
		assertTrue( birdX[0] > 13);
		h.paused( () -> birdX[0] = 74);
		h.waitFor( "the bounce off the side", () -> birdDx[0] < 0);
		assertTrue( birdX[0] < 78);
	}
}
