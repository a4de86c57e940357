/*
 * Singleton form used to enter a name after a highscore. It shows one image item, a header image
 * plus the score drawn as digit images, followed by a text field of up to 15 characters. setScore
 * rebuilds the items for each new score. The Submit command calls notify() on the form, which
 * wakes the MIDlet thread waiting on it; that thread then reads name() and stores it with the
 * score.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public class EnterNameForm extends Form implements CommandListener
{
  Image bg, headerImg, scoreImg;
  Command enterHighscoreCmd = new Command("Submit", Command.BACK, 1);
  int score = 0;
  TextField tf;

  private static EnterNameForm instance = null;


  private EnterNameForm()
  {
	super("Enter highscore");

	headerImg = GameUtil.getInstance().createMutableImage("/enter_highscore_"+LayoutUtil.getInstance().getFileExtension());
    // The image is as wide as the display and as tall as the header plus the vertical margin, so
    // the header fits with its margin offset.
    bg = Image.createImage( LayoutUtil.getInstance().displayWidth(), headerImg.getHeight()+LayoutUtil.getInstance().yMargin());
    Graphics g = bg.getGraphics();

    g.setColor(Const.BG_COLOR);
    g.fillRect(0,0, bg.getWidth(), bg.getHeight());
    g.drawImage(headerImg, LayoutUtil.getInstance().x_margin, LayoutUtil.getInstance().y_margin, g.TOP | g.LEFT);

    // No label, empty start text, a limit of 15 characters and no input constraints.
    tf = new TextField(null, "", 15, TextField.ANY);
    tf.setLayout(Item.LAYOUT_CENTER);
    // Height -1 leaves the preferred height unlocked while the width matches the game area.
    tf.setPreferredSize(LayoutUtil.getInstance().getGameWidth(), -1);

    setCommandListener(this);
    addCommand(enterHighscoreCmd);
    // Called once here so the form already holds its image and text field before it is first
    // shown.
    setScore(0);
  }

  public static EnterNameForm getInstance()
  {
    if( instance == null )
    {
      instance = new EnterNameForm();
    }
    return instance;
  }

  public void setScore(int score)
  {
    this.score = score;
    // Items are removed first so repeated calls do not stack extra copies of the image and text
    // field.
    deleteAll();
    scoreImg = GameUtil.getInstance().createScoreImg( score+"" );
    Graphics gb = bg.getGraphics();
    // Centers the score image on the display. For example, a 176-pixel display and a 48-pixel
    // score give x=64.
    int x =  (LayoutUtil.getInstance().displayWidth() - scoreImg.getWidth()) / 2;
    // The header image is drawn again first, so no digit of an earlier, wider score stays.
    gb.drawImage(headerImg, LayoutUtil.getInstance().x_margin, LayoutUtil.getInstance().y_margin, gb.TOP | gb.LEFT);
    gb.drawImage(scoreImg,
                 x,
				 LayoutUtil.getInstance().getHighScoreScoreImgLocationY(),
                 (gb.TOP | gb.LEFT));

    // The same mutable image is appended again, now carrying the new score.
    append(bg);
    append(tf);
  }

  public void commandAction(Command c, Displayable d)
  {
    synchronized (this)
    {
      try
      {
        // Wakes the MIDlet thread waiting on this form. The lock is held because notify() requires
        // the monitor.
        notify();
      }
      catch (IllegalMonitorStateException ex)
      {
				System.out.println(ex.toString());
      }
    }
  }

  public int score()
  {
    return score;
  }

  public String name()
  {
    return tf.getString();
  }

}
