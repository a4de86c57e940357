/*
 * Keeps the game session in one lazily created shared instance: level, total and per-level score,
 * a tick counter, the game state, the current gem board and move handler, and the images the
 * screens draw. Images are loaded from resources whose names are built from LayoutUtil's file
 * extension, and most go through an ARGB pass that turns one key color fully transparent. The
 * constructor loads the large digit set. createImages must run before reset or decreaseBonus,
 * which render with the small digits it loads, and before resetLevel, which hands its selected
 * image to MoveHandler. updateGameBgImage needs a board built by resetLevel. addScore raises both
 * scores, and decreaseBonus later moves the per-level part into the total.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {

	/**
	 * Created on the first getInstance call; if the constructor throws, it stays null and the next
	 * call tries again.
	 */
	private static GameUtil instance = null;
	/**
	 * Zero-based; getLevel adds one for display and for the bonus limit.
	 */
	private int level = 0;
	private int score = 0;
	/**
	 * Points earned since the last reset; decreaseBonus drains it and clamps it at 0.
	 */
	private int levelScore = 0;
	/**
	 * Frame counter set back to 0 by reset, resetLevel and restartLevel.
	 */
	private int tick = 0;
	private int gameState = Const.GAME_STATE_IDLE;
	private Font fsmall = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	private Font fmedium = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);
	Image bg, gameOverImg, gameImg, scoreImg, totScoreImg, selectedImg,
			scoreFrameImg;
	Image digits, scoreLabelImg, bonusImg, bonusStepImg, bonusLevelImg;

	/**
	 * Indexed by digit value, so index 7 holds the image of 7; both arrays are filled in
	 * createImages.
	 */
	Image[] digitsImgList = new Image[10];
	Image[] smallDigitsImgList = new Image[10];
	final public static char[] numbers = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9' };

	/**
	 * Same length as numbers, filled in the constructor and read by createScoreImg.
	 */
	Image[] numberImgArr = new Image[numbers.length];

	Vector gemMatrix = new Vector(8, 1);
	/**
	 * Read in updateGameBgImage as a list of column Vectors holding Gem entries, some of which may
	 * be null.
	 */
	GemHandler gemHandler;
	MoveHandler moveHandler;
	// up, down, left, right, fire respectively

	public int[] keyStates = new int[5];

	/**
	 * Loads "/digits/<d>_24.png" for each digit; a missing resource becomes a RuntimeException, so
	 * getInstance fails too.
	 */
	private GameUtil() {

		for (int i = 0; i < numbers.length; i++) {

			try {
				numberImgArr[i] = Image.createImage("/digits/" + numbers[i]
						+ "_24.png");

			} catch (IOException e) {
				throw new RuntimeException("Unable to load Image: " + e);
			}

		}

	}

	public static GameUtil getInstance() {
		if (instance == null)
			instance = new GameUtil();
		return instance;
	}

	/**
	 * Order matters: the small digit images must be loaded before createTotScoreImage runs below.
	 */
	public void createImages() {

		// The selected image keys out black; the score frame, digits and bonus images key out
		// white.
		selectedImg = createImage("selected_"
				+ LayoutUtil.getInstance().getFileExtension(), 0x000000);
		scoreFrameImg = createImage("score_"
				+ LayoutUtil.getInstance().getFileExtension(), 0xFFFFFF);
		digits = createImage("digits_"
				+ LayoutUtil.getInstance().getFileExtension(), 0xFFFFFF);

		for (int i = 0; i < digitsImgList.length; i++) {
			try {
				digitsImgList[i] = Image.createImage("/" + i + "_"
						+ LayoutUtil.getInstance().getFileExtension());

			} catch (IOException e) {
				throw new RuntimeException("Unable to load Image: " + e);
			}
			try {
				smallDigitsImgList[i] = Image.createImage("/" + i + "_small_"
						+ LayoutUtil.getInstance().getFileExtension());

			} catch (IOException e) {
				throw new RuntimeException("Unable to load Image: " + e);
			}

		}

		try {
			scoreLabelImg = Image.createImage("/score_"
					+ LayoutUtil.getInstance().getFileExtension());

		} catch (IOException e) {
			throw new RuntimeException("Unable to load Image: " + e);
		}

		try {
			bonusStepImg = Image.createImage("/bonus_level_"
					+ LayoutUtil.getInstance().getFileExtension());

		} catch (IOException e) {
			throw new RuntimeException("Unable to load Image: " + e);
		}

		bonusImg = createImage("bonus_"
				+ LayoutUtil.getInstance().getFileExtension(), 0xFFFFFF);
		// score is 0 at this point, so this yields a one-digit "0" image.
		totScoreImg = createTotScoreImage(score + "");

		try {
			gameOverImg = Image.createImage("/game_over_"
					+ LayoutUtil.getInstance().getFileExtension());

		} catch (IOException e) {
			throw new RuntimeException("Unable to load Image: " + e);
		}

		createGameBgImage();

	}

	/**
	 * bonusLevelImg is cleared so no bar from the previous game is left drawn; the board is
	 * rebuilt through resetLevel.
	 */
	public void reset() {
		level = 0;
		score = 0;
		levelScore = 0;
		tick = 0;
		bonusImg = createImage("bonus_"
				+ LayoutUtil.getInstance().getFileExtension(), 0xFFFFFF);
		totScoreImg = createTotScoreImage(score + "");
		bonusLevelImg = null;
		resetLevel();

	}

	/**
	 * Keeps creating new boards until one reports a valid move; the loop only ends once
	 * isValidMoves returns true.
	 */
	public void resetLevel() {
		gemHandler = new GemHandler();
		boolean valid = gemHandler.isValidMoves();
		while (!valid) {
			gemHandler = new GemHandler();
			valid = gemHandler.isValidMoves();
		}
		moveHandler = new MoveHandler(selectedImg);
		gameState = Const.GAME_STATE_IDLE;
		tick = 0;
		initLevel();

	}

	/**
	 * Only the state and tick are reset; the board and both scores are kept.
	 */
	public void restartLevel() {
		gameState = Const.GAME_STATE_IDLE;
		tick = 0;
	}

	/**
	 * Only the counter changes; levelScore, tick and the board are left as they are.
	 */
	public void nextLevel() {
		level++;

	}

	public int state() {
		return gameState;
	}

	public void setState(int state) {
		gameState = state;
	}

	/**
	 * Grows with the level, e.g. level field 0 gives 500 and level field 2 gives 1500.
	 */
	public int getBonusLimit() {
		return getLevel() * 500;
	}

	public int level() {
		return level;
	}

	public int score() {
		return score;
	}

	public int getLevelScore() {
		return levelScore;
	}

	/**
	 * Example at level field 0: dec = 500 / 20 = 25. score rises by 25 and levelScore falls by 25.
	 * If levelScore was 10, it clamps to 0 while score still gains the full 25.
	 */
	public void decreaseBonus() {
		int dec = getBonusLimit() / 20;

		score += dec;
		levelScore -= dec;
		if (levelScore < 0) {
			levelScore = 0;
		}
		// The total-score image is rebuilt on every call so the display follows the new total.
		totScoreImg = createTotScoreImage(score + "");

	}

	public void tick() {
		this.tick++;
	}

	public int getTick() {
		return tick;
	}

	public int getLevel() {
		return level + 1;
	}

	/**
	 * Reads the same field as state(); setGameState and setState also write the same field.
	 */
	public int gameState() {
		return gameState;
	}

	public void setGameState(int state) {
		this.gameState = state;
	}

	public void addScore(int p) {
		score += p;
		levelScore += p;
	}

	public Font fontSmall() {
		return this.fsmall;
	}

	public Font fontMedium() {
		return this.fmedium;
	}

	public void initLevel() {

	}

	/**
	 * Draws a 6-pixel-high bar whose width is proportional to levelScore over getBonusLimit().
	 * Example: with a bonus width of 100 and a limit of 500, levelScore 250 gives 250*100/500 =
	 * 50, and 600 gives 120, which is capped at 100. A width of 0 leaves bonusLevelImg null, so
	 * drawing code has to allow for null. Multiplying before dividing keeps small scores from
	 * rounding to 0 too early.
	 */
	public void createBonusImage() {

		bonusLevelImg = null;
		int w = levelScore * LayoutUtil.getInstance().getBonusImgWidth()
				/ getBonusLimit();

		w = w < LayoutUtil.getInstance().getBonusImgWidth() ? w
				: LayoutUtil.getInstance().getBonusImgWidth();

		if (w == 0)
			return;

		bonusLevelImg = Image.createImage(w,6);
		Graphics g = bonusLevelImg.getGraphics();

		// Stamps bonusStepImg once per pixel column to fill the bar.
		for (int i = 0; i < w; i++) {
			g.drawImage(bonusStepImg, i, 0, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Builds a display-sized mutable image filled with BG_COLOR and draws the board background at
	 * the layout margins.
	 */
	public void createGameBgImage() {

		gameImg = null;

		try {
			gameImg = Image.createImage("/bg_"
					+ LayoutUtil.getInstance().getFileExtension());

		} catch (IOException e) {
			throw new RuntimeException("Unable to load Image: " + e);
		}

		bg = Image.createImage(LayoutUtil.getInstance().displayWidth(),
				LayoutUtil.getInstance().displayHeight());
		Graphics g = bg.getGraphics();

		g.setColor(Const.BG_COLOR);
		g.fillRect(0, 0, bg.getWidth(), bg.getHeight());
		System.out.println("x_margin = " + LayoutUtil.getInstance().xMargin());
		g.drawImage(gameImg, LayoutUtil.getInstance().xMargin(),
				LayoutUtil.getInstance().yMargin(), Graphics.TOP
						| Graphics.LEFT);

	}

	/**
	 * Same composition as createGameBgImage, then bakes every gem currently on the board into bg.
	 * gemHandler must already exist.
	 */
	public void updateGameBgImage() {

		gameImg = null;
		try {
			gameImg = Image.createImage("/bg_"
					+ LayoutUtil.getInstance().getFileExtension());

		} catch (IOException e) {
			throw new RuntimeException("Unable to load Image: " + e);
		}
		bg = Image.createImage(LayoutUtil.getInstance().displayWidth(),
				LayoutUtil.getInstance().displayHeight());
		Graphics g = bg.getGraphics();

		g.setColor(Const.BG_COLOR);
		g.fillRect(0, 0, bg.getWidth(), bg.getHeight());

		System.out.println("x_margin = " + LayoutUtil.getInstance().xMargin());

		g.drawImage(gameImg, LayoutUtil.getInstance().xMargin(),
				LayoutUtil.getInstance().yMargin(), Graphics.TOP
						| Graphics.LEFT);

		for (int col = 0; col < gemHandler.size(); col++) {

			Vector gv = (Vector) gemHandler.elementAt(col);

			for (int row = 0; row < gv.size(); row++) {
				Gem gem = ((Gem) gv.elementAt(row));
				// Empty cells are skipped.
				if (gem != null)
					gem.paint(g);

			}
		}

	}

	/**
	 * Yellow text on an opaque black box sized to the medium font; no transparency pass is made,
	 * and the result replaces scoreImg.
	 */
	public void createStringImage(String title) {

		int h = fmedium.getHeight();
		Image i = Image.createImage(fmedium.stringWidth(title), h);
		Graphics g = i.getGraphics();
		g.setColor(0x00000000);
		g.fillRect(0, 0, i.getWidth(), i.getHeight());
		g.setColor(Const.YELLOW);
		g.setFont(fmedium);
		g.drawString(title, 0, 0, Graphics.TOP | Graphics.LEFT);
		this.scoreImg = i;

	}

	/**
	 * Paints into the image the caller passes in, clearing all of it to black first; align is used
	 * as the x offset of the text.
	 */
	public void createStringImage(Image image, String title, int align,
			Font font) {

		Graphics g = image.getGraphics();
		g.setColor(0x00000000);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(0x00FFFFFF);
		g.setFont(font);
		g.drawString(title, align, 0, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Renders white text on black, then replaces every pure black pixel with a fully transparent
	 * one. Anti-aliased grey pixels stay opaque.
	 */
	public Image createTransparentStringImage(String title, Font font) {
		Image i = Image.createImage(font.stringWidth(title), font.getHeight());
		Graphics g = i.getGraphics();
		g.setColor(0x00000000);
		g.fillRect(0, 0, i.getWidth(), i.getHeight());
		g.setColor(0x00FFFFFF);
		g.setFont(font);
		g.drawString(title, 0, 0, Graphics.TOP | Graphics.LEFT);

		int rgb[] = new int[i.getWidth() * i.getHeight()];
		i.getRGB(rgb, 0, i.getWidth(), 0, 0, i.getWidth(), i.getHeight());
		for (int x = 0; x < i.getWidth(); x++) {
			for (int y = 0; y < i.getHeight(); y++) {
				// Alpha is masked off because pixels read back from a mutable image are opaque, so
				// black comes back as 0xFF000000.
				if ((rgb[x + y * i.getWidth()] & 0x00FFFFFF) == 0) {
					rgb[x + y * i.getWidth()] = 0x00000000;
				}
			}
		}
		return Image.createRGBImage(rgb, i.getWidth(), i.getHeight(), true);

	}

	/**
	 * s must hold only decimal digits; any other character makes parseInt throw. Example: "305"
	 * sizes the image as the sum of the widths of the 3, 0 and 5 images, with the height taken
	 * from the 0 image. A new mutable image starts white, so the white key color also clears any
	 * area no digit covers.
	 */
	public Image createScoreImage(String s) {

		int[] scoreToNumber = new int[s.length()];
		int w = 0;
		int h = digitsImgList[0].getHeight();
		for (int i = 0; i < s.length(); i++) {
			int c = Integer.parseInt(s.charAt(i) + "");
			w += digitsImgList[c].getWidth();
			scoreToNumber[i] = c;
		}

		Image i = Image.createImage(w, h);
		Graphics g = i.getGraphics();
		int x = 0;
		for (int digit = 0; digit < scoreToNumber.length; digit++) {
			g.drawImage(digitsImgList[scoreToNumber[digit]], x, 0,
					Graphics.TOP | Graphics.LEFT);
			x += digitsImgList[scoreToNumber[digit]].getWidth();

		}

		int rgb[] = new int[i.getWidth() * i.getHeight()];
		i.getRGB(rgb, 0, i.getWidth(), 0, 0, i.getWidth(), i.getHeight());
		for (int x1 = 0; x1 < i.getWidth(); x1++) {
			for (int y = 0; y < i.getHeight(); y++) {
				if ((rgb[x1 + y * i.getWidth()] & 0x00FFFFFF) == 0xFFFFFF) {
					rgb[x1 + y * i.getWidth()] = 0x00000000;
				}
			}
		}

		return Image.createRGBImage(rgb, i.getWidth(), i.getHeight(), true);

	}

	/**
	 * Same two-pass layout as createScoreImage, but it uses the small digits and keys out black
	 * instead of white.
	 */
	public Image createTotScoreImage(String s) {

		int[] scoreToNumber = new int[s.length()];
		int w = 0;
		int h = smallDigitsImgList[0].getHeight();
		for (int i = 0; i < s.length(); i++) {
			int c = Integer.parseInt(s.charAt(i) + "");
			w += smallDigitsImgList[c].getWidth();
			scoreToNumber[i] = c;
		}

		Image i = Image.createImage(w, h);
		Graphics g = i.getGraphics();
		int x = 0;
		for (int digit = 0; digit < scoreToNumber.length; digit++) {
			g.drawImage(smallDigitsImgList[scoreToNumber[digit]], x, 0,
					Graphics.TOP | Graphics.LEFT);
			x += smallDigitsImgList[scoreToNumber[digit]].getWidth();

		}

		int rgb[] = new int[i.getWidth() * i.getHeight()];
		i.getRGB(rgb, 0, i.getWidth(), 0, 0, i.getWidth(), i.getHeight());
		for (int x1 = 0; x1 < i.getWidth(); x1++) {
			for (int y = 0; y < i.getHeight(); y++) {
				if ((rgb[x1 + y * i.getWidth()] & 0x00FFFFFF) == 0) {
					rgb[x1 + y * i.getWidth()] = 0x00000000;
				}
			}
		}

		return Image.createRGBImage(rgb, i.getWidth(), i.getHeight(), true);

	}

	/**
	 * Prefixes "/" to the resource name. color is compared against the RGB bits only, e.g.
	 * 0xFFFFFF matches opaque white. Matching pixels become 0, which is fully transparent, and all
	 * other pixels keep their alpha.
	 */
	public Image createImage(String imageResource, int color) {
		Image i = null;
		try {
			i = Image.createImage("/" + imageResource);

		} catch (IOException e) {
			throw new RuntimeException("Unable to load Image: " + e);
		}

		int rgb[] = new int[i.getWidth() * i.getHeight()];
		i.getRGB(rgb, 0, i.getWidth(), 0, 0, i.getWidth(), i.getHeight());

		for (int x = 0; x < i.getWidth(); x++) {
			for (int y = 0; y < i.getHeight(); y++) {
				if ((rgb[x + y * i.getWidth()] & 0x00FFFFFF) == color) {
					rgb[x + y * i.getWidth()] = 0x00000000;
				}
			}
		}
		return Image.createRGBImage(rgb, i.getWidth(), i.getHeight(), true);

	}

	/**
	 * Uses the path exactly as given, with no "/" added. The pixels are copied into a mutable
	 * image so they can be drawn on, and any transparency is lost because mutable images are
	 * opaque.
	 */
	public Image createMutableImage(String imageResource) {
		Image i = null;
		try {
			i = Image.createImage(imageResource);

		} catch (IOException e) {
			throw new RuntimeException("Unable to load Image: " + e);
		}

		Image img = Image.createImage(i.getWidth(), i.getHeight());
		img.getGraphics().drawImage(i, 0, 0, Graphics.TOP | Graphics.LEFT);
		i = null;
		return img;

	}

	public void setKeyStates(int ukey, int dkey, int lkey, int rkey, int fkey) {
		this.keyStates[0] = ukey;
		this.keyStates[1] = dkey;
		this.keyStates[2] = lkey;
		this.keyStates[3] = rkey;
		this.keyStates[4] = fkey;
	}

	/**
	 * Uses the 24-pixel digits with no key-color pass. The result is stored in scoreImg as well as
	 * returned, so it replaces what createStringImage(title) left there.
	 */
	public Image createScoreImg(String s) {

		int w = 0;

		int h = numberImgArr[0].getHeight();
		for (int i = 0; i < s.length(); i++) {
			int c = Integer.parseInt(s.charAt(i) + "");
			w += numberImgArr[c].getWidth();

		}

		this.scoreImg = Image.createImage(w, h);
		Graphics g = this.scoreImg.getGraphics();
		int x = 0;
		for (int digit = 0; digit < s.length(); digit++) {

			g.drawImage(numberImgArr[Integer.parseInt(s.charAt(digit) + "")],
					x, 0, Graphics.TOP | Graphics.LEFT);
			x += numberImgArr[Integer.parseInt(s.charAt(digit) + "")]
					.getWidth();

		}

		return scoreImg;

	}
}
