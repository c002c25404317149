import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The canvas the game draws on. Its loop draws one frame each FRAME_TIME milliseconds: the front
 * end (progress) while screenId is 0, the game's own screens otherwise.
 */
public final class MainGame extends GameCanvas implements Runnable {

	private static final long FRAME_TIME = 50;

	private static final String RECORD_STORE = "save";

	/**
	 * A cell holds its number 1 to 9 plus OWNER times its owner: 0 free, 1 the player, 2 the
	 * enemy, 3 a bomb.
	 */
	static final int OWNER = 10;
	static final int PLAYER = 1;
	static final int ENEMY = 2;
	static final int BOMB = 3;

	static MidiPlayer currentMusic;
	static SoundSettings soundSettings;

	GameScreen progress;
	int screenId;

	String[] labels = {
			"The enemy has broken into the network. Win it back, one cell at a time.",
			"Take more of the grid than the enemy holds and the level is yours." };
	int textWidth = GameConfig.textAreaWidth;
	Vector leftLines;
	Vector rightLines;
	int pageIndex;

	/**
	 * The level, 1 to GameConfig.maxLevel.
	 */
	int state = 1;
	int[][] grid;
	int selectedBar;

	private Image background;

	MainGame() {
		super(false);
		setFullScreenMode(true);
		soundSettings = new SoundSettings();
		progress = new GameScreen(this);
	}

	public void run() {
		Graphics g = getGraphics();
		while (THMid.midlet != null) {
			if (screenId == 0) {
				progress.update(getKeyStates());
				progress.paint(g);
				progress.paintContent(g);
				progress.paintSoftKeys(g);
			}
			flushGraphics();
			ResourceUtil.pause(FRAME_TIME);
		}
	}

	protected void keyPressed(int keyCode) {
		if (screenId == 0) {
			progress.handleKey(keyCode);
		}
	}

	/**
	 * The same level always gives the same grid: numbers 1 to 9, GameConfig.bombCount bombs, the
	 * player's start at the top left and the enemy's at the bottom right.
	 */
	int[][] buildGrid(int level) {
		Random random = new Random(level);
		int rows = GameConfig.gridRows;
		int cols = GameConfig.gridCols;
		int[][] cells = new int[rows][cols];
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				cells[row][col] = 1 + random.nextInt(9);
			}
		}
		cells[0][0] += PLAYER * OWNER;
		cells[rows - 1][cols - 1] += ENEMY * OWNER;
		for (int bombs = 0; bombs < GameConfig.bombCount;) {
			int row = random.nextInt(rows);
			int col = random.nextInt(cols);
			if (cells[row][col] < OWNER) {
				cells[row][col] += BOMB * OWNER;
				bombs++;
			}
		}
		return cells;
	}

	/**
	 * Loads the saved level into state when the record store holds one.
	 */
	boolean hasSavedRecord() {
		try {
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, false);
			try {
				if (store.getNumRecords() == 0) {
					return false;
				}
				state = store.getRecord(1)[0];
				return true;
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return false;
		}
	}

	/**
	 * Loads what the game's own screens draw, once the front end has released its images.
	 */
	void resumeScreen() {
		background = ResourceUtil.loadImage("/back.png");
	}

	/**
	 * Releases the game's images and clears the match before the front end comes back.
	 */
	void resetGame() {
		background = null;
		grid = null;
		selectedBar = 0;
		leftLines = null;
		rightLines = null;
		pageIndex = 0;
	}

	/**
	 * Starts the front end's music at the volume the bars set.
	 */
	void startGame() {
		new MidiPlayer("/mMusic.mid");
		soundSettings.position = 0;
		currentMusic.play();
		currentMusic.setProgress(progress.filledBars * 100 / progress.totalBars);
	}
}
