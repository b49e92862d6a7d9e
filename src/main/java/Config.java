/**
 * Holds the game's fixed settings as constants: score ordering and display selectors, game name
 * and id, the image count used by the loading bar, player-state ids, board and tile sizes, and the
 * menu, help and label text. An instance is created by the canvas in startCanvas. Its sound hooks
 * have empty bodies, so calling them has no effect.
 */
class Config
{
	/* config */
	public static final int SCORE_TYPE_DESC = 1;
	public static final int SCORE_TYPE_ASC = 2;
	public static final int SCORE_TYPE_COIN = 3;
	public static final int SCORE_TYPE_PAIR = 4;

	public static final int SCORE_TYPE = SCORE_TYPE_DESC;

	public static final int SCORE_STYLE_NONE = 0;
	public static final int SCORE_STYLE_PREFIX = 1;
	public static final int SCORE_STYLE_SUFFIX = 2;
	public static final int SCORE_STYLE = SCORE_STYLE_NONE;
	public static final String SCORE_STYLE_STRING = "";

	public static final String GAME_NAME = "GliderAction";
	public static final String GAME_VER = "2_0";
	public static final int GAME_ID = 1;

	/**
	 * Count of the images that loadResource loads, used as the divisor of the loading bar; it must
	 * not be zero.
	 */
	public static final int NUM_LOAD = 13;
	public static final int NUM_RECORD = 0;

	public Config()
	{
	}

	/* load resource & sound */
	protected void loadSound()
	{
	}
	
	/**
	 * Synchronized, but the body is empty and ignores snd_idx.
	 */
	protected synchronized void playSound( int snd_idx)
	{
	}
	
	protected void turnSound()
	{
	}

	/* game play */

	protected static final int playerOpening = 0;
	protected static final int playerBalloon = 1;
	protected static final int playerEnding = 2;
	protected static final int playerFlyDown = 3;
	protected static final int playerJewels = 4;
	protected static final int playerUFO = 5;

	/**
	 * Seven columns of 13 pixels span 91 pixels and seven rows of 10 span 70. Adding BOTTOM_HEIGHT
	 * gives 80, the larger SCREEN_HEIGHT the canvas can pick.
	 */
	protected static final int BOARD_WIDTH = 7;
	protected static final int BOARD_HEIGHT = 7;
	protected static final int TILE_WIDTH = 13;
	protected static final int TILE_HEIGHT = 10;
	protected static final int BOTTOM_HEIGHT = 10;
	
	
	protected static final int NUM_HELP_PAGE = 6;
	protected static final int LINE_HELP_PAGE = 4;

	protected static final String[] S_MENU_TEXT = { "Spielen", "Anleitung", "Punktestand","Info","Beenden" };
	protected static final String[] S_HELP_TEXT = 
	{ "Tastenbelegung:" , "       4 links" , "       6 rechts" , " ", "Das Ziel des", "try and land the ", "Spieles ist es in",
	"der Glider-Zone", "zu landen, ohne", "den Glider zu", "besch\ufffdigen.", "Zus\ufffdzlich m\ufffdsen", "Sie in der",
	"vorgegebenen", "zeit bleiben.", " ", "  Normal", "  aufw\ufffdts", "  abw\ufffdts", "  Richtung\ud558" };
	protected static final String S_OPTION = "Optionen";
	protected static final String S_HELP = "ANLEITUNG";
	protected static final String S_SCORE = "PUNKTESTAND";
	protected static final String S_score = "punkte";
	protected static final String S_rank = "Platzierung";
	
	protected static final String S_STAGE = "STAGE";
	protected static final String S_Lives = "Lives";
	protected static final String S_Score = "Score";
}
