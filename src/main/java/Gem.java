/*
 * A board gem as a sprite whose frames are squares as wide as the image is high. Its pixel
 * position is offset by a board origin (xref, yref), which getCol and getRow subtract before
 * dividing by the cell size. setMove or idleToMove sets a destination and the move state; then
 * each tick steps the gem one pixel per axis until it arrives and goes idle.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Gem extends Sprite {

	int state = Const.GEM_STATE_IDLE;
	int xdest, ydest;
	int xref, yref;
	int type;
	int activationTime;

	public Gem(Image image, int type, int xPix, int yPix, int xref, int yref) {
		super(image, image.getHeight(), image.getHeight());
		this.xref = xref;
		this.yref = yref;
		this.type = type;
		this.setPosition(xPix + xref, yPix + yref);

	}

	public void tick() {

		if ((GameUtil.getInstance().getTick() % 1 == 0) && state == Const.GEM_STATE_MOVE)
			this.move();
	}

	public int state() {
		return state;
	}

	public int activationTime() {
		return activationTime;
	}

	public boolean setUnvisible() {

		if (!this.isVisible())
			return false;
		this.setVisible(false);
		return true;

	}

	public void setMove(int x, int y) {
		state = Const.GEM_STATE_MOVE;
		xdest = x;
		ydest = y;

	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Diagonal steps happen while both axes differ. The arrival check comes before the zero-length
	 * move, so the state turns idle on the tick after the gem reaches its target.
	 */
	public void move() {
		int incX = 0;
		int incY = 0;

		if (this.getX() < this.xdest) {
			incX = 1;

		} else if (this.getX() > this.xdest) {
			incX = -1;

		}

		if (this.getY() < this.ydest) {
			incY = 1;

		} else if (this.getY() > this.ydest) {
			incY = -1;

		}

		if (incX == 0 && incY == 0) {
			state = Const.GEM_STATE_IDLE;
		}

		super.move(incX, incY);

	}

	public void idleToMove(int x, int y) {
		state = Const.GEM_STATE_MOVE;
		xdest = x;
		ydest = y;
	}

	/**
	 * Example: xref 10, x 58, cell 24 gives (58-10)/24 = column 2.
	 */
	public int getCol() {

		return (this.getX() - xref) / this.getHeight();

	}

	public int getRow() {

		return (this.getY() - yref) / this.getHeight();

	}

	public int getType() {

		return type;
	}
}
