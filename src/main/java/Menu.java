/*
 * Shows a vertical menu of item images centred in the game square, with a check image beside the
 * selected entry and a footer image along the bottom. The up and down keys move the selection with
 * wraparound and repaint. The fire key or the Select command calls notify on the menu, waking one
 * thread waiting on it, which can then read the chosen item through getLabel.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends Canvas implements CommandListener {

     String[] items_; // menu items

     int selectedIndex_;
     
     String url = "www.gamesite.example";
     Image urlImg;
     
     Image[] imgListPlain;
     Image[] imgListSelected;
     Image checkImg;
    
	Image bg; 
     
     Command select	= new Command("Select",Command.BACK,1);

     public Menu(String label, String[] items) {
        selectedIndex_ = 0;
        items_ = items;

		setTitle(label);
		
		try {
		     urlImg = Image.createImage("/mobilspel.png");
        }
        catch(IOException e) {
             throw new RuntimeException("Unable to load Image: " + e);
        }

		try {
		    checkImg = Image.createImage("/check.png");
        }
        catch(IOException e) {
             throw new RuntimeException("Unable to load Image: " + e);
        }
		
		try {
		    bg = Image.createImage("/highscore_bg_" + LayoutUtil.getInstance().getFileExtension());
        }
        catch(IOException e) {
             throw new RuntimeException("Unable to load Image: " + e);
        }

        addCommand(select);
	    setCommandListener(this);
	    		     
	    imgListPlain    = new Image[items_.length];
	    imgListSelected    = new Image[items_.length];
	    
	    // Item i uses item(i+1)_plain.png and item(i+1)_selected.png from the jar root, so the
	    // first item loads item1. Any missing image stops construction with a RuntimeException.
	    for(int i = 0; i < items_.length; i++) {
	        String menuImagePathPlain    = "item" + (i + 1) + "_plain.png";
	        String menuImagePathSelected = "item" + (i + 1) + "_selected.png";
	         
     	    try {
         		imgListPlain[i] = Image.createImage("/" + menuImagePathPlain);
		    }
            catch(IOException e) {
            	throw new RuntimeException("Unable to load Image: " + e);
            }
              		    
		    try {
        		imgListSelected[i] = Image.createImage("/" + menuImagePathSelected);
		    }
            catch(IOException e) {
                 throw new RuntimeException("Unable to load Image: " + e);
            }
        }   
     }

     public void paint(Graphics g) {
		g.setColor(( 0 << 16 ) | (0 << 8) | (0 << 0));
		 
        g.fillRect(0,0,getWidth(),getHeight());
        
         g.setColor(( 255 << 16 ) | (255 << 8) | (0 << 0));
         
         int y = LayoutUtil.getInstance().yMargin();
         int x = LayoutUtil.getInstance().xMargin();
         
         // The total height assumes every item image is as tall as the first. With a game square
         // of 176 and four 20-pixel items, ytot is 80 and the list starts 48 pixels below the top
         // margin.
         int ytot = imgListPlain[0].getHeight()* imgListPlain.length;
         
         y = LayoutUtil.getInstance().yMargin() + (LayoutUtil.getInstance().getGameHeight() - ytot)/2;
         
		 for(int i =0; i < imgListPlain.length; i++)
		{
            // Each item is centred across the full canvas width, not only the game square, and the
            // check image is drawn just left of it.
            x = (getWidth()-imgListPlain[i].getWidth())/2;
		
	        if(selectedIndex_==i)	{	         
	   			 g.drawImage(checkImg, x-checkImg.getWidth(), y,Graphics.TOP | Graphics.LEFT);  
				 g.drawImage(imgListPlain[i], x, y,Graphics.TOP | Graphics.LEFT);  
			}		   
			else  {	        	
			     g.drawImage(imgListPlain[i], x, y,Graphics.TOP | Graphics.LEFT);  
			}				        	
		    // Rows step down by the selected image's height.
		    y += imgListSelected[i].getHeight();
        }
        
        // The footer image's bottom sits one pixel above the bottom of the game square.
        y = LayoutUtil.getInstance().yMargin() + LayoutUtil.getInstance().getGameHeight() - urlImg.getHeight() - 1;
        x = (getWidth() - urlImg.getWidth()) / 2;
              
		 g.setColor(( 255 << 16 ) | (0 << 8) | (0 << 0));    
         
        g.drawImage(urlImg, x,y,Graphics.TOP|Graphics.LEFT);          
     }

	 
     /**
      * Going up from the first item wraps to the last. moveDown wraps the last item back to 0, so
      * with 3 items index 2 goes to 0.
      */
     public void moveUp() {
          selectedIndex_--;
          if(selectedIndex_<0)
               selectedIndex_ = items_.length -1;
     }

     public void moveDown() {
          selectedIndex_ = (selectedIndex_ + 1) % items_.length;
     }

     /**
      * Wakes one thread that called wait() on this menu; the synchronized block holds the monitor
      * that notify requires.
      */
     public void fire() {
		synchronized(this) {
			try {
				notify();
				}
			catch(IllegalMonitorStateException ex) {
				System.out.println(ex.toString());
			}
		}
    }
     
     public String getLabel() {
           return items_[selectedIndex_];
     }

     /**
      * Maps the key to a game action, so device-specific keys for up, down and fire all work. Any
      * other key only causes a repaint.
      */
     protected void keyPressed(int keyCode) {
		 System.out.println("keyPressed : " + keyCode);

          switch(getGameAction(keyCode)) {
               case UP :  moveUp(); break;
               case DOWN:  moveDown(); break;
               case FIRE: fire(); break;
          }

          repaint();
     }
	 
    /**
     * The Select command acts the same as the fire key.
     */
    public void commandAction(Command c, Displayable d) {
        fire();
    }
}
