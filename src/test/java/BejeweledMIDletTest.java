/*
 * Tests drive the MIDlet under a windowless MicroEmulator by sending raw key codes and commands
 * through DisplayAccess, then polling live game state until the expected effect appears. The tests
 * run in name order. The a-tests go through the menu and game screens, the r-tests call game
 * objects directly, and z exits the MIDlet. Key helpers hold a key until its effect shows. Screen
 * helpers wait for the MIDlet's helper thread to block again, and board helpers read an 8x8
 * snapshot of gem types to pick swaps that do or do not make a run. Several tests rely on entries
 * that earlier tests leave in the shared highscore list.
 */
import static org.junit.Assert.*;

import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet as MicroEmulator starts it, with no window. The MIDlet starts once for all
 * tests; each test begins and ends on the main menu, and Exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BejeweledMIDletTest {
	/**
	 * Raw codes handed to keyPressed and keyReleased; the tests expect the game to read them as
	 * the directions and fire their names give.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	/**
	 * Set once in startMIDlet and shared by every test, since the MIDlet is started only once.
	 */
	static BejeweledMIDlet midlet;

	/**
	 * A condition that waitFor polls; lambdas read live game state that another thread may be
	 * changing.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	@BeforeClass
	public static void startMIDlet() throws Exception {
		// Loading the MIDlet with the system class loader lets the test see the same classes and
		// static instances, such as GameUtil.getInstance(), that the MIDlet uses.
		Headless.main(new String[] { "--appclassloader", "system", "BejeweledMIDlet" });
		// Headless.main can return before the MIDlet is current, so the reference is polled for.
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof BejeweledMIDlet);
		midlet = (BejeweledMIDlet) MIDletBridge.getCurrentMIDlet();
		shown(midlet.menu);
	}

	/**
	 * Polls every 5 ms for up to 20 s. A RuntimeException from the check counts as not yet, while
	 * the AssertionError from fail ends the wait.
	 */
	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				if (check.ok()) return;
			} catch (RuntimeException boardChangedWhileRead) {
			}
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** The screen is shown and the MIDlet's helper thread waits on it for its next event. */
	static void shown(Object screen) throws Exception {
		waitFor("screen " + screen.getClass().getName(), () -> {
			if (display().getCurrent() != screen) return false;
			// Looks for a WAITING thread whose first frame outside java.lang.Object is
			// BejeweledMIDlet.run. For a stack [Object.wait, BejeweledMIDlet.run] the result is
			// true, while [Object.wait, Other.m, BejeweledMIDlet.run] hits the break and is
			// skipped.
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				if (t.getKey().getState() != Thread.State.WAITING) continue;
				for (StackTraceElement e : t.getValue())
					if (!e.getClassName().equals("java.lang.Object")) {
						if (e.getClassName().equals("BejeweledMIDlet") && e.getMethodName().equals("run")) return true;
						break;
					}
			}
			return false;
		});
	}

	/**
	 * Holds a key until its effect shows, then lets it go until the game loop, which polls the
	 * key states, has seen it released.
	 */
	static void key(int code, Check effect) throws Exception {
		display().keyPressed(code);
		waitFor("the effect of key " + code, effect);
		display().keyReleased(code);
		// The key counts as released only once all five keyStates entries read zero.
		waitFor("key " + code + " released", () -> util().keyStates[0] + util().keyStates[1]
				+ util().keyStates[2] + util().keyStates[3] + util().keyStates[4] == 0);
	}

	/**
	 * Fires the command at the screen's listener and returns at once; callers follow it with shown
	 * or waitFor.
	 */
	static void command(Command c, Displayable d) {
		display().commandAction(c, d);
	}

	static GameUtil util() {
		return GameUtil.getInstance();
	}

	/**
	 * The gem handler is a Vector of column Vectors, so c picks the column and r the row.
	 */
	static Gem gem(int c, int r) {
		return util().gemHandler.gemAt(c, r);
	}

	/** Board at rest: no gem moving, the gem handler idle and no level intro. */
	static void still() throws Exception {
		waitFor("a still board", () -> {
			GemHandler h = util().gemHandler;
			// The level intro is excluded because gems vanish from the board while it runs.
			if (h.state() != Const.GEM_HNDL_STATE_IDLE || util().state() == Const.GAME_STATE_NEXT_LEVEL_INTRO) return false;
			for (int c = 0; c < h.size(); c++)
				for (int r = 0; r < ((Vector) h.elementAt(c)).size(); r++)
					if (h.gemAt(c, r).state() != Const.GEM_STATE_IDLE) return false;
			return true;
		});
	}

	/**
	 * Snapshot indexed [column][row]. Callers take it on a still board, since moving gems can give
	 * a mixed picture.
	 */
	static int[][] types() {
		int[][] t = new int[8][8];
		for (int c = 0; c < 8; c++)
			for (int r = 0; r < 8; r++) t[c][r] = gem(c, r).getType();
		return t;
	}

	/**
	 * The bounds c < 6 and r < 6 keep c + 2 and r + 2 inside the board. For example, equal types
	 * at (2,5), (3,5) and (4,5) return true when c is 2.
	 */
	static boolean hasRun(int[][] t) {
		for (int c = 0; c < 8; c++)
			for (int r = 0; r < 8; r++)
				if (c < 6 && t[c][r] == t[c + 1][r] && t[c][r] == t[c + 2][r]
						|| r < 6 && t[c][r] == t[c][r + 1] && t[c][r] == t[c][r + 2]) return true;
		return false;
	}

	/**
	 * Swaps in place, tests, then swaps back, so t is unchanged on return. The two cells need not
	 * touch; a3 tests a diagonal pair.
	 */
	static boolean runAfterSwap(int[][] t, int c1, int r1, int c2, int r2) {
		int k = t[c1][r1];
		t[c1][r1] = t[c2][r2];
		t[c2][r2] = k;
		boolean run = hasRun(t);
		t[c2][r2] = t[c1][r1];
		t[c1][r1] = k;
		return run;
	}

	/** First pair of side-by-side cells whose swap makes (or, with run false, makes no) run. */
	static int[] findSwap(int[][] t, boolean run) {
		for (int c = 0; c < 8; c++)
			for (int r = 0; r < 8; r++) {
				if (c < 7 && runAfterSwap(t, c, r, c + 1, r) == run) return new int[] { c, r, c + 1, r };
				if (r < 7 && runAfterSwap(t, c, r, c, r + 1) == run) return new int[] { c, r, c, r + 1 };
			}
		return null;
	}

	/** A board with no run and no move: types (c + 2r) mod 7. */
	static void setNoMoveBoard(GemHandler h) {
		for (int c = 0; c < 8; c++)
			for (int r = 0; r < 8; r++) h.gemAt(c, r).setType((c + 2 * r) % 7);
	}

	/**
	 * Moves only right and down, wrapping mod 8. From x1 = 6 to column 2, the cursor steps through
	 * 7, 0, 1 and 2, waiting for each step in turn.
	 */
	static void cursorTo(int c, int r) throws Exception {
		MoveHandler m = util().moveHandler;
		while (m.x1 != c) {
			int next = (m.x1 + 1) % 8;
			key(RIGHT, () -> m.x1 == next);
		}
		while (m.y1 != r) {
			int next = (m.y1 + 1) % 8;
			key(DOWN, () -> m.y1 == next);
		}
	}

	/** Cursor, fire, cursor, fire: the player's swap. */
	static void swap(int[] s) throws Exception {
		MoveHandler m = util().moveHandler;
		cursorTo(s[0], s[1]);
		// The first fire sets selected and the second clears it, whether the swap stands or is
		// undone.
		key(FIRE, () -> m.selected);
		cursorTo(s[2], s[3]);
		key(FIRE, () -> !m.selected);
	}

	/**
	 * The menu has three items; select moves only down and wraps from 2 to 0.
	 */
	static void select(int item) throws Exception {
		Menu menu = midlet.menu;
		while (menu.selectedIndex_ != item) {
			int down = (menu.selectedIndex_ + 1) % 3;
			key(DOWN, () -> menu.selectedIndex_ == down);
		}
	}

	static void choose(int item, Displayable next) throws Exception {
		select(item);
		// The switch of screen is seen first, and shown then also waits for the helper thread to
		// block again.
		key(FIRE, () -> display().getCurrent() == next);
		shown(next);
	}

	/** A player starts a game well after the last game's loop has seen its stop. */
	static void newGame() throws Exception {
		// Waiting for the old loop thread to end keeps it from running alongside the new game's
		// loop.
		loopEnded(midlet.gc.thread);
		choose(0, midlet.gc);
		still();
	}

	/**
	 * A null thread means no game loop has started yet.
	 */
	static void loopEnded(Thread loop) throws Exception {
		if (loop != null) waitFor("the game loop to end", () -> !loop.isAlive());
	}

	/** A random refill can leave no move: that game ends on the name form, the list being short. */
	static void toMenu() throws Exception {
		if (util().state() == Const.GAME_STATE_GAME_OVER) {
			RecordStoreCanvas list = submitName("AUTO");
			command(list.backCmd, list);
		} else command(midlet.gc.menu, midlet.gc);
		shown(midlet.menu);
	}

	static RecordStoreCanvas submitName(String name) throws Exception {
		EnterNameForm form = EnterNameForm.getInstance();
		shown(form);
		// Sets the name straight into the text field, with no key entry.
		form.tf.setString(name);
		command(form.enterHighscoreCmd, form);
		shown(RecordStoreCanvas.getInstance());
		return RecordStoreCanvas.getInstance();
	}

	static void gameOver() throws Exception {
		// isMoreMoves is set from the game's own isValidMoves on the new board, which the test
		// expects to report no move.
		setNoMoveBoard(util().gemHandler);
		util().gemHandler.isMoreMoves = util().gemHandler.isValidMoves();
	}

	@Test
	public void a1_menuMovesWrapsAndStartsGame() throws Exception {
		Menu menu = midlet.menu;
		assertEquals("New game", menu.getLabel());
		// UP from the first item wraps to the last, Exit.
		key(UP, () -> "Exit".equals(menu.getLabel()));
		key(DOWN, () -> "New game".equals(menu.getLabel()));
		key(DOWN, () -> "Highscore".equals(menu.getLabel()));
		key(UP, () -> "New game".equals(menu.getLabel()));
		key(FIRE, () -> display().getCurrent() == midlet.gc);
		shown(midlet.gc);
		toMenu();
	}

	@Test
	public void a2_cursorWrapsAndMatchingSwapScoresAndRefills() throws Exception {
		newGame();
		MoveHandler m = util().moveHandler;
		// LEFT from column 0 wraps to 7, and RIGHT from 7 wraps back to 0.
		key(LEFT, () -> m.x1 == 7);
		key(UP, () -> m.y1 == 7);
		key(RIGHT, () -> m.x1 == 0);
		key(DOWN, () -> m.y1 == 0);

		// The refill draws one type a new gem, so the draws count the cleared gems, cascades too.
		int[] draws = { 0 };
		// Replaced before the swap, so every refill draw from then on is counted.
		util().gemHandler.rm = new Random() {
			public int nextInt(int bound) {
				draws[0]++;
				return super.nextInt(bound);
			}
		};
		swap(findSwap(types(), true));
		waitFor("score", () -> util().score() > 0);
		still();
		for (int c = 0; c < 8; c++)
			assertEquals("column " + c, 8, ((Vector) util().gemHandler.elementAt(c)).size());
		assertTrue(draws[0] >= 3);
		// Ten points per cleared gem; a lone three-gem run gives 3 draws and a score of 30.
		assertEquals(10 * draws[0], util().score());
		assertFalse(hasRun(types()));
		toMenu();
	}

	@Test
	public void a3_swapWithoutMatchOrNotSideBySideIsUndone() throws Exception {
		newGame();
		// On the no-move board, only the two type-4 gems set below differ from the pattern.
		setNoMoveBoard(util().gemHandler);
		// (0,0) moved diagonally to (1,1) would stand in a run with (2,1) and (3,1).
		gem(0, 0).setType(4);
		gem(3, 1).setType(4);
		int[][] t = types();
		assertTrue(runAfterSwap(t, 0, 0, 1, 1));
		Gem[][] board = new Gem[8][8];
		for (int c = 0; c < 8; c++)
			for (int r = 0; r < 8; r++) board[c][r] = gem(c, r);

		// A side-by-side swap that makes no run, which the game must undo.
		swap(findSwap(t, false));
		still();
		// A diagonal swap that would make a run; it must still be undone because the cells do not
		// touch.
		swap(new int[] { 0, 0, 1, 1 });
		still();
		for (int c = 0; c < 8; c++)
			for (int r = 0; r < 8; r++) {
				// The same Gem objects must be back in their cells, with their types and stored
				// positions unchanged.
				assertSame(board[c][r], gem(c, r));
				assertEquals(t[c][r], gem(c, r).getType());
				assertEquals(c, gem(c, r).getCol());
				assertEquals(r, gem(c, r).getRow());
			}
		assertEquals(0, util().score());
		toMenu();
	}

	@Test
	public void a4_levelUpDrainsBonusIntoScore() throws Exception {
		newGame();
		// With 480 added, one run of at least three gems, at 30 or more points, takes the game to
		// the level intro.
		util().addScore(480);
		swap(findSwap(types(), true));
		waitFor("the level intro", () -> util().state() == Const.GAME_STATE_NEXT_LEVEL_INTRO);
		int score = util().score();
		waitFor("gems vanish as the bonus drains", () -> {
			int gems = 0;
			for (int c = 0; c < 8; c++) gems += ((Vector) util().gemHandler.elementAt(c)).size();
			// During the intro the level score drains into the score while gems disappear from the
			// board.
			return gems < 64 && util().score() > score && util().getLevelScore() < 500;
		});
		waitFor("the next level", () -> util().level() == 1);
		still();
		assertEquals(1000, util().getBonusLimit());
		for (int c = 0; c < 8; c++)
			assertEquals(8, ((Vector) util().gemHandler.elementAt(c)).size());
		toMenu();
	}

	@Test
	public void a5_gameOverWithHighscoreAsksNameAndListsIt() throws Exception {
		newGame();
		// 70 is enough to enter the list, so game over leads to the name form.
		util().addScore(70);
		gameOver();
		RecordStoreCanvas list = submitName("ANNA");
		assertEquals(70, EnterNameForm.getInstance().score());
		int i = 0;
		while (!"ANNA".equals(list.elementAt(i).getName())) i++;
		assertEquals("70", list.elementAt(i).getScore());
		command(list.backCmd, list);
		shown(midlet.menu);
	}

	@Test
	public void a6_gameOverWithoutHighscoreThenOkAndRestart() throws Exception {
		RecordStoreCanvas list = RecordStoreCanvas.getInstance();
		// Ten entries at 5000 and above fill the list, so 40 is not a highscore.
		for (int i = 0; i < 10; i++) list.set("P" + i, "" + (5000 + i), "1");
		newGame();
		util().addScore(40);
		Thread first = midlet.gc.thread;
		gameOver();
		// The MIDlet makes this screen at its first game over: look it up only once it shows.
		waitFor("the game-over screen", () -> display().getCurrent() instanceof GameOverTheme);
		GameOverTheme over = GameOverTheme.getInstance();
		shown(over);
		loopEnded(first);
		command(over.okCmd, over);
		shown(midlet.gc);
		// OK starts a new game-loop thread instead of reusing the ended one.
		assertNotSame(first, midlet.gc.thread);
		assertTrue(midlet.gc.thread.isAlive());

		GemHandler old = util().gemHandler;
		// restart builds a new gem handler, which the wait below detects.
		command(midlet.gc.restart, midlet.gc);
		waitFor("a new board", () -> util().gemHandler != old);
		still();
		assertEquals(0, util().score());
		toMenu();
	}

	@Test
	public void a7_inGameMenuThenNewGameStartsFresh() throws Exception {
		newGame();
		util().addScore(30);
		GemHandler old = util().gemHandler;
		toMenu();
		newGame();
		assertNotSame(old, util().gemHandler);
		assertEquals(0, util().score());
		toMenu();
	}

	@Test
	public void a8_highscoreListMenuAndReset() throws Exception {
		RecordStoreCanvas list = RecordStoreCanvas.getInstance();
		// The list still holds entries from a5 and a6.
		assertNotNull(list.elementAt(0));
		choose(1, list);
		command(list.resetCmd, list);
		waitFor("an empty list", () -> list.elementAt(0) == null);
		list.set("X", "10", "1");
		// A second reset is checked on a store that was already emptied once.
		command(list.resetCmd, list);
		waitFor("an empty list after a second reset", () -> list.elementAt(0) == null);
		command(list.backCmd, list);
		shown(midlet.menu);
	}

	@Test
	public void r1_newBoardHasNoRunAndAMove() {
		for (int i = 0; i < 20; i++) {
			// Each reset draws a new random board, so twenty boards are checked.
			util().reset();
			assertFalse(hasRun(types()));
			assertNotNull(findSwap(types(), true));
		}
	}

	@Test
	public void r2_gemInTwoCrossingRunsCountsOnce() {
		GemHandler h = new GemHandler();
		setNoMoveBoard(h);
		// An L of five gems: column 0, rows 0 to 2, and row 0, columns 0 to 2, sharing (0,0).
		int[][] l = { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 0 }, { 2, 0 } };
		for (int i = 0; i < l.length; i++) h.gemAt(l[i][0], l[i][1]).setType(0);
		// 3 + 3 − 1 = 5, because the shared corner counts once.
		assertEquals(5, h.removeGem());
		// Column 0 loses three gems and columns 1 and 2 lose one each; removeGem does no refill.
		int[] sizes = { 5, 7, 7, 8, 8, 8, 8, 8 };
		for (int c = 0; c < 8; c++) assertEquals(sizes[c], ((Vector) h.elementAt(c)).size());
	}

	@Test
	public void r3_listStaysDescendingAndTenEntriesBoundHighscore() {
		RecordStoreCanvas list = RecordStoreCanvas.getInstance();
		list.reset();
		list.set("A", "100", "1");
		list.set("B", "300", "1");
		list.set("C", "200", "1");
		list.set("D", "200", "1");
		// C, entered before D at the same score, stays ahead of D.
		String[] order = { "B", "C", "D", "A" };
		for (int i = 0; i < order.length; i++) assertEquals(order[i], list.elementAt(i).getName());
		for (int i = 0; i < 5; i++) list.set("E" + i, "50", "1");
		// Nine entries leave room, so even 0 qualifies.
		assertTrue(list.isHighscore(0));
		list.set("F", "50", "1");
		// F makes ten entries with 50 the lowest, so 50 no longer qualifies but 51 does.
		assertFalse(list.isHighscore(50));
		assertTrue(list.isHighscore(51));
		list.reset();
	}

	@Test
	public void r4_storeAfterResetReadsBackTheSameRecord() {
		RecordStoreCanvas list = RecordStoreCanvas.getInstance();
		list.reset();
		list.set("CAROL", "500", "1");
		String id = list.elementAt(0).getId();
		list.store();
		// Clearing the in-memory list makes initData read only from the store.
		list.items.removeAllElements();
		list.initData();
		assertEquals(1, list.items.size());
		assertEquals("CAROL", list.elementAt(0).getName());
		assertEquals("500", list.elementAt(0).getScore());
		assertEquals(id, list.elementAt(0).getId());
		list.reset();
	}

	@Test
	public void z_exitStoresTopFive() throws Exception {
		RecordStoreCanvas list = RecordStoreCanvas.getInstance();
		int[] scores = { 300, 900, 100, 700, 500, 800, 200 };
		for (int i = 0; i < scores.length; i++) list.set("N" + scores[i], "" + scores[i], "1");
		// Item 2 is Exit; the menu's select command then runs it.
		select(2);
		command(midlet.menu.select, midlet.menu);
		waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// Reads the list back from the store written on exit.
		list.items.removeAllElements();
		list.initData();
		int[] best = { 900, 800, 700, 500, 300 };
		assertEquals(best.length, list.items.size());
		for (int i = 0; i < best.length; i++) {
			assertEquals("N" + best[i], list.elementAt(i).getName());
			assertEquals("" + best[i], list.elementAt(i).getScore());
		}
	}
}
