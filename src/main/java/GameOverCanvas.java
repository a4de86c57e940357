/*
 * Singleton canvas for typing a name with phone keys. Keys 2 to 9 step through their letters at
 * the cursor, '#' inserts an underscore, and left and right move the cursor. After each change,
 * createTextImg rebuilds textImg by placing the loaded image for each character side by side, with
 * a one-pixel white bar at the cursor. paint draws the background and then centers that text image
 * at y=130.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameOverCanvas extends Canvas
{
  Image bg;

  private static GameOverCanvas instance = null;

  /**
   * Letters for keys 2 to 9, indexed 0 to 7.
   */
  public final static String[] keys = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

  /**
   * Each entry has a matching image at the same index in alphabetImg, loaded from "letters/" +
   * character + "_" + extension.
   */
  public final static char[] alphabet =  {'_','A','B','C','D','E','F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
  'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
  Image[] alphabetImg = new Image[alphabet.length];
  String text = "";

  Image textImg;
  int index = 0;
  int key = 0;

  private GameOverCanvas()
  {
    try
    {
		bg = Image.createImage(Const.IMGBASE+"game_over_"+LayoutUtil.getInstance().getFileExtension());
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Unable to load Image: " + ex);
    }

    for( int i = 0; i < alphabet.length; i++ )
    {
      try
      {
        alphabetImg[i] = Image.createImage(Const.IMGBASE+"letters/"+alphabet[i]+"_"+LayoutUtil.getInstance().getFileExtension());
      }
      catch (IOException ex)
      {
        throw new RuntimeException("Unable to load Image: " + ex);
      }
    }

    createTextImg();
  }

  public static GameOverCanvas getInstance()
  {
    if( instance == null )
    {
      instance = new GameOverCanvas();
    }
    return instance;
  }

  /**
   * Case-insensitive linear search, so a lowercase letter from keys matches its uppercase entry.
   * Any other character returns null.
   */
  public Image getCharImg( char c )
  {
    for( int i = 0; i < alphabet.length; i++ )
    {
      if( (c+"").toUpperCase().equals( (alphabet[i]+"").toUpperCase()) )
      {
        return alphabetImg[i];
      }
    }
    System.out.println("c = " + c);
    return null;
  }

  /**
   * The width is the sum of the character widths plus one pixel for the cursor bar. For example,
   * "AB" with widths 8 and 9 and index 1 gives an image 18 wide: A at x=0, the bar at x=8 and B at
   * x=9.
   */
  public void createTextImg()
  {
    int width = 0;
    int height = alphabetImg[0].getHeight();
    for( int i = 0; i < text.length(); i++ )
    {
      width += getCharImg( text.charAt(i) ).getWidth();
    }
    // Image.createImage(w, h) gives a white mutable image, so the white cursor bar shows only as a
    // one-pixel gap before the next letter.
    textImg = Image.createImage(width+1, height);

    Graphics g = textImg.getGraphics();
    g.setColor(0xffffff);
    int x = 0;
    for( int i = 0; i < text.length(); i++ )
    {
      if( i == index )
      {
        g.fillRect(x++, 0, 1, height);
      }

      Image img = getCharImg( text.charAt(i) );
      g.drawImage(img, x, 0, (g.TOP | g.LEFT));
      x += img.getWidth();
    }
    // A cursor after the last character gets its bar at the right edge.
    if( index == text.length() )
    {
      g.fillRect(x++, 0, 1, height);
    }
  }

  public void paint(Graphics g)
  {
    int xMargin = LayoutUtil.getInstance().xMargin();
	int yMargin = LayoutUtil.getInstance().yMargin();
    g.drawImage(bg, xMargin, yMargin, (g.TOP | g.LEFT));
    g.setColor(0xffffff);

	if( textImg == null )
	{
		return;
	}
	int x = (LayoutUtil.getInstance().displayWidth() - textImg.getWidth()) / 2;
    // The text sits at a fixed y of 130, whatever the display size.
    g.drawImage(textImg, x, 130, (g.TOP | g.LEFT));
  }

  public void changeCharAt(int i)
  {
    System.out.println("i = " + i + " : " + keys[i]);

    // Adds a slot when the text is empty or the cursor is past its end, so arr[index] below stays
    // in range.
    if( text.length() == 0 || text.length() == index )
    {
      text += ' ';
    }
    char[] arr = text.toCharArray();
    // The letter that key points at goes under the cursor; key may be left from a longer key.
    arr[index] = keys[i].charAt(key % keys[i].length());
    text = new String(arr);

    // Advances the letter position with wrap-around. Pressing 2 three times at one spot gives a,
    // then b, then c, and a fourth press wraps to a. The cursor does not move.
    key = (key+1) % keys[i].length();
  }

  public void keyPressed(int keyCode)
  {
    System.out.println("getGameAction = " + getGameAction(keyCode));
    System.out.println("keycode = " + keyCode);

    boolean repaint = false;
    switch( keyCode )
    {
      case KEY_NUM1:
        System.out.println("KEY_NUM1 = " + index);
        break;

      case KEY_NUM2:
        // Subtracting KEY_NUM2 maps the keys '2'..'9' to keys indices 0..7.
        changeCharAt(keyCode-KEY_NUM2);
        repaint = true;
        break;

      case KEY_NUM3:
        changeCharAt(keyCode-KEY_NUM2);
        repaint = true;
        break;

      case KEY_NUM4:
        changeCharAt(keyCode-KEY_NUM2);
        repaint = true;
        break;

      case KEY_NUM5:
        changeCharAt(keyCode-KEY_NUM2);
        repaint = true;
        break;

      case KEY_NUM6:
        changeCharAt(keyCode-KEY_NUM2);
        repaint = true;
        break;

      case KEY_NUM7:
        changeCharAt(keyCode-KEY_NUM2);
        repaint = true;
        break;

      case KEY_NUM8:
        changeCharAt(keyCode-KEY_NUM2);
        repaint = true;
        break;

      case KEY_NUM9:
        changeCharAt(keyCode-KEY_NUM2);
        repaint = true;
        break;

      case KEY_POUND:
        // Inserts '_' at the cursor, leaving the cursor in front of the new character.
        text = text.substring(0,index)+"_"+text.substring(index);
        repaint = true;
        break;
    }

    if( repaint )
    {
      createTextImg();
      repaint();
      return;
    }

    // Reached only when the key did not edit the text.
    switch( getGameAction(keyCode) )
    {
      case LEFT:
        // The cursor stays between 0 and text.length() inclusive.
        index = (index > 0 ? index - 1 : index );
        break;

      case RIGHT:
        index = (index < text.length() ? index + 1 : index );
        System.out.println("index = " + index);
        break;
    }

    createTextImg();
    repaint();
  }



}
