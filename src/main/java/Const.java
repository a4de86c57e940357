/**
 * Holds shared constants: the menu labels that verifyDisplay compares, the event codes passed from
 * the canvas to the MIDlet, the record store name, and the state codes for the game loop, the gem
 * handler and single gems. It also holds layout values for each screen class. The GAME_STATE and
 * GEM_HNDL_STATE codes are matched with == in the game loop, so each group needs distinct values.
 */
public class Const
{
  /**
   * Prefix for resource paths. For example, "/" + "game_over_" + extension gives a path at the
   * root of the jar.
   */
  static final String IMGBASE = "/";

  /**
   * BejeweledMIDlet compares the selected menu label with M1, M2 and M3 to choose its action.
   */
  static final String M1 = "New game";
  static final String M2 = "Highscore";
  static final String M3 = "Exit";
  static final String M4 = "Resume Game";

  /**
   * Both values are stored in the canvas's notifyEvent and read back by the MIDlet through
   * getEvent().
   */
  static final int NOTIFY_GAME_OVER    = 0;
  static final int NOTIFY_EXIT_GAME    = 1;

  /**
   * Name of the record store holding the highscores.
   */
  static final String RS_HIGHSCORE = "BejeweledHighscore";
  static final int NO_HIGHSCORE = 5;

  static final String GAME_TITLE = "Bejeweled";

  /**
   * Milliseconds passed to Thread.sleep on each pass of the game loop.
   */
  static final int SLEEP = 1;

  /**
   * Fill color behind the name form header and the game-over screen.
   */
  static final int BG_COLOR = 0x000000;         // background color (black)
  static final int YELLOW = 0x00ffff00;
  static final int BALL_PIXELS[] = {14, 31, 31, 31, 14};

  /**
   * Game loop states. From IDLE the loop moves to NEXT_LEVEL_INTRO or GAME_OVER, and the intro
   * returns to IDLE.
   */
  static final int GAME_STATE_IDLE              = 0;
  static final int GAME_STATE_GAME_OVER         = 1;
  static final int GAME_STATE_NEXT_LEVEL_INTRO  = 2;

  static final int PADDLE_WIDTH = 30;                   // paddle width
  static final int PADDLE_HEIGHT = 8;                   // paddle height
  static final int PADDLE_HIT_INTERVAL = 5;

  /**
   * The game loop checks for IDLE before changing level or ending the game, and sets ADD_GEM after
   * inserting gems for a new level.
   */
  static final int GEM_HNDL_STATE_IDLE          = 0;
  static final int GEM_HNDL_STATE_MOVE          = 1;
  static final int GEM_HNDL_STATE_REVERT_MOVE   = 2;
  static final int GEM_HNDL_STATE_REMOVE_GEM    = 3;
  static final int GEM_HNDL_STATE_ADD_GEM       = 4;

  static final int GEM_STATE_IDLE     = 0;
  static final int GEM_STATE_MOVE     = 1;
  static final int GEM_STATE_REMOVE   = 2;

  static final int BALL_WIDTH = 5;                      // size of ball
  static final int BALL_HEIGHT = 5;                     // size of ball
  static final int BLOCK_WIDTH = 16;                    // size of block
  static final int BLOCK_HEIGHT = 8;                    // size of block
  static final int NO_OF_BLOCK_COLORS = 5;              // number of block colors

  static final int ITEM_EVENT_X2       = 0;
  static final int ITEM_EVENT_EXPAND   = 1;
  static final int ITEM_EVENT_SHIELD   = 2;
  static final int ITEM_EVENT_COMPRESS = 3;
  static final int NO_OF_EVENTS = 4;

	/**
	 * Codes for the display classes; the screen widths below use the same 176 and 240 sizes.
	 */
	static final int DISPLAY_176 = 0;
	static final int DISPLAY_240 = 1;
	static final int DISPLAY_OTHER = 2;

	static final int DISPLAY_SCREEN_176 = 176;
	static final int DISPLAY_SCREEN_240 = 240;
	static final int DISPLAY_SCREEN_OTHER = 240;

	static final int GEM_LOCATION_X_176 = 16;
	static final int GEM_LOCATION_Y_176 = 2;
	static final int GEM_LOCATION_X_240 = 16;
	static final int GEM_LOCATION_Y_240 = 2;
	static final int GEM_LOCATION_X_OTHER = 16;
	static final int GEM_LOCATION_Y_OTHER = 2;
	static final int SCORE_LOCATION_X_176 = 16;
	//Offset from top
	static final int SCORE_LOCATION_Y_176 = 150;
	static final int SCORE_LOCATION_X_240 = 16;
	static final int SCORE_LOCATION_Y_240 = 150;
	static final int SCORE_LOCATION_X_OTHER = 16;
	static final int SCORE_LOCATION_Y_OTHER = 150;

	//EnterHighscore
	static final int ENTER_HS_SCORE_LOCATION_Y_176 = 54;
	static final int ENTER_HS_SCORE_LOCATION_Y_240 = 54;
	static final int ENTER_HS_SCORE_LOCATION_Y_OTHER = 54;

	static final int BONUS_LOCATION_X_176 = 16;
	static final int BONUS_LOCATION_Y_176 = 148;
	static final int BONUS_LOCATION_X_240 = 16;
	static final int BONUS_LOCATION_Y_240 = 148;
	static final int BONUS_LOCATION_X_OTHER = 16;
	static final int BONUS_LOCATION_Y_OTHER = 148;

	/**
	 * Width in pixels of the bonus bar for each display class.
	 */
	static final int BONUS_IMG_WIDTH_176 = 144;
	static final int BONUS_IMG_WIDTH_240 = 144;
	static final int BONUS_IMG_WIDTH_OTHER = 144;

	static final int FONT_WIDTH_DIGITS_176 = 12;
}
