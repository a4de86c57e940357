/*
 * Runs the game loop on its own thread. Each pass advances the shared GameUtil singleton and its
 * move and gem handlers, polls the keys, and repaints the board, score and bonus into the
 * off-screen buffer. It then checks the game state. When idle, a level score above the bonus limit
 * with settled gems starts the next-level intro, and settled gems with no moves left end the game.
 * The intro removes a random gem every tenth tick until the level score reaches zero, then loads
 * the next level. Game over and the Menu command reach the MIDlet through an event code and
 * notify() on this canvas, which the MIDlet's waiting thread reads back with getEvent().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class BejeweledGameCanvas extends GameCanvas implements Runnable, CommandListener
{
  /**
   * Loop flag that run() reads at the top of each pass. stop() sets it and the Menu command
   * toggles it, so the thread ends only after finishing its current pass.
   */
  boolean stop;
  Thread thread = null;

  Command menu = new Command("Menu", Command.BACK, 1);
  Command restart = new Command("Restart", Command.ITEM, 1);

  /**
   * Last event code handed to the MIDlet, either Const.NOTIFY_GAME_OVER or NOTIFY_EXIT_GAME. It is
   * written before notify() so the woken thread reads the new value.
   */
  int notifyEvent;

  int x, y;

  boolean paintBg = true;
  boolean paintGameOver = true;

  public BejeweledGameCanvas()
  {
    // Passing true suppresses key events, so input is only polled through getKeyStates() in
    // checkUserInput.
    super(true);
    LayoutUtil.getInstance().setDisplay(getWidth(), getHeight());
    GameUtil.getInstance().createImages();
	GameUtil.getInstance().reset();
	reset();
    addCommand(menu);
    addCommand(restart);
    setCommandListener(this);
  }

  /**
   * Each call starts a new thread on the same shared game state, so call it only once the previous
   * loop has ended.
   */
  public void start()
  {
    stop = false;
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Only raises the flag; the running thread is not joined and finishes its current tick, sleep,
   * paint and state check first.
   */
  public void stop()
  {
    stop = true;
  }

  public void reset()
  {
    x = 0;
    y = 0;
    GameUtil.getInstance().reset();
  }

  public void run()
  {
    while( !stop )
    {
      // The game state ticks before the pause, and the handlers tick after it.
      GameUtil.getInstance().tick();

      try
      {
        // Const.SLEEP is 1 ms, so the frame rate depends mostly on the work done in each pass.
        Thread.sleep(Const.SLEEP);
      }
      catch (InterruptedException ex)
      {
      }

      GameUtil.getInstance().moveHandler.tick();
      GameUtil.getInstance().gemHandler.tick();

      // Any tick modulo 1 is zero, so input is checked on every pass.
      if( (GameUtil.getInstance().getTick() % 1) == 0 )
      {
        checkUserInput();
      }

      // getGraphics() draws into the off-screen buffer, which reaches the screen only at
      // flushGraphics in updateGameScreen.
      updateGameScreen(getGraphics());

      switch (GameUtil.getInstance().state())
      {
        case Const.GAME_STATE_IDLE:
          // The bonus test comes first, so a level score above the limit leads to the intro even
          // when no moves remain.
          if( GameUtil.getInstance().getLevelScore() > GameUtil.getInstance().getBonusLimit() &&
              GameUtil.getInstance().gemHandler.state() == Const.GEM_HNDL_STATE_IDLE )
          {
            GameUtil.getInstance().setGameState(Const.GAME_STATE_NEXT_LEVEL_INTRO);
          }
          else if( GameUtil.getInstance().gemHandler.state() == Const.GEM_HNDL_STATE_IDLE &&
                   GameUtil.getInstance().gemHandler.isMoreMoves == false )
          {
            GameUtil.getInstance().setGameState(Const.GAME_STATE_GAME_OVER);
            // The loop ends here, so the next start() runs the only loop. The MIDlet thread waits
            // on this canvas; notify() wakes it to read getEvent().
            stop();
            notifymidlet(Const.NOTIFY_GAME_OVER);
          }
          break;

        case Const.GAME_STATE_NEXT_LEVEL_INTRO:
          // While level score remains, one gem is removed and the bonus lowered on every tenth
          // tick. For example, ticks 10, 20 and 30 each take one step.
          if( GameUtil.getInstance().getLevelScore() > 0 &&
              (GameUtil.getInstance().getTick() % 10) == 0 )
          {
            GameUtil.getInstance().gemHandler.removeRandomGem();
            GameUtil.getInstance().decreaseBonus();
            GameUtil.getInstance().createBonusImage();
          }
          // Once the level score is zero, the state returns to idle, the level advances, and the
          // gem handler is put into ADD_GEM to refill the board.
          if( GameUtil.getInstance().getLevelScore() == 0 )
          {
            GameUtil.getInstance().setGameState(Const.GAME_STATE_IDLE);
            GameUtil.getInstance().nextLevel();
            GameUtil.getInstance().gemHandler.insertGem();
            GameUtil.getInstance().gemHandler.setState(Const.GEM_HNDL_STATE_ADD_GEM);
          }
          break;
      }
    }
  }

  /**
   * Updates game screen with current object positions.
   */
  public void updateGameScreen(Graphics g)
  {
		//clear screen
		g.drawImage(GameUtil.getInstance().bg, 0, 0, (g.TOP | g.LEFT));
		// Gems are painted over the background, and the move cursor is drawn only while moves
		// remain.
		GameUtil.getInstance().gemHandler.paint(g);
		if( GameUtil.getInstance().gemHandler.isMoreMoves )
		{
			GameUtil.getInstance().moveHandler.paint(g);
		}
		int x = LayoutUtil.getInstance().getScoreLabelLocationX();
		int y = LayoutUtil.getInstance().getScoreLabelLocationY();
		g.drawImage(GameUtil.getInstance().scoreLabelImg, x,y, (g.TOP | g.LEFT));
		// The total score is placed just right of the label. For example, a label at x=16 that is
		// 40 pixels wide puts the score at x=56.
		x+=GameUtil.getInstance().scoreLabelImg.getWidth();
		g.drawImage(GameUtil.getInstance().totScoreImg, x,y, (g.TOP | g.LEFT));
		//bonus.
		y+=GameUtil.getInstance().scoreLabelImg.getHeight()+2;
		g.drawImage(GameUtil.getInstance().bonusImg, LayoutUtil.getInstance().getBonusImgLocationX(),y, (g.TOP | g.LEFT));
		// When bonusLevelImg exists, it is drawn over bonusImg at the same position.
		if( GameUtil.getInstance().bonusLevelImg != null )
		{
			g.drawImage(GameUtil.getInstance().bonusLevelImg,LayoutUtil.getInstance().getBonusImgLocationX(),y, (g.TOP | g.LEFT));
		}
	// Copies the full display area from the buffer to the screen in one step.
	flushGraphics(0,0,LayoutUtil.getInstance().displayWidth(), LayoutUtil.getInstance().displayHeight());
  }

  public void drawRegion(Graphics g, int x, int y, int w, int h, int xPos, int yPos)
  {
    // Copies a w by h block of the background, starting at (x, y), to (xPos, yPos) without any
    // transform.
    g.drawRegion(GameUtil.getInstance().bg, x, y, w, h, Sprite.TRANS_NONE, xPos, yPos, (g.TOP | g.LEFT));
  }

  /**
   * Check user input.
   */
  public void checkUserInput()
  {
    // getKeyStates() returns a bitmask, so a case matches only when exactly that one key is down.
    // Two keys held together fall to default and clear every key flag.
    switch (getKeyStates())
    {
      case UP_PRESSED:
        // A nonzero flag means the key was already down on the previous pass, so holding a key
        // moves only once. setKeyStates then marks only this key as held.
        if (GameUtil.getInstance().keyStates[0] == 0)
        {
          GameUtil.getInstance().moveHandler.up();
        }
        GameUtil.getInstance().setKeyStates(1, 0, 0, 0, 0);
        break;

      case DOWN_PRESSED:
        if (GameUtil.getInstance().keyStates[1] == 0)
        {
          GameUtil.getInstance().moveHandler.down();
        }
        GameUtil.getInstance().setKeyStates(0, 1, 0, 0, 0);
        break;

      case LEFT_PRESSED:
        if (GameUtil.getInstance().keyStates[2] == 0)
        {
          GameUtil.getInstance().moveHandler.left();
        }
        GameUtil.getInstance().setKeyStates(0, 0, 1, 0, 0);
        break;

      case RIGHT_PRESSED:
        if (GameUtil.getInstance().keyStates[3] == 0)
        {
          GameUtil.getInstance().moveHandler.right();
        }
        GameUtil.getInstance().setKeyStates(0, 0, 0, 1, 0);
        break;

      case FIRE_PRESSED:
        // On game over, FIRE only clears paintGameOver. The break below also skips fire in every
        // non-idle state and leaves the key flags unchanged.
        if( GameUtil.getInstance().state() == Const.GAME_STATE_GAME_OVER &&
          paintGameOver == true )
        {
          paintGameOver = false;
        }
        if( GameUtil.getInstance().state() != Const.GAME_STATE_IDLE )
        {
          break;
        }
        if (GameUtil.getInstance().keyStates[4] == 0)
        {
          GameUtil.getInstance().moveHandler.fire();
        }
        GameUtil.getInstance().setKeyStates(0, 0, 0, 0, 1);
        break;


      default:
        GameUtil.getInstance().setKeyStates(0, 0, 0, 0, 0);
        break;
    }
  }


  public void commandAction(Command command, Displayable displayable)
  {
    System.out.println("commandAction");

    // Commands are matched by label text, not by object identity.
    if (command.getLabel().equals(menu.getLabel()) )
    {
      // Menu toggles the loop: a stopped loop is restarted on a new thread and a running one is
      // stopped. Either way the MIDlet is sent NOTIFY_EXIT_GAME.
      if( stop )
      {
        stop = false;
        thread = new Thread(this);
        thread.start();
      }
      else
      {
        stop = true;
      }

      notifymidlet(Const.NOTIFY_EXIT_GAME);
    }
    else if( command.getLabel().equals(restart.getLabel()) )
    {
      // Restart resets only the GameUtil state, and the loop keeps running.
      GameUtil.getInstance().reset();
    }
  }

  private void notifymidlet(int notifyEvent)
  {
    // The code is stored before notify() so the MIDlet thread, which waits on this canvas, reads
    // the new event once it wakes.
    this.notifyEvent = notifyEvent;
    synchronized (this)
    {
      try
      {
        // notify() wakes one thread waiting on this canvas, namely the MIDlet's run() started by
        // sync(gc). If nothing is waiting, the call wakes no one.
        notify();
      }
      catch (IllegalMonitorStateException ex)
      {
        System.out.println(ex.toString());
      }
    }
  }


  public int getEvent()
  {
    return notifyEvent;
  }


}
