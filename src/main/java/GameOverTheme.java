/*
 * Singleton canvas shown after a game that did not reach the highscores. It paints the game-over
 * image at the layout margins on a black background and centers the score, drawn as digit images,
 * on the display. The Ok command calls notify() on the canvas, which wakes the MIDlet thread
 * waiting on it so the flow can return to the game canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameOverTheme extends Canvas implements CommandListener
{
	Image bg, scoreImg;

	private static GameOverTheme instance = null;
	Command okCmd = new Command("Ok", Command.BACK, 1);

	private GameOverTheme()
	{
		bg = GameUtil.getInstance().createMutableImage(Const.IMGBASE + "game_over_" + LayoutUtil.getInstance().getFileExtension());

		// Builds an initial score image, so paint can draw scoreImg even before a real score is
		// set.
		setScore(0);

		setCommandListener(this);
		addCommand(okCmd);
	}

	public static GameOverTheme getInstance()
	{
		if (instance == null)
		{
			instance = new GameOverTheme();
		}
		return instance;
	}

	public void setScore(int score)
	{
		// Only the image is replaced; it appears on screen at the next paint.
		scoreImg = GameUtil.getInstance().createScoreImg(score + "");
	}

	public void paint(Graphics g)
	{
		g.setColor(Const.BG_COLOR);
		// Black fill clears the whole canvas before the images are drawn.
		g.fillRect(0, 0, getWidth(), getHeight());

		int yMargin = LayoutUtil.getInstance().yMargin();
		int xMargin = LayoutUtil.getInstance().xMargin();
		g.drawImage(bg, xMargin, yMargin, (g.TOP | g.LEFT));

		// Centers the score horizontally. For example, a 240-pixel display and a 60-pixel score
		// give x=90.
		int x = (LayoutUtil.getInstance().displayWidth() - scoreImg.getWidth()) / 2;
		int y = LayoutUtil.getInstance().getHighScoreScoreImgLocationY();
		g.drawImage(scoreImg,
					x,
					y,
					(g.TOP | g.LEFT));
	}

	public void commandAction(Command c, Displayable d)
	{
		synchronized (this)
		{
			try
			{
				// notify() requires this monitor. It wakes the waiter thread started by
				// sync(GameOverTheme.getInstance()).
				notify();
			}
			catch (IllegalMonitorStateException ex)
			{
				System.out.println(ex.toString());
			}
		}
	}
}
