/*
 * Runs a small glider game on a MIDP canvas. A background thread started by startGame loads the
 * images and the high-score store, then ticks every 500 ms: it moves birds and the balloon,
 * applies the bottom tile's lift or sink to the glider, and checks pickups, collisions and
 * landing. Key presses steer the glider left and right and step between run phases. The screen
 * state held in nState and switched by updateCommands decides what paintOffScreen draws into an
 * off-screen image, which paint then copies to the display. Each stage is parsed from a
 * 52-character string into a 7 by 7 board of tile codes, and the score feeds a three-slot
 * high-score table kept in a record store.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GliderCanvas extends TmotionSiemensCanvas {

	
    /**
     * Record store named "Rank" that holds the three high scores as decimal-text records 1 to 3.
     * It stays null if loadData could neither open nor create it.
     */
    public RecordStore rcData = null;
    /**
     * High-score table. loadData, saveData and rankScore touch exactly indices 0 to 2, and the
     * ranked order puts the best score at index 0.
     */
    private int[] nHighScore = new int[NUM_RANKING];
    /**
     * Index of the slot holding the current game's score, or -1 while this game has not entered
     * the table. rankScore moves it along with its entry, and returning to the title resets it.
     */
    private int nScoreSlot = -1;
	private Thread thread;
    
    /**
     * Phases of a stage inside STATE_RUN. READY waits for any key and ALIVE plays. During DEAD and
     * GAME_OVER the glider falls. CLEAR, ALL_CLEAR, DEAD and GAME_OVER wait for a key other than
     * left or right.
     */
    public static final int RUN_STATE_READY =0;
    public static final int RUN_STATE_ALIVE =1;
    public static final int RUN_STATE_DEAD =2;
    public static final int RUN_STATE_CLEAR =5;
    public static final int RUN_STATE_ALL_CLEAR =6;
    public static final int RUN_STATE_GAME_OVER =7;
    
	
	
	/**
	 * Tick counts of the game loop, which sleeps 500 ms per tick. The UFO sound plays at tick 100
	 * (roughly 50 s) and the UFO is drawn after it. Past tick 200 (roughly 100 s) the beam is
	 * drawn and the glider loses a life.
	 */
	public static final int TIME_UFO_BEAM=200;
	public static final int TIME_UFO =100;
	/**
	 * The board is 7 by 7 tiles of 13 by 10 pixels, and its last row holds the bottom tiles that
	 * lift, sink or end the flight. X_MAX is the glider's rightmost board x.
	 */
	private static final int BOARD_WIDTH=7;
	private static final int BOARD_HEIGHT=7;
	private static final int TILE_WIDTH=13;
	private static final int TILE_HEIGHT=10;
	private static final int X_MAX=79;
	private static final int BOTTOM_HEIGHT=10;
	/**
	 * Line spacing for help and score text, wider on screens over 100 pixels tall.
	 */
	private final int LINE_HEIGHT=SCREEN_HEIGHT>100?14:12;
	
	private Random rnd=new Random();
	/**
	 * Screen pixel origin of the board, set in initRun. Glider, bird, cloud and balloon positions
	 * are board-relative and get this origin added only when drawn. X_JEWEL and Y_JEWEL center a
	 * jewel inside a tile.
	 */
	public int  X_START;
	public int  Y_START;
	public int  X_JEWEL;
	public int  Y_JEWEL;

	private Image imgOffScreen;
	private Image imgCommand;
	private Image imgChar;
	private Image imgVoidDestination;
	private Image imgCloud;
	private Image imgJewels;
	private Image imgObj;
	private Image imgUfo; 
	private Image imgDirArrow;
	private Image imgLogo;
	private Image imgStageClear;
	private Image imgAllStageClear;
	private Image imgGameOver;
	private Image imgTitle;
	private Image imgAbout;
	/**
	 * Tick at which this stage's balloon appears, taken from the stage string; 0 means the stage
	 * has no balloon. nLastBalloonStage remembers the last stage that showed one, so a stage
	 * restarted after a death shows no balloon again.
	 */
	private int nBalloonTime;
	private int nTime;
	private int nLastBalloonStage;
	private int nStage;
	private int nRunState;
	private int nScore;
	private int nGlider;
	private int nMenuIndex;
	private int nSubIndex;
	/**
	 * Count of '#' jewels still on the board. The goal tile only clears the stage, and is only
	 * drawn open, when this is 0.
	 */
	private int leftJewels;
	private int gliderX;
	private int gliderY;
	private int gliderDirection;
	/**
	 * Bird and cloud arrays hold five entries each, so a stage string may contain at most five
	 * bird markers and five '=' markers.
	 */
	private int[] birdDx=new int[5];
	private int[] birdX=new int[5];
	private int[] birdY=new int[5];
	private int birdCount;
	private int[] cloudX=new int[5];
	private int[] cloudY=new int[5];
	private int cloudCount;
	private int balloonX;
	private int balloonY;
	private int nAniSeqBalloon;
	private boolean balloonVisible;
	private int ufoX;
	private int ufoY;
	private int nAniSeqUFO;
	private int beamX;
	private int beamY;
	private boolean beamVisible;
	private int nAniSeqDirArrow;
	private int nAniSeqGlider;
	private int nAniSeqTitle;
	private int nAniBottomSeq;
	private int nAniSeqBirds;	
	private int preGliderDirection;
	private int preDirection;
	private int[] regionH=new int[7];
	private int[] regionV=new int[2];
	/**
	 * Tile codes by row and column: 0 for an empty cell, otherwise the stage character, with '-'
	 * stored as '='.
	 */
	private int[][] board=new int[BOARD_HEIGHT][BOARD_WIDTH];
	private boolean on;

	/**
	 * Each string is 52 characters: 49 board cells read row by row (index row*7+col), the last
	 * seven being the bottom tiles, then three digits for the balloon tick. '}' and '{' place the
	 * glider facing right or left, and '>' and '<' place a bird flying right or left. '=' and '-'
	 * are cloud tiles that turn birds. '#' is a jewel needed to finish, '*' is a bonus item and
	 * '&' is the balloon's start. In the bottom row, 'A' lifts, 'V' sinks and 'H' is the goal.
	 */
	private static final String[] STAGE_DATA = {
		".......}*...*.=-.<...........#...*........TVAAVVH000",		
		".......=-.*.....<*.=-.}.*...#..*..#.......TTAAVVH000",		
		"........<...=-..}.......**..#............*VATT&TH040",	
		".......*#*......*#*......*#*}.....<.......AATTHVV000",	
		".......>..*..{..***...**#**...***.....*..<HTAAAVV000",
		".........#....}.*......#..*...*..*....>...VAAV&VH056",	
		".......}*..*.*.*..*.*.#..*.#....*......#..HVTTAAA000",	
		".........>..#..*......#..*...*..*..>...#.{HVTTAAA000",	
		".......}.***.#..........#<....***.....>...&AAHVVA056",	
		".......>...#=-...*......*...#..*......*..{THVAVVA000",
		".......}......#*****#.......=->...........AVTHAVV000",
		".......}*..*.*.*>.*.*.#..*.#....*......#..HVT&AAA042",
		".......}............#...<....**#**.......<AVVHAAV000",
		".......#<.}..#*.....*..........#......*...AVVHVVA000",
		".......}..*.....*#*...*#*#*..#*.*#..*{..*<HAA&AAV025",
		".............{>#...=-.*****....>.#........TTVHAAV000",
		".......>#...*{...............*...#<.......AAVHAAV000",
		".......}......*.*.*.#.*.*.*..............<AVVAA&H035",
		"..........#{...*.<.*........>.>#..........AAVHAVV000",
		"........*.*.*{#.<...#.....>.....>.........VAVHAVA000",
		".......*#*#*#**********************}*#*#*#AVA&AVH034",		
		".......}..>>..#*****#..>..=-.........***..AVTHAVT000",		
		"........***.}..>......*#*........<.....>..HAVVVAV000",		
		"........}.......>.....#*#*#...>.........<.TTVAVAH000",		
		"......}.*.*.*.#.>.=-#=-...>.....>=-.....<.AVAHTTT000",
		"=-.........#=-.<..>..>....>..#.....=-.<.{.HVTTAAA000",		
		".......>>#..#...=-<=-#*...*..{...*.=-..#*.VVAAHTT000",	
		"........}.=-**.....**.....#*..>.>.=..<.<=-HTTTTVA000",		
		"........=-#..{.>........<*.....<*...>...<.TTAHVAV000",
		"...*...>>.#.<<...*......*......*.{....>...HVTAVAA000"
	};


	
	
	
	/**
	 * Starts the game thread only once; later calls do nothing while the thread field is set.
	 */
	protected void startGame() {
	if (this.thread== null) {
	    this.thread = new Thread(this);
	    this.thread.start();
	  }
	}	
	
	/**
	 * Only the off-screen buffer is made here; images and scores load later on the game thread.
	 */
	public GliderCanvas(Glider midlet) {
		imgOffScreen = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
		this.midlet=midlet;
	}
	
	/**
	 * Maps a menu position to the state it opens. Position 4 switches to STATE_EXIT from the main
	 * menu but returns to the title from the pause window, which passes its own index plus one.
	 */
	private void selectMenu(int index) {
		switch (index) {
		case 0: updateCommands(STATE_START);
				break;
		case 1: updateCommands(STATE_HELP);
				break;
		case 2: updateCommands(STATE_SCORE);
				break;
		case 3: updateCommands(STATE_ABOUT);
				break;
		case 4: if (nState==STATE_MENU) updateCommands(STATE_EXIT); else updateCommands(STATE_TITLE);
				break;
		}
	}
	
	/**
	 * The superclass switch runs first, so nState already holds the new state when the branches
	 * below read it.
	 */
	protected void updateCommands(int newState) {
		super.updateCommands(newState);
		// Returning to the title ranks and saves the last score, then resets the run to
		// stage 0 so the next start begins fresh.
		if (nState==STATE_TITLE) {
			// Ranking before saving stores the table in order. initRun measures imgChar and
			// imgJewels, so loadResource must have run before the first title.
			rankScore(0);
			saveData();
			nScoreSlot=-1;
			nMenuIndex=0;
			initRun();
			config.playSound(Config.playerOpening);
		} else if (nState==STATE_HELP) {
			nSubIndex=0;
			repaint();
		} else if (nState==STATE_SCORE) {
			// The table is ranked before the score screen reads it.
			rankScore(0);
			score_id=0;
			repaint();
		} else if (nState==STATE_MENU || nState==STATE_ABOUT) {
			repaint();
		} else if (nState==STATE_PAUSE) {
			// Pausing stores the table as it stands, without ranking.
			saveData();
			nSubIndex=0;
			repaint();
		}
	}
	
	public void commandAction(int command) {
		super.commandAction(command);
		// Select acts on the highlighted entry. The pause index is shifted by one because the
		// pause window starts at the second menu item.
		if (command==cmdSelect) {
			if (nState==STATE_MENU) 
				selectMenu(nMenuIndex);
			else if (nState==STATE_PAUSE) 
				selectMenu(nSubIndex+1); 
		}
	}
	
	/**
	 * Dispatches a key by screen state. Soft keys go to commandAction, and the stop key steps back
	 * from the menu or the pause window. During a run the key's effect depends on the run phase,
	 * and in lists up and down move the cursor.
	 */
	protected void keyPressed(int key) {
		// Soft keys
		if (key==KEY_SOFTKEY1||key==KEY_SOFTKEY3) {
			this.commandAction(this.getCommand(key));
		}
		// Cancel Key
		if (key==KEY_STOP) {
			if (nState==STATE_MENU || 
				nState==STATE_PAUSE) {
				updateCommands(STATE_PREV);
			}
		}	
	if (nState==STATE_RUN) {
	if (nRunState==RUN_STATE_READY) {
		// Any key starts play and restarts the tick count, so the UFO and balloon timers begin
		// here.
		nTime=0;
		nRunState=RUN_STATE_ALIVE;
	} else if (nRunState==RUN_STATE_CLEAR) {
		// Left and right are ignored here. Any other key saves the score and loads the next stage.
		if (getKeyDir(key)==Canvas.LEFT || getKeyDir(key)==Canvas.RIGHT) {
		} else {
			nStage++;
			nRunState=RUN_STATE_READY;
			saveGameData();
			initStage(nStage);
		}
	} else if (nRunState==RUN_STATE_ALL_CLEAR) {
		if (getKeyDir(key)==Canvas.LEFT || getKeyDir(key)==Canvas.RIGHT) {
		} else {
			saveGameData();
			updateCommands(STATE_TITLE);
		}
	} else if (nRunState==RUN_STATE_GAME_OVER) {
		if (getKeyDir(key)==Canvas.LEFT || getKeyDir(key)==Canvas.RIGHT) {
		} else {
			updateCommands(STATE_TITLE);
		}
	} else if (nRunState==RUN_STATE_DEAD) {
		// After a death the same stage is reloaded; dieOne has already taken the life.
		if (getKeyDir(key)==Canvas.LEFT || getKeyDir(key)==Canvas.RIGHT) {
		} else {			
			nRunState=RUN_STATE_READY;
			saveGameData();
			initStage(nStage);
		}
	} else if (nRunState==RUN_STATE_ALIVE) {
		// Horizontal motion comes only from keys: each press moves the glider 3 pixels, turns it
		// and clamps it to 0..X_MAX. Vertical motion comes from the game loop.
		switch (getKeyDir(key)) {
		case Canvas.LEFT:
			gliderX-=3;
			gliderDirection=-1;
			if (gliderX<0) gliderX=0;
			break;
		case Canvas.RIGHT:
			gliderX+=3;
			gliderDirection=+1;
			if (gliderX>X_MAX) gliderX=X_MAX;
			break;
		}
	}
	} else if (nState==STATE_MENU) {
		// Up from the first entry wraps to the last, and down from the last wraps to the first.
		if (getKeyDir(key)==Canvas.UP) {
			if (nMenuIndex>0) nMenuIndex--;
			else nMenuIndex=Config.S_MENU_TEXT.length-1;
		} else if (getKeyDir(key)==Canvas.DOWN) {
			if (nMenuIndex<Config.S_MENU_TEXT.length-1) nMenuIndex++;
			else nMenuIndex=0;
		}
		repaint();	
	} else if (nState==STATE_PAUSE) {
		// The pause list starts at the second menu item, so its last index is length minus 2.
		if (getKeyDir(key)==Canvas.UP) {
			if (nSubIndex>0) nSubIndex--;
			else nSubIndex=Config.S_MENU_TEXT.length-2;
		} else if (getKeyDir(key)==Canvas.DOWN) {
			if (nSubIndex<Config.S_MENU_TEXT.length-2) nSubIndex++;
			else nSubIndex=0;
		}
		repaint();	
	} else if (nState==STATE_HELP) {
		// Help pages stop at the ends instead of wrapping.
		if (getKeyDir(key)==Canvas.UP && nSubIndex>0) {
			nSubIndex--;
			repaint();
		} else if (getKeyDir(key)==Canvas.DOWN && nSubIndex<Config.NUM_HELP_PAGE-1) {
			nSubIndex++;
			repaint();
		}
	}
	}
	
	public void run() {
		// Images must be loaded before the title state, because entering the title runs initRun,
		// which reads image sizes.
		loadResource();
		updateCommands(STATE_TITLE);
		gameThread();
	}	

	/**
	 * Drives the game at one tick per 500 ms. In STATE_START it loads stage 1 and enters
	 * STATE_RUN. During ALIVE ticks things move, the screen repaints, and collisions are then
	 * checked before the timers advance. DEAD and GAME_OVER ticks only make the glider fall.
	 */
	private void gameThread() {
		while (true) {
			if (nState==STATE_RUN) {
			if (nRunState==RUN_STATE_ALIVE) {
				moveAll();
		    } else if (nRunState==RUN_STATE_DEAD) {
				// The glider drops 4 pixels a tick, flipping its facing each time, until it
				// reaches the bottom row, then snaps to the rest height. Example: gliderY 48 gives
				// ny=(48+8)/10=5, so it falls to 52; then ny=6 and it stays at 6*10-10+2=52.
				int ny=(gliderY+TILE_HEIGHT-2)/TILE_HEIGHT;
		    	if (ny<BOARD_HEIGHT-1) {
		    		gliderY+=4;
		    		gliderDirection*=-1;
		    	} else {
		    		gliderY=ny*TILE_HEIGHT-TILE_HEIGHT+2;
		    	}
		    } else if (nRunState==RUN_STATE_GAME_OVER) {
		    	int ny=(gliderY+TILE_HEIGHT-2)/TILE_HEIGHT;
		    	if (ny<BOARD_HEIGHT-1) {
		    		gliderY+=4;
		    		gliderDirection*=-1;
		    	} else {
		    		gliderY=ny*TILE_HEIGHT-TILE_HEIGHT+2;
		    	}
		    }
			repaint();
			// checkAll runs after the repaint request, so a death or clear found here is first
			// drawn by a later repaint.
			if (nRunState==RUN_STATE_ALIVE) {
				checkAll();
				if (nTime==TIME_UFO)
					config.playSound(Config.playerUFO);
				nTime++;
				// The balloon appears at its tick only on the first attempt at a stage; a restart
				// keeps nLastBalloonStage equal to nStage.
				if (nBalloonTime>0 && nTime==nBalloonTime) {
					// new balloon show
					if ((nLastBalloonStage!=nStage)) {
						nLastBalloonStage=nStage;
						balloonVisible=true;
					}
				}
				// Running past TIME_UFO_BEAM costs a life.
				if (nTime>TIME_UFO_BEAM)
					dieOne();
			}
			} else if (nState==STATE_TITLE||nState==STATE_MENU) {
				repaint();
			} else if (nState==STATE_START) {
				nStage=1;
				// Setting nLastBalloonStage to 0 lets stage 1's balloon appear.
				nLastBalloonStage=0;
				initStage(nStage);
				nRunState=RUN_STATE_READY;
				updateCommands(STATE_RUN);
			}
			delay(500);
		}
	}
    //---------------------------------------------------------------- Repaint
	//---------------------------------------------------------------------------
	protected void paint(Graphics g) {
		// Drawing goes to the off-screen image first. The translation is then set to exactly
		// ADJUST_X, ADJUST_Y before the copy, whatever translation the Graphics arrived with.
		paintOffScreen(imgOffScreen.getGraphics());
		g.translate(ADJUST_X-g.getTranslateX() , ADJUST_Y-g.getTranslateY());
		g.drawImage(imgOffScreen, 0, 0, Graphics.LEFT|Graphics.TOP);
	}
	
	/**
	 * Clears the buffer and draws the screen for the current state, with run-phase overlays and
	 * the pause window on top of the playfield, then adds the soft-key labels.
	 */
	private void paintOffScreen(Graphics g) {
		super.paint(g);
		if (nState==STATE_TITLE) {
			cls(g);
			paintTitle(g);
		} else if (nState==STATE_RUN || nState==STATE_PAUSE) {
			cls(g);
			drawAllThings(g);
			if (nRunState==RUN_STATE_READY) {
				drawReady(g);
			} else if (nRunState==RUN_STATE_CLEAR) {
				drawStageClear(g);
			} else if (nRunState==RUN_STATE_ALL_CLEAR) {
				drawAllStageClear(g);
			} else if (nRunState==RUN_STATE_GAME_OVER) {
				drawGameOver(g);
			}
			if (nState==STATE_PAUSE)
				paintPause(g);
			else if (nRunState==RUN_STATE_ALIVE && SCREEN_HEIGHT < 79)
				return;
		} else if (nState==STATE_MENU) {
			cls(g);
			paintTitle(g);
			paintMenu(g);
		} else if (nState==STATE_HELP) {
			cls(g);
			paintHelp(g);
		} else if (nState==STATE_SCORE) {
			cls(g);
			paintScore(g);
		} else if (nState == STATE_ABOUT) {
			cls(g);
			paintAbout(g);
		}
		if (nState!=STATE_LOAD && nState!=STATE_INIT) {			
			drawCurrentCommands(g);
		}
	}

	/**
	 * Centers the 91-pixel-wide board. The top is placed so the six upper rows and a 10-pixel
	 * bottom strip end near the screen bottom, then lifted 8 more pixels when there is room.
	 * Example: a 101-pixel screen gives 101-60-10+1=32, then 24. Stage 0 loads no board; play
	 * begins at stage 1 from STATE_START.
	 */
	private void initRun() {
		X_START=(SCREEN_WIDTH-BOARD_WIDTH*TILE_WIDTH)/2;
		Y_START=SCREEN_HEIGHT-(BOARD_HEIGHT-1)*TILE_HEIGHT-BOTTOM_HEIGHT+1;
		if (Y_START>8)
			Y_START-=8;
		X_JEWEL=(imgChar.getWidth()/7-imgJewels.getWidth()/3)/2;
		Y_JEWEL=(imgChar.getHeight()/3-imgJewels.getHeight())/2;
		nStage=0;
		nScore=0;
		nGlider=5;
		initStage(nStage);
	}
	
	/**
	 * Resets the tick count and rebuilds board, birds, clouds, jewel count and balloon from the
	 * stage string; score and lives are untouched. For stage 0 it returns right after clearing
	 * nTime and leaves the old board. The balloon tick weighs the three trailing digits by 50, 10
	 * and 1: "056" gives 0+50+6=56.
	 */
	private void initStage(int newStage) {
		nTime=0;
		int i,j;
		char ch;
		if (newStage==0) return;
		birdCount=0;
		cloudCount=0;
		leftJewels=0;
		balloonVisible=false;
		// Board init		
		for (i=0;i<BOARD_HEIGHT;i++) {
			for (j=0;j<BOARD_WIDTH;j++) {
				// Stage n uses STAGE_DATA[n-1]. Glider and bird cells stay empty on the board
				// because those move freely.
				ch=STAGE_DATA[newStage-1].charAt(i*BOARD_WIDTH+j);
				board[i][j]=0;
				if (ch=='}') {
					gliderX=j*TILE_WIDTH;
					gliderY=i*TILE_HEIGHT;
					gliderDirection=1;
				} else if (ch=='{') {
					gliderX=j*TILE_WIDTH;
					gliderY=i*TILE_HEIGHT;
					gliderDirection=-1;
				} else if (ch=='>') {
					birdX[birdCount]=j*TILE_WIDTH;
					birdY[birdCount]=i*TILE_HEIGHT;
					birdDx[birdCount]=2;
					birdCount++;
				} else if (ch=='<') {
					birdX[birdCount]=j*TILE_WIDTH;
					birdY[birdCount]=i*TILE_HEIGHT;
					birdDx[birdCount]=-2;
					birdCount++;
				} else if (ch=='.') {
					board[i][j]=0;
				} else if (ch=='=') {
					board[i][j]='=';
					cloudX[cloudCount]=j*TILE_WIDTH;
					cloudY[cloudCount]=i*TILE_HEIGHT;
					cloudCount++;
				} else if (ch=='-') {
					board[i][j]='=';
				} else if (ch=='#') { // jewel
					// leftJewels counts only '#' jewels. '*' items add to the score but never block
					// the goal.
					leftJewels++;
					board[i][j]='#';
				} else if (ch=='&') { // balloon
					board[i][j]='&';
					balloonX=j*TILE_WIDTH;
					balloonY=i*TILE_HEIGHT;
					balloonVisible=false;
				} else {
					board[i][j]=ch; 
				}
			}
		}
		
		// Three digits after the board give the balloon time
		nBalloonTime=(STAGE_DATA[newStage-1].charAt(49)-'0')*50+(STAGE_DATA[newStage-1].charAt(50)-'0')*10+(STAGE_DATA[newStage-1].charAt(51)-'0');
	}
	
	/**
	 * Number keys 2, 4, 6, 8 and 5 map to directions and fire before the device's own game-action
	 * mapping is tried.
	 */
	private int getKeyDir(int key) {
		if (key==Canvas.KEY_NUM5) return Canvas.FIRE;
		if (key==Canvas.KEY_NUM2) return Canvas.UP;
		if (key==Canvas.KEY_NUM8) return Canvas.DOWN;
		if (key==Canvas.KEY_NUM6) return Canvas.RIGHT;
		if (key==Canvas.KEY_NUM4) return Canvas.LEFT;
		return getGameAction(key);
	}
	
	/**
	 * The DEAD guard keeps repeated calls during one death from costing more than one life. Losing
	 * the last life goes straight to GAME_OVER.
	 */
	private void dieOne() {
		if (nRunState==RUN_STATE_DEAD)
			return;
		nRunState=RUN_STATE_DEAD;
		nGlider--;
		config.playSound(Config.playerFlyDown);
		if (nGlider<=0) {
			nRunState=RUN_STATE_GAME_OVER;
		}
	}
	
	/**
	 * Pushes the running score into the table through putScore.
	 */
	private void saveGameData() {
		putScore(0,nScore);
	}
	
	/**
	 * True when the two reference points are strictly closer than wx horizontally and wy
	 * vertically. Example: x=10, x2=20, wx=11 gives dx=10<11, a hit; wx=10 would miss.
	 */
	private boolean collision(int x,int y,int x2,int y2,int wx,int wy) {
		int dx=Math.abs(x-x2);
		int dy=Math.abs(y-y2);
		if (dx<wx && dy<wy) return true;
		return false;
	}
	
	/**
	 * Moves birds 2 pixels a tick and keeps the glider in bounds. Each bird checks a tile computed
	 * before its step: a left mover the tile under its center, a right mover the tile at its x+17,
	 * clamped to the last column. At the board edge or a cloud tile it reverses and steps back
	 * twice its speed. Example: birdX 1 moving -2 reaches -1, reverses to +2 and ends at 3.
	 */
	private void moveAll() {
		int i;
		int x,y;
		for (i=0;i<birdCount;i++) {
			if (birdDx[i]<0) {
				x=(birdX[i]+TILE_WIDTH/2)/TILE_WIDTH;
				y=birdY[i]/TILE_HEIGHT;
				birdX[i]+=birdDx[i];
				if (birdX[i]<0) {
					birdDx[i]=-birdDx[i];
					birdX[i]+=birdDx[i]*2;
				} else if (board[y][x]=='=') {
					birdDx[i]=-birdDx[i];
					birdX[i]+=birdDx[i]*2;
				}				
			} else if (birdDx[i]>0) {
				x=(birdX[i]+TILE_WIDTH+4)/TILE_WIDTH;
				y=birdY[i]/TILE_HEIGHT;
				if (x>BOARD_WIDTH-1) x=BOARD_WIDTH-1;
				birdX[i]+=birdDx[i];
				if (birdX[i]>=X_MAX-1) {
					birdDx[i]=-birdDx[i];
					birdX[i]+=birdDx[i]*2;
				} else if (board[y][x]=='=') {
					birdDx[i]=-birdDx[i];
					birdX[i]+=birdDx[i]*2;
				}
			}
		}
		// Glider
		// ceiling check
		if (Y_START+gliderY<4)
			gliderY=4-Y_START;
		// The glider's top stays at least 4 pixels below both the screen top and the board top.
		if (gliderY<4) 
			gliderY=4;
		if (gliderX<0) 
			gliderX=0;
		if (gliderX>X_MAX) 
			gliderX=X_MAX;
			
		// A shown balloon rises 2 pixels a tick.
		if (balloonVisible) {
			balloonY-=2;
		}
	}
	
    /**
     * Works on the tile under the point 8 pixels right of and below the glider's corner. It
     * collects a jewel there, applies that column's bottom tile, then tests birds, the balloon and
     * the ceiling, and last handles landing on the bottom row.
     */
    private void checkAll() {
    	int x,y;
    	int dm;
    	x=(gliderX+8)/TILE_WIDTH;
    	y=(gliderY+8)/TILE_HEIGHT;
    	// Glider vs Jewel
    	if (board[y][x]=='#' && collision(gliderX,gliderY,x*TILE_WIDTH,y*TILE_HEIGHT,TILE_WIDTH-2,TILE_HEIGHT-4)) {
    		config.playSound(Config.playerJewels);
    		board[y][x]=0;
    		leftJewels--;
    		nScore+=5;
    		putScore(0,nScore);
    	} else if (board[y][x]=='*' && collision(gliderX,gliderY,x*TILE_WIDTH,y*TILE_HEIGHT,TILE_WIDTH-2,TILE_HEIGHT-4)) {
    		board[y][x]=0;
    		nScore+=5;
    		putScore(0,nScore);
    	}
    	// 'A' lifts and 'V' sinks the glider by 4 minus half its offset from the column's left
    	// edge. That offset lies between -8 and 4, so the effect runs from 4 down to 0. Example:
    	// gliderX 20 is column (20+8)/13=2, offset 6, dm 3, so 'A' lifts by 1; at gliderX 26 it
    	// lifts by 4. '&', 'H' and 'T' sink the glider 1 pixel.
    	dm=Math.abs(x*TILE_WIDTH-gliderX)/2;
    	if (board[BOARD_HEIGHT-1][x]=='A') {
    		gliderY-=4-dm;
    	} else if (board[BOARD_HEIGHT-1][x]=='V') {
    		gliderY+=4-dm;
    	} else if (board[BOARD_HEIGHT-1][x]=='&') {
    		gliderY++;
    	} else if (board[BOARD_HEIGHT-1][x]=='H') {
    		gliderY++;
    	} else if (board[BOARD_HEIGHT-1][x]=='T') {
    		gliderY++;
    	}
    	
    	// Glider vs Birds
    	for (int i=0;i<birdCount;i++) {
    		// A bird hit compares the two points offset by 8 against an 11 by 9 box.
    		if (collision(gliderX+8,gliderY+8,birdX[i]+8,birdY[i]+8,
	    			TILE_WIDTH-2,TILE_HEIGHT-1)) {
	    		dieOne();
			}
    	}
    	
    	// Glider vs Balloon
    	if (balloonVisible && collision(gliderX+8,Y_START+gliderY+7,balloonX+3,balloonY+3,
	    			TILE_WIDTH-2,TILE_HEIGHT-1)) {
	    		config.playSound(Config.playerBalloon);
	    		nGlider++;
	    		balloonVisible=false;
		}
    	
    	// End of the screen ceil check
    	if (Y_START==0 && nTime>TIME_UFO && gliderY<TILE_HEIGHT-1) {
    		dieOne();
    	}
    	
    	// floor check
    	y=(gliderY+TILE_HEIGHT-2)/TILE_HEIGHT;
    	if (y==BOARD_HEIGHT-1) {
    		gliderY=(y-1)*TILE_HEIGHT+2;
    		if (board[BOARD_HEIGHT-1][x]=='H') {
	    		if (leftJewels==0) {
	    			if (nStage==STAGE_DATA.length) {
		    			nRunState=RUN_STATE_ALL_CLEAR;
		    		} else {
			    		nRunState=RUN_STATE_CLEAR;
		    		}
		    		config.playSound(Config.playerEnding);
		    		nScore+=50;
	    		} else {
	    			dieOne();
	    		}
			} else {
	    		dieOne();
	    	}
    	}
    }
    	
	/**
	 * Centers the title art and logo above the 10-pixel command strip and draws a flapping glider
	 * from column 1 of the imgChar sheet. The clip is reset afterwards because drawClipImage
	 * leaves it narrowed.
	 */
	private void paintTitle(Graphics g) {
		int iy=(SCREEN_HEIGHT-10-imgLogo.getHeight()-imgTitle.getHeight())/2;
		g.drawImage(imgTitle,SCREEN_WIDTH/2,iy,Graphics.HCENTER|Graphics.TOP);
		// Glider
		nAniSeqGlider=(nAniSeqGlider+1)%3;
		drawClipImage(g,7,iy+10,imgChar,13,10*nAniSeqGlider,13,10);
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
        g.drawImage(imgLogo, SCREEN_WIDTH/2, SCREEN_HEIGHT-10, Graphics.HCENTER|Graphics.BOTTOM);
	}	

	private void paintMenu(Graphics g) {
		drawWindow(g, Config.S_OPTION, 
			Config.S_MENU_TEXT,
			nMenuIndex, 0, Config.S_MENU_TEXT.length,80);
	}	
	
	/**
	 * The pause window lists entries from index 1, so nSubIndex 0 is the second menu item.
	 */
	private void paintPause(Graphics g) {
		drawWindow(g, Config.S_OPTION, 
			Config.S_MENU_TEXT,
			nSubIndex, 1, Config.S_MENU_TEXT.length,80);
	}	
	
	private void paintHelp(Graphics g) {
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT-10+1);
		g.setColor(CLR_BLACK);
		int sh=(SCREEN_HEIGHT-10+3)/Config.NUM_HELP_PAGE;
		g.drawRect(SCREEN_WIDTH-6,0,4,SCREEN_HEIGHT-10);
		g.fillRect(SCREEN_WIDTH-6,nSubIndex*sh,4,sh);
		g.setFont(fntSmall);
		if (nSubIndex==0) {
			g.setColor(CLR_BLACK);
			g.drawString(Config.S_HELP,SCREEN_WIDTH/2,4,Graphics.HCENTER|Graphics.TOP);
		}
		g.setColor(CLR_BLACK);
		// Starts so the page's lines sit centered around mid-screen; drawStringCenter returns the
		// next line's y, which is pulled up 2 pixels.
		int ytemp=SCREEN_HEIGHT/2-Config.LINE_HELP_PAGE*LINE_HEIGHT/2+LINE_HEIGHT/2;
		if (nSubIndex<4) {
			for (int i=nSubIndex*Config.LINE_HELP_PAGE;i<nSubIndex*Config.LINE_HELP_PAGE+Config.LINE_HELP_PAGE;i++) {
				ytemp=drawStringCenter(g,Config.S_HELP_TEXT[i],ytemp);
				ytemp-=2;
			}
			return;	
		} else if (nSubIndex==4) {
			ytemp+=5;
			g.drawString(Config.S_HELP_TEXT[16],14,ytemp+0,Graphics.LEFT|Graphics.TOP);
			g.drawString(Config.S_HELP_TEXT[17],14,ytemp+18,Graphics.LEFT|Graphics.TOP);
			drawClipImage(g,0,ytemp+0,imgObj,13*4,10*0,13,10);
			drawClipImage(g,0,ytemp+18,imgObj,13*0,10*1,13,10);
		} else if (nSubIndex==5) {
			ytemp+=5;
			g.drawString(Config.S_HELP_TEXT[18],14,ytemp+0,Graphics.LEFT|Graphics.TOP);
			g.drawString(Config.S_HELP_TEXT[19],14,ytemp+18,Graphics.LEFT|Graphics.TOP);
			drawClipImage(g,0,ytemp+0,imgObj,13*1,10*0,13,10);
			drawClipImage(g,0,ytemp+18,imgObj,13*2,10*0,13,10);
		}
	}	

	private void paintScore(Graphics g) {
		g.drawImage(imgCloud,5,10,Graphics.LEFT|Graphics.TOP);
		g.drawImage(imgCloud,17,15,Graphics.LEFT|Graphics.TOP);
		g.drawImage(imgCloud,SCREEN_WIDTH-44,SCREEN_HEIGHT-25,Graphics.LEFT|Graphics.TOP);
		// Rank lines are centered as a block of three. Column headers are drawn only when more
		// than 35 pixels remain above the first line.
		int y=SCREEN_HEIGHT/2-LINE_HEIGHT*3/2+LINE_HEIGHT/2;
		g.setColor(CLR_BLACK);
		g.drawString(Config.S_SCORE,SCREEN_WIDTH/2,4,Graphics.HCENTER|Graphics.TOP);
		g.setColor(CLR_BLACK);
		for (int i=0;i<NUM_RANKING;i++) {
			g.drawString((i+1)+".",15,y+i*LINE_HEIGHT,Graphics.LEFT|Graphics.TOP);
			g.drawString(getScore(score_id,i),SCREEN_WIDTH-15,y+i*LINE_HEIGHT,Graphics.RIGHT|Graphics.TOP);
		}
		if (y>35) {
			g.drawString(Config.S_rank,10,y-LINE_HEIGHT-5,Graphics.LEFT|Graphics.TOP);
			g.drawString(Config.S_score,SCREEN_WIDTH-15,y-LINE_HEIGHT-5,Graphics.RIGHT|Graphics.TOP);
		}
		drawLogo(g);
	}	

	private void paintAbout(Graphics g) {
		g.drawImage(imgAbout,SCREEN_WIDTH/2,(SCREEN_HEIGHT-10-imgAbout.getHeight())/2,Graphics.HCENTER|Graphics.TOP);
	}
	
	private void drawLogo(Graphics g) {
		// The logo is drawn only on screens taller than 120 pixels.
		if (SCREEN_HEIGHT>120) {
			g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
			g.drawImage(imgLogo, SCREEN_WIDTH/2, SCREEN_HEIGHT-4, Graphics.HCENTER|Graphics.BOTTOM);
		}
	}	
	
	/**
	 * The drawing order layers the UFO over the glider, the glider over birds, and birds over the
	 * bottom tiles, balloon, items and clouds. The fill uses the last color set, which is white
	 * after cls.
	 */
	private void drawAllThings(Graphics g) {
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		g.fillRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		drawClouds(g);
		drawItems(g);    
		drawBalloon(g);  
		drawBottom(g);   
		drawBirds(g);  
		drawGlider(g);   
		drawUFO(g);      
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
	}

	/**
	 * Bottom tiles are cut from the imgObj sheet, one 13-pixel column per kind and one 10-pixel
	 * row per animation frame, each clipped to its own cell. Frames advance only while ALIVE, and
	 * 'T' is never animated. The goal is drawn from the sheet once no '#' is left, and as
	 * imgVoidDestination before that.
	 */
	private void drawBottom(Graphics g) {
		if (nRunState==RUN_STATE_ALIVE) nAniBottomSeq=(nAniBottomSeq+1)%3;
		int r=BOARD_HEIGHT-1;
		for (int i=0;i<BOARD_WIDTH;i++) {
			g.setClip(X_START+i*TILE_WIDTH,Y_START+r*TILE_HEIGHT-1,TILE_WIDTH,TILE_HEIGHT);
			if (board[r][i]=='&') {
				g.drawImage(imgObj,X_START+i*TILE_WIDTH-TILE_WIDTH*3,Y_START+r*TILE_HEIGHT-TILE_HEIGHT*nAniBottomSeq-1,Graphics.LEFT|Graphics.TOP);
			} else if (board[r][i]=='V') {
				g.drawImage(imgObj,X_START+i*TILE_WIDTH-TILE_WIDTH,Y_START+r*TILE_HEIGHT-TILE_HEIGHT*nAniBottomSeq-1,Graphics.LEFT|Graphics.TOP);
			} else if (board[r][i]=='A') {
				g.drawImage(imgObj,X_START+i*TILE_WIDTH-0,Y_START+r*TILE_HEIGHT-TILE_HEIGHT*nAniBottomSeq-1,Graphics.LEFT|Graphics.TOP);
			} else if (board[r][i]=='T') {
				g.drawImage(imgObj,X_START+i*TILE_WIDTH-TILE_WIDTH*4,Y_START+r*TILE_HEIGHT-1,Graphics.LEFT|Graphics.TOP);
			} else if (board[r][i]=='H') {
				if (leftJewels==0) {
					g.drawImage(imgObj,X_START+i*TILE_WIDTH-TILE_WIDTH*2,Y_START+r*TILE_HEIGHT-TILE_HEIGHT*nAniBottomSeq-1,Graphics.LEFT|Graphics.TOP);
				} else {
					g.drawImage(imgVoidDestination,X_START+i*TILE_WIDTH,Y_START+r*TILE_HEIGHT-1,Graphics.LEFT|Graphics.TOP);				
				}
			}
		}
	}

	/**
	 * Picks an imgChar column by facing and phase: 0 for left and 1 for right in flight, 6 and 5
	 * once fallen near the bottom row (gliderY 46 to 55). While falling, the frame is pushed off 0
	 * once and then held.
	 */
	private void drawGlider(Graphics g) {
		g.setClip(X_START+gliderX,Y_START+gliderY,TILE_WIDTH,TILE_HEIGHT);
		if (nRunState==RUN_STATE_DEAD||nRunState==RUN_STATE_GAME_OVER) {
			if (nAniSeqGlider<1) nAniSeqGlider=(nAniSeqGlider+1)%3;
			if ((gliderY+TILE_HEIGHT+4)/TILE_HEIGHT==BOARD_HEIGHT-1) {
				switch (gliderDirection) {
				case -1:
					g.drawImage(imgChar,X_START+gliderX-TILE_WIDTH*6,Y_START+gliderY-TILE_HEIGHT*nAniSeqGlider,Graphics.LEFT|Graphics.TOP);
					break;
				case +1:
					g.drawImage(imgChar,X_START+gliderX-TILE_WIDTH*5,Y_START+gliderY-TILE_HEIGHT*nAniSeqGlider,Graphics.LEFT|Graphics.TOP);
					break;				
				}
			} else {
				switch (gliderDirection) {
				case -1:
					g.drawImage(imgChar,X_START+gliderX-TILE_WIDTH*0,Y_START+gliderY-TILE_HEIGHT*nAniSeqGlider,Graphics.LEFT|Graphics.TOP);
					break;
				case +1:
					g.drawImage(imgChar,X_START+gliderX-TILE_WIDTH*1,Y_START+gliderY-TILE_HEIGHT*nAniSeqGlider,Graphics.LEFT|Graphics.TOP);
					break;				
				}
			}
		} else {
			nAniSeqGlider=(nAniSeqGlider+1)%3;
			switch (gliderDirection) {
			case -1:
				g.drawImage(imgChar,X_START+gliderX-TILE_WIDTH*0,Y_START+gliderY-TILE_HEIGHT*nAniSeqGlider,Graphics.LEFT|Graphics.TOP);
				break;
			case +1:
				g.drawImage(imgChar,X_START+gliderX-TILE_WIDTH*1,Y_START+gliderY-TILE_HEIGHT*nAniSeqGlider,Graphics.LEFT|Graphics.TOP);
				break;				
			}
		}
		preGliderDirection=gliderDirection;
	}

	/**
	 * Birds use imgChar column 2 flying left and column 3 flying right. They animate only during
	 * ALIVE, DEAD and GAME_OVER.
	 */
	private void drawBirds(Graphics g) {
		if (nRunState==RUN_STATE_ALIVE||nRunState==RUN_STATE_DEAD||nRunState==RUN_STATE_GAME_OVER)
			nAniSeqBirds=(nAniSeqBirds+1)%3;
		for (int i=0;i<birdCount;i++) {
			g.setClip(X_START+birdX[i],Y_START+birdY[i],TILE_WIDTH,TILE_HEIGHT);
			if (birdDx[i]<0)
				g.drawImage(imgChar,X_START+birdX[i]-TILE_WIDTH*2,Y_START+birdY[i]-TILE_HEIGHT*nAniSeqBirds,Graphics.LEFT|Graphics.TOP);
			else if (birdDx[i]>0)
				g.drawImage(imgChar,X_START+birdX[i]-TILE_WIDTH*3,Y_START+birdY[i]-TILE_HEIGHT*nAniSeqBirds,Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * imgJewels is cut into 8-pixel frames: '#' jewels show the second frame and '*' items the
	 * first.
	 */
	private void drawItems(Graphics g) {
		int r,i;
		for (r=0;r<BOARD_HEIGHT;r++) {
			for (i=0;i<BOARD_WIDTH;i++) {
				if (board[r][i]=='#') {
					g.setClip(X_START+i*TILE_WIDTH+X_JEWEL,Y_START+r*TILE_HEIGHT+Y_JEWEL,8,8);
					g.drawImage(imgJewels,X_START+i*TILE_WIDTH+X_JEWEL-8,Y_START+r*TILE_HEIGHT+Y_JEWEL,Graphics.LEFT|Graphics.TOP);
				} else if (board[r][i]=='*') {
					g.setClip(X_START+i*TILE_WIDTH+X_JEWEL,Y_START+r*TILE_HEIGHT+Y_JEWEL,8,8);
					g.drawImage(imgJewels,X_START+i*TILE_WIDTH+X_JEWEL,Y_START+r*TILE_HEIGHT+Y_JEWEL,Graphics.LEFT|Graphics.TOP);
				}
			}
		}
	}
	
	private void drawClouds(Graphics g) {
		int i;
		for (i=0;i<cloudCount;i++) {			
			g.drawImage(imgCloud,X_START+cloudX[i],Y_START+cloudY[i],Graphics.LEFT|Graphics.TOP);
		} 
	}

	/**
	 * When the balloon rises above the board top, the clip cuts it there. Example: balloonY -4
	 * keeps a 6-pixel slice starting at Y_START. The balloon comes from imgChar column 4.
	 */
	private void drawBalloon(Graphics g) {
		nAniSeqBalloon=(nAniSeqBalloon+1)%3;
		if (balloonVisible) {
			if (balloonY<0)
				g.setClip(X_START+balloonX,Y_START,TILE_WIDTH,TILE_HEIGHT+balloonY);
			else if (SCREEN_HEIGHT-balloonY<TILE_HEIGHT)
				g.setClip(X_START+balloonX,Y_START+balloonY,TILE_WIDTH,SCREEN_HEIGHT-balloonY);
			else
				g.setClip(X_START+balloonX,Y_START+balloonY,TILE_WIDTH,TILE_HEIGHT);
			g.drawImage(imgChar,X_START+balloonX-TILE_WIDTH*4,Y_START+balloonY-TILE_HEIGHT*nAniSeqBalloon,Graphics.LEFT|Graphics.TOP);
		}
	}

	private void drawUFO(Graphics g) {
		// After TIME_UFO the UFO follows the glider's x and cycles three 9-pixel frames of imgUfo.
		// After TIME_UFO_BEAM a 2-pixel-wide line runs from under it down to the bottom strip.
		if (nTime>TIME_UFO) {
			ufoX=gliderX+4;
			nAniSeqUFO=(nAniSeqUFO+1)%3;
			g.setClip(ufoX,ufoY,16,9);
			g.drawImage(imgUfo,ufoX,ufoY-9*nAniSeqUFO,Graphics.LEFT|Graphics.TOP);
			if (nTime>TIME_UFO_BEAM) {
				beamX=ufoX+7;
				beamY=ufoY+9+1;
				g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
				g.setColor(CLR_BLACK);
				g.drawLine(beamX,beamY,beamX,SCREEN_HEIGHT-BOTTOM_HEIGHT);
				g.drawLine(beamX+1,beamY,beamX+1,SCREEN_HEIGHT-BOTTOM_HEIGHT);
			}
		}
	}
	
	private void drawReady(Graphics g) {
		// Stage window showing lives and score, with no line highlighted.
		drawWindow(g, Config.S_STAGE+" "+nStage,
		new String[]{ Config.S_Lives+" : "+nGlider,
			Config.S_Score+" : "+nScore},			
			-1, 0, 2, 70);
	}	

	private void drawStageClear(Graphics g) {
		// Result images hang from mid-screen and are clipped above the bottom strip.
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT-BOTTOM_HEIGHT);
		g.drawImage(imgStageClear,SCREEN_WIDTH/2,SCREEN_HEIGHT/2,Graphics.HCENTER|Graphics.TOP);
	}	
	
	private void drawAllStageClear(Graphics g) {
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT-BOTTOM_HEIGHT);
		g.drawImage(imgAllStageClear,SCREEN_WIDTH/2,SCREEN_HEIGHT/2,Graphics.HCENTER|Graphics.TOP);
	}	
	
	private void drawGameOver(Graphics g) {
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT-BOTTOM_HEIGHT);
		g.drawImage(imgGameOver,SCREEN_WIDTH/2,SCREEN_HEIGHT/2,Graphics.HCENTER|Graphics.TOP);
	}
    //--------------------------------------------------------------- Graphics
	//--------------------------------------------------------------------------
	// Draws the w*h part of the image at (sx,sy) to (dx,dy) using clipping
	private void drawClipImage(Graphics g, int dx,int dy,Image image,int sx,int sy,int w,int h) {
		g.setClip(dx,dy,w,h);
		g.drawImage(image,dx-sx,dy-sy,Graphics.LEFT|Graphics.TOP);
	}
	
	/**
	 * Draws a box of entries smin to smax-1, with the cursor entry (counted from smin) shown white
	 * on black; cursor -1 highlights nothing. The height counts a title bar plus one line per
	 * entry: a 10-pixel font with smin 0 and smax 5 gives 12*6+5=77. If that is not under the
	 * screen height minus 12, a compact box with no title is drawn instead.
	 */
	private void drawWindow(Graphics g, String tString, 
		String vString[], int cursor, int smin, int smax, int w) {
		g.setFont(fntSmall);
		int h=(fntSmall.getHeight()+2)*(smax-smin+1)+5;		
		if (h<SCREEN_HEIGHT-2-10) {
			int y=(SCREEN_HEIGHT-8-h)/2;
			int x=(SCREEN_WIDTH-w)/2;
			g.setClip(x-1,y-1,w+2,h+2);
			g.setColor(CLR_WHITE); // Background
			g.fillRect(x-1,y-2,w+2,h+2);
			g.setColor(CLR_BLACK);
			g.drawRect(x,y,w,h);
			g.fillRect(x,y,w,fntSmall.getHeight()+5);
			for (int i=0;i<smax-smin;i++) {
				g.drawString(vString[i+smin],x+5,y+(i+1)*(fntSmall.getHeight()+2)+6,Graphics.LEFT|Graphics.TOP);
			}
			if (cursor>=0) {
				g.fillRect(x+2,y+(cursor+1)*(fntSmall.getHeight()+2)+4,w-3,fntSmall.getHeight()+2);
				g.setColor(CLR_WHITE);
				g.drawString(vString[cursor+smin],x+5,y+(cursor+1)*(fntSmall.getHeight()+2)+6,Graphics.LEFT|Graphics.TOP);
			} else {
				g.setColor(CLR_WHITE);
			}
			// The color is white on both paths here, so the title shows white on the black bar.
			g.drawString(tString,SCREEN_WIDTH/2,y+3,Graphics.HCENTER|Graphics.TOP);
		}
		else {
			h=fntSmall.getHeight()*(smax-smin);
			int y=(SCREEN_HEIGHT-8-h)/2;
			int x=(SCREEN_WIDTH-w)/2;
			g.setClip(x-1,y-2,w+2,h+3);
			g.setColor(CLR_WHITE); // Background
			g.fillRect(x-1,y-2,w+2,h+2);
			g.setColor(CLR_BLACK);
			g.drawRect(x,y-2,w,h+2);			
			for (int i=0;i<smax-smin;i++) {
				g.drawString(vString[i+smin],x+5,y+i*fntSmall.getHeight(),Graphics.LEFT|Graphics.TOP);
			}
			if (cursor>=0) {
				g.fillRect(x,y-1+cursor*fntSmall.getHeight(),w,fntSmall.getHeight()+1);
				g.setColor(CLR_WHITE);
				g.drawString(vString[cursor+smin],x+5,y+cursor*fntSmall.getHeight(),Graphics.LEFT|Graphics.TOP);
			} 
		}
	}	
		
	private void drawCurrentCommands(Graphics g) {
			// Soft-key labels are clipped to the bottom 7 pixels.
			g.setClip(0, SCREEN_HEIGHT-7, SCREEN_WIDTH, 7);
			drawCommand(g,cmd_current1,false);
			drawCommand(g,cmd_current2,true);
	}

	private void drawCommand(Graphics g, int type, boolean right) {
		if (type!=cmdNull) {
			// type selects a 7-pixel-high row of the imgCommand strip. cmdNull means no command in
			// that corner.
			g.drawImage(imgCommand, right?SCREEN_WIDTH-2:2, SCREEN_HEIGHT-7-type*7, Graphics.TOP|(right?Graphics.RIGHT:Graphics.LEFT));
		}
	}

    //---------------------------------------------------------------- Globals
	//--------------------------------------------------------------------------
	private void cls(Graphics g) {
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		g.setColor(CLR_WHITE);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}
    
	private void delay(int time) {
		try {
			// An interruption or any other exception only ends the sleep early.
			Thread.sleep(time); 
		} catch (Exception e) {}
	}	
	
	private void loadResource() {
		imgCommand=getImage("cmd");
		imgAbout=getImage("about");
		imgJewels=getImage("jewels");
		imgCloud=getImage("cloud");
		imgVoidDestination=getImage("voiddest");
		imgUfo=getImage("ufo");
		imgLogo=getImage("logo");
		imgObj=getImage("obj");
		imgChar=getImage("char");
		imgStageClear=getImage("stageclear");
		imgAllStageClear=getImage("allstageclear");
		imgGameOver=getImage("gameover");
		imgTitle=getImage("title");
		
	    loadData();
	}
	
	/**
	 * Zeroes the table, then opens "Rank", creating it with three "000" records when it is absent.
	 * A new store numbers those records 1 to 3, which the reads below use. Any failure returns
	 * false and leaves the zeroed table.
	 */
	private boolean loadData() {
	    for (int i = 0; i < NUM_RANKING; i++) {
	    	nHighScore[i] = 0;
	    }
	    // Try to open the record store
	    try {
	      this.rcData = RecordStore.openRecordStore("Rank", false);
	    } catch (RecordStoreNotFoundException e) {
	      try {
	        this.rcData = RecordStore.openRecordStore("Rank", true);
	        byte[] value1 = "000".getBytes();
	        byte[] value2 = "000".getBytes();
	        byte[] value3 = "000".getBytes();
	        this.rcData.addRecord(value1, 0, value1.length);
	        this.rcData.addRecord(value2, 0, value2.length);
	        this.rcData.addRecord(value3, 0, value3.length);
	      } catch (RecordStoreException ree) {
	        return false;
	      }
	    } catch (RecordStoreException e) {
	        return false;
	    }
	    try {
	      this.nHighScore[0] = Integer.parseInt(new String(this.rcData.getRecord(1)));
	      this.nHighScore[1] = Integer.parseInt(new String(this.rcData.getRecord(2)));
	      this.nHighScore[2] = Integer.parseInt(new String(this.rcData.getRecord(3)));
	    } catch (Exception e) {
	    	return false;
		}
	    
	    return true;
	}

	/**
	 * Writes the three slots back as decimal text. Any exception, including one from a null store,
	 * is dropped, and the scores then last only for this session.
	 */
	public void saveData()
	{
	    byte[] value1 = String.valueOf(this.nHighScore[0]).getBytes();
	    byte[] value2 = String.valueOf(this.nHighScore[1]).getBytes();
	    byte[] value3 = String.valueOf(this.nHighScore[2]).getBytes();

	    try {
	      this.rcData.setRecord(1, value1, 0, value1.length);
	      this.rcData.setRecord(2, value2, 0, value2.length);
	      this.rcData.setRecord(3, value3, 0, value3.length);
	    } catch (Exception ree) {
	    }
	}

	protected String getScore(int id, int index) {
		// The id argument is ignored; index picks the slot.
		return String.valueOf(this.nHighScore[index]);
	}

	protected void putScore(int id, int score) {
		// A game's score first replaces the lowest of the three slots, and its later scores
		// replace that entry wherever rankScore has moved it. rankScore then bubbles it upward,
		// and one pass from the bottom is enough while the other slots are in descending order.
		if (nScoreSlot>=0) {
	      this.nHighScore[nScoreSlot] = score;
		} else if (isNewHigh(this.nHighScore[2], score)) {
	      this.nHighScore[2] = score;
	      nScoreSlot=2;
		}
	}
	
	/**
	 * One bubble pass from the bottom, with nScoreSlot following its entry through each swap.
	 * Example: [50,30,60] with slot 2 becomes [50,60,30] with slot 1, then [60,50,30] with slot 0.
	 */
	protected void rankScore(int id) {
	  for (int i=2;i>0;i--) {
	    if (this.nHighScore[i]>this.nHighScore[i-1]) {
	      int temp = this.nHighScore[i];
	      this.nHighScore[i] = this.nHighScore[i-1];
	      this.nHighScore[i-1] = temp;
	      if (nScoreSlot==i) nScoreSlot=i-1; else if (nScoreSlot==i-1) nScoreSlot=i;
	    }
	  }
	}

}
