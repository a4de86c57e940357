/*
 * Drives the screen flow with one-shot waiter threads. sync(obj) records a displayable and starts
 * a thread that waits on it. When that displayable calls notify() (game over, Menu, Submit or OK),
 * verifyDisplay picks the next screen from whichever one is shown, then calls sync on that screen.
 * Menu entries start a game, show the highscores, or store them and exit. After game over, a
 * highscore goes to the name form and any other score goes to the game-over screen. From the name
 * form the flow leads to the highscore list; from the game-over screen it returns to the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BejeweledMIDlet extends MIDlet implements CommandListener, Runnable
{
	Menu menu;
	/**
	 * The monitor that the next waiter thread waits on; each sync call replaces it.
	 */
	Object obj;
	BejeweledGameCanvas gc;


	public BejeweledMIDlet()
	{
	}

	public void startApp()
	{
		String[] m = {Const.M1, Const.M2, Const.M3};
			menu = new Menu(Const.GAME_TITLE, m);
			// The canvas and the singleton screens are built up front, so every later screen
			// switch reuses the same instances.
			gc = new BejeweledGameCanvas();
			RecordStoreCanvas.getInstance();
			EnterNameForm.getInstance();
		Display.getDisplay(this).setCurrent(menu);
		sync(menu);
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		// Writes the highscores out before the MIDlet ends.
		RecordStoreCanvas.getInstance().store();
	}

	public void commandAction(Command c, Displayable d)
	{
	}


	public void verifyDisplay()
	{
		// Screens are tested in a fixed order, and the first one found shown decides the next
		// step.
		if (menu.isShown())
		{
			if( menu.getLabel().equals(Const.M1) )
			{
				// reset() comes before start(), so a new game begins with a fresh GameUtil state.
				gc.reset();
				Display.getDisplay(this).setCurrent(gc);
				gc.start();
				sync(gc);
			}
			else if( menu.getLabel().equals(Const.M2) )
			{
				Display.getDisplay(this).setCurrent(RecordStoreCanvas.getInstance());
				sync(RecordStoreCanvas.getInstance());
			}
			else if( menu.getLabel().equals(Const.M3) )
			{
				RecordStoreCanvas.getInstance().store();
				notifyDestroyed();
			}
		}
		else if (gc.isShown())
		{
			if( gc.getEvent() == Const.NOTIFY_GAME_OVER )
			{
				System.out.println("NOTIFY_GAME_OVER");
				if( RecordStoreCanvas.getInstance().isHighscore(GameUtil.getInstance().score()) )
				{
					EnterNameForm.getInstance().setScore(GameUtil.getInstance().score());
					Display.getDisplay(this).setCurrent(EnterNameForm.getInstance());
					sync(EnterNameForm.getInstance());
				}
				else
				{
					GameOverTheme.getInstance().setScore(GameUtil.getInstance().score());
					Display.getDisplay(this).setCurrent(GameOverTheme.getInstance());
					sync(GameOverTheme.getInstance());
				}
			}
			else if( gc.getEvent() == Const.NOTIFY_EXIT_GAME )
			{
				System.out.println("NOTIFY_EXIT_GAME");
				Display.getDisplay(this).setCurrent(menu);
				sync(menu);
			}
		}
		else if( RecordStoreCanvas.getInstance().isShown() )
		{
			Display.getDisplay(this).setCurrent(menu);
			sync(menu);
		}
		else if( EnterNameForm.getInstance().isShown() )
		{
			// The score is checked again before the entered name, score and level are stored, each
			// as a string.
			if( RecordStoreCanvas.getInstance().isHighscore(GameUtil.getInstance().score()) )
			{
				RecordStoreCanvas.getInstance().set(
					  EnterNameForm.getInstance().name(),
					  GameUtil.getInstance().score()+"",
					  ""+GameUtil.getInstance().level());
				Display.getDisplay(this).setCurrent(RecordStoreCanvas.getInstance());
				sync(RecordStoreCanvas.getInstance());
			}
			else
			{
				Display.getDisplay(this).setCurrent(gc);
				gc.start();
				sync(gc);
			}
		}
		else if( GameOverTheme.getInstance().isShown() )
		{
			Display.getDisplay(this).setCurrent(gc);
			gc.start();
			sync(gc);
		}
		else
		{
			System.out.println("PacMan::verifyDisplay:error");
		}
	}

	public void sync(Object obj)
	{
		// obj is set before the thread starts, because run() reads it to choose its lock.
		this.obj = obj;
		new Thread(this).start();
	}

	public void run()
	{
		// wait() needs the monitor of obj. After waking, verifyDisplay runs while that lock is
		// still held.
		synchronized (obj)
		{
			try
			{
				obj.wait();
				verifyDisplay();
			}
			catch (InterruptedException ex)
			{
				System.out.println(ex.toString());
			}
		}
	}
}
