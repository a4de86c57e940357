/*
 * Stores the screen size and a centred square game area, shared through one lazily created
 * instance. It turns the chosen display class into image file suffixes and screen positions.
 * setDisplay must run first, because until then every size and margin is 0.
 */
import javax.microedition.lcdui.Font;

public class LayoutUtil {

    private static LayoutUtil instance = null;

    int displayWidth;
    int displayHeight;
    /**
     * Side of the square game area: the smaller display side, capped at DISPLAY_SCREEN_176. Both
     * getGameWidth and getGameHeight return it.
     */
    int screen;
    int x_margin;
    int y_margin;
    /**
     * Display class. Only setDisplay writes it, and only with DISPLAY_176, so smaller screens keep
     * the initial 0.
     */
    int display;    

	    /**
	     * Monospace fonts, built once along with the instance.
	     */
	    Font fsmall_plain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	    Font fsmall_ul = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

		Font fmedium_plain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	    Font fmedium_ul = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
	    Font fmedium_bold = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);


    private LayoutUtil() {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static LayoutUtil getInstance() {
         if(instance == null) {
               instance = new LayoutUtil();
         }
         return instance;
    }

	/**
	 * Takes the smaller side as the square and caps it once it reaches DISPLAY_SCREEN_176. The
	 * leftover space is split evenly on both sides. A 128 by 160 display whose side stays 128 gets
	 * margins 0 and 16, and an odd leftover loses its half pixel to integer division.
	 */
	public void setDisplay(int width, int height) {
        System.out.println("setDisplay() : width = " + width + " height = " + height);
        
		displayWidth = width;
        displayHeight = height;

       	screen = (displayWidth < displayHeight) ? displayWidth : displayHeight;

        if(screen >= Const.DISPLAY_SCREEN_176) {
        	display = Const.DISPLAY_176;

			screen = Const.DISPLAY_SCREEN_176;
        }

        x_margin = (displayWidth - screen) / 2;
        y_margin = (displayHeight -screen) / 2;
	}

    public int displayWidth() {
          return displayWidth;
    }

    public int displayHeight () {
          return displayHeight;
    }

    public int xMargin() {
          return x_margin;
    }

    public int yMargin() {
          return y_margin;
    }

    public int getGameWidth() {
          return screen;
    }

    public int getGameHeight() {
          return screen;
    }

    /**
     * DISPLAY_240 and every other class get the 240 images, so only DISPLAY_176 selects the 176
     * set. Callers append the result to a name prefix such as gem1_.
     */
    public String getFileExtension() {
      String extension = "";

	  if(display == Const.DISPLAY_176) {
	      extension = "176.png";
	  }
	  else if(display == Const.DISPLAY_240) {
          extension = "240.png";
	  }
	  else {
	      extension = "240.png";
	  }

	  return extension;
	}

	public int getBonusImgWidth() {
       int width = -1;

	   switch(display) {
	         case Const.DISPLAY_176 : width = Const.BONUS_IMG_WIDTH_176;
                      break;
	         case Const.DISPLAY_240 : width = Const.BONUS_IMG_WIDTH_240;
                      break;
	         default : width = Const.BONUS_IMG_WIDTH_OTHER;
                       break;
            }

	   return width;
	}

	/**
	 * Unlike the score and bonus positions, the gem origin has no margin added; GemHandler adds
	 * xMargin and yMargin itself.
	 */
	public int getGemLocationX() {
       int x = -1;

	   switch(display) {
	         case Const.DISPLAY_176 : x = Const.GEM_LOCATION_X_176;
                      break;
	         case Const.DISPLAY_240 : x = Const.GEM_LOCATION_X_240;
                      break;
	         default : x = Const.GEM_LOCATION_X_OTHER;
                       break;
            }

	   return x;
	}

	public int getGemLocationY() {
       int y = -1;

	   switch(display) {
	         case Const.DISPLAY_176 : y = Const.GEM_LOCATION_Y_176;
                      break;
	         case Const.DISPLAY_240 : y = Const.GEM_LOCATION_Y_240;
                      break;
	         default : y = Const.GEM_LOCATION_Y_OTHER;
                       break;
            }

	   return y;
	}

	/**
	 * Score and bonus positions come back in screen coordinates, as the per-class offset plus the
	 * margin.
	 */
	public int getScoreLabelLocationX() {
       int x = -1;

	   switch(display) {
	         case Const.DISPLAY_176 : x = Const.SCORE_LOCATION_X_176 + xMargin();
                      break;
	         case Const.DISPLAY_240 : x = Const.SCORE_LOCATION_X_240 + xMargin();
                      break;
	         default : x = Const.SCORE_LOCATION_X_OTHER + xMargin();
                       break;
            }

	   return x;
	}

	public int getScoreLabelLocationY() {
       int y = -1;

	   switch(display) {
	         case Const.DISPLAY_176 : y = Const.SCORE_LOCATION_Y_176 + yMargin();
                      break;
	         case Const.DISPLAY_240 : y = Const.SCORE_LOCATION_Y_240 + yMargin();
                      break;
	         default : y = Const.SCORE_LOCATION_Y_OTHER + yMargin();
                       break;
            }

	   return y;
	}

	public int getBonusImgLocationX() {
       int x = -1;

	   switch(display) {
	         case Const.DISPLAY_176 : x = Const.BONUS_LOCATION_X_176 + xMargin();
                      break;
	         case Const.DISPLAY_240 : x = Const.BONUS_LOCATION_X_240 + xMargin();
                      break;
	         default : x = Const.BONUS_LOCATION_X_OTHER + xMargin();
                       break;
            }

	   return x;
	}

	public int getBonusImgLocationY() {
       int y = -1;

	   switch(display) {
	         case Const.DISPLAY_176 : y = Const.BONUS_LOCATION_Y_176 + yMargin();
                      break;
	         case Const.DISPLAY_240 : y = Const.BONUS_LOCATION_Y_240 + yMargin();
                      break;
	         default : y = Const.BONUS_LOCATION_Y_OTHER + yMargin();
                       break;
            }

	   return y;
	}

	/**
	 * Only a y position is provided for the high-score score image.
	 */
	public int getHighScoreScoreImgLocationY() {
       int y = -1;

	   switch(display) {
	         case Const.DISPLAY_176 : y = Const.ENTER_HS_SCORE_LOCATION_Y_176 + yMargin();
                      break;
	         case Const.DISPLAY_240 : y = Const.ENTER_HS_SCORE_LOCATION_Y_240 + yMargin();
                      break;
	         default : y = Const.ENTER_HS_SCORE_LOCATION_Y_OTHER + yMargin();
                       break;
            }

	   return y;
	}


}
