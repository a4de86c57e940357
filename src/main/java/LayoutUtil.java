import javax.microedition.lcdui.Font;

public class LayoutUtil {

    private static LayoutUtil instance = null;

    int displayWidth;
    int displayHeight;
    int screen;
    int x_margin;
    int y_margin;
    int display;    

	    Font fsmall_plain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	    Font fsmall_ul = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

		Font fmedium_plain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	    Font fmedium_ul = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
	    Font fmedium_bold = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);


    private LayoutUtil() {

    }

    public static LayoutUtil getInstance() {
         if(instance == null) {
               instance = new LayoutUtil();
         }
         return instance;
    }

	public void setDisplay(int width, int height) {
        System.out.println("setDisplay() : width = " + width + " height = " + height);
        
		displayWidth = width;
        displayHeight = height;

       	// The play area is a square as big as the shorter side, capped at 176, and centred by the
       	// margins. A 240x320 screen gives screen 176, x_margin 32 and y_margin 72.
       	screen = (displayWidth < displayHeight) ? displayWidth : displayHeight;

        // display is set to 0 only when the shorter side is at least 176. Otherwise it keeps its
        // last value, which is 0 unless it was set elsewhere.
        if(screen >= 176) {
        	display = 0;

			screen = 176;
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
     * Makes the suffix for asset names, such as "gem1_" + "176.png". Every value other than 0 maps
     * to 240.
     */
    public String getFileExtension() {
      String extension = "";

	  if(display == 0) {
	      extension = "176.png";
	  }
	  else if(display == 1) {
          extension = "240.png";
	  }
	  else {
	      extension = "240.png";
	  }

	  return extension;
	}

	/**
	 * All the branches return the same values, so the layout is the same for every display value.
	 */
	public int getBonusImgWidth() {
       int width = -1;

	   switch(display) {
	         case 0 : width = 144;
                      break;
	         case 1 : width = 144;
                      break;
	         default : width = 144;
                       break;
            }

	   return width;
	}

	public int getGemLocationX() {
       int x = -1;

	   switch(display) {
	         case 0 : x = 16;
                      break;
	         case 1 : x = 16;
                      break;
	         default : x = 16;
                       break;
            }

	   return x;
	}

	public int getGemLocationY() {
       int y = -1;

	   switch(display) {
	         case 0 : y = 2;
                      break;
	         case 1 : y = 2;
                      break;
	         default : y = 2;
                       break;
            }

	   return y;
	}

	/**
	 * The label positions add the margins themselves, whereas getGemLocationX and Y leave that to
	 * the caller.
	 */
	public int getScoreLabelLocationX() {
       int x = -1;

	   switch(display) {
	         case 0 : x = 16 + xMargin();
                      break;
	         case 1 : x = 16 + xMargin();
                      break;
	         default : x = 16 + xMargin();
                       break;
            }

	   return x;
	}

	public int getScoreLabelLocationY() {
       int y = -1;

	   switch(display) {
	         case 0 : y = 150 + yMargin();
                      break;
	         case 1 : y = 150 + yMargin();
                      break;
	         default : y = 150 + yMargin();
                       break;
            }

	   return y;
	}

	public int getBonusImgLocationX() {
       int y = -1;

	   switch(display) {
	         case 0 : y = 16 + xMargin();
                      break;
	         case 1 : y = 16 + xMargin();
                      break;
	         default : y = 16 + xMargin();
                       break;
            }

	   return y;
	}

	public int getBonusImgLocationY() {
       int y = -1;

	   switch(display) {
	         case 0 : y = 148 + yMargin();
                      break;
	         case 1 : y = 148 + yMargin();
                      break;
	         default : y = 148 + yMargin();
                       break;
            }

	   return y;
	}

	public int getHighScoreScoreImgLocationY() {
       int y = -1;

	   switch(display) {
	         case 0 : y = 54 + yMargin();
                      break;
	         case 1 : y = 54 + yMargin();
                      break;
	         default : y = 54 + yMargin();
                       break;
            }

	   return y;
	}


}
