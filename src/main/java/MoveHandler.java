/*
 * Keeps a cursor and a selected cell on an 8 by 8 grid, draws both from one image strip of square
 * frames, and turns two fire presses into one move. The direction methods move the cursor with
 * wrap-around, tick advances the selection animation, paint draws the plain frame at the cursor
 * and the animated frame at the selection, and the second fire call hands the selection and the
 * cursor to the gem handler.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MoveHandler extends Canvas{
	int x1, y1;
	int x2, y2;
	boolean selected=false;
	int frameCount=1, currentFrame=0;
	int width;
	Image frame;
	
	public MoveHandler(Image frame){
		// Frames sit side by side and are as wide as the strip is tall, so a 96 by 32 strip gives
		// frameCount 3 and width 32.
		frameCount=frame.getWidth()/frame.getHeight();
		this.frame=frame;
		width=frame.getHeight();
	}
	
	public void tick(){
		// The animation steps once every 20 game ticks and wraps back to frame 0 after the last
		// frame.
		if (GameUtil.getInstance().getTick()%20==0)
			currentFrame=((currentFrame+1)%frameCount);
	}
	
	public void paint(Graphics g){
		int xPos=LayoutUtil.getInstance().xMargin()+LayoutUtil.getInstance().getGemLocationX()+x1*width;
		int yPos=LayoutUtil.getInstance().yMargin()+LayoutUtil.getInstance().getGemLocationY()+y1*frame.getHeight();
		// The still frame is skipped only when a selection exists and the cursor sits on it, so
		// that cell shows the animated frame alone.
		if (x1!=x2 || (y1!=y2 && selected) || !selected){
			drawRegion(g, 0, 0, width, frame.getHeight(), xPos, yPos);
		}
		if (selected){
			// animated frame marks the selected gem
			xPos=LayoutUtil.getInstance().xMargin()+LayoutUtil.getInstance().getGemLocationX()+x2*width;
			yPos=LayoutUtil.getInstance().yMargin()+LayoutUtil.getInstance().getGemLocationY()+y2*frame.getHeight();
			drawRegion(g, currentFrame*width, 0, width, frame.getHeight(), xPos, yPos);
		}
	}
	
	public void drawRegion(Graphics g, int x_src, int y_src, int width, 
            int height, int xPos, int yPos){
	g.drawRegion(frame, x_src, y_src, width, height, Sprite.TRANS_NONE, 
            xPos, yPos, Graphics.LEFT|Graphics.TOP);
	}
	
	public void left(){
		x1-=1;
		if (x1<0) x1=7;
	}
	
	public void right(){
		x1=(x1+1)%8;
	}
	
	public void up(){
		y1-=1;
		if (y1<0) y1=7;
	}
	
	public void down(){
		y1=(y1+1)%8;
	}
	
	/**
	 * The first press stores the cursor as the source; the second passes source and cursor as
	 * target and clears the selection.
	 */
	public void fire(){
		if (selected){
			selected=false;
			GameUtil.getInstance().gemHandler.makeMove(x2, y2, x1, y1);
		}else{
			x2=x1;
			y2=y1;
			selected=true;
		}
	}
}
