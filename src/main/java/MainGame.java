import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The canvas the game draws on. Its loop draws one frame each FRAME_TIME milliseconds: the front
 * end (frontEnd) while screenId is 0, the game's own screens otherwise.
 */
public final class MainGame extends GameCanvas implements Runnable {

	private static final long FRAME_TIME = 50;

	/**
	 * Width and height of a grid cell on the match screens.
	 */
	private static final int CELL = 12;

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

	GameScreen frontEnd;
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
	int level = 1;
	int[][] grid;
	int selectedCell;

	/**
	 * The number key whose cells are highlighted, 0 for none; selectedCell counts which of them.
	 */
	private int selectedNumber;

	private Image background;

	MainGame() {
		super(false);
		setFullScreenMode(true);
		soundSettings = new SoundSettings();
		frontEnd = new GameScreen(this);
	}

	public void run() {
		Graphics g = getGraphics();
		while (THMid.midlet != null) {
			if (screenId == 0) {
				frontEnd.update(getKeyStates());
				frontEnd.paint(g);
				frontEnd.paintContent(g);
				frontEnd.paintSoftKeys(g);
			} else {
				if (screenId == 2 && grid == null) {
					grid = buildGrid(ResourceUtil.randomInt(1, GameConfig.maxLevel));
				}
				paintScreen(g);
			}
			flushGraphics();
			ResourceUtil.pause(FRAME_TIME);
		}
	}

	/**
	 * Screens: 13 the briefing, 10 a story match at level, 2 a match outside the story, 1 the result
	 * of a match.
	 */
	protected synchronized void keyPressed(int keyCode) {
		if (screenId == 0) {
			frontEnd.handleKey(keyCode);
		} else if (keyCode == -22 || screenId == 1 && (keyCode == -20 || keyCode == KEY_NUM5)) {
			frontEnd.startTransition(0);
		} else if (screenId == 13 && (keyCode == -20 || keyCode == KEY_NUM5)) {
			pageIndex++;
			if (pageIndex > 1) {
				level = 1;
				grid = buildGrid(level);
				selectedCell = 0;
				screenId = 10;
			}
		} else if ((screenId == 10 || screenId == 2) && grid != null) {
			// grid is null for a moment after GameScreen or run hands a match over
			if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
				selectNumber(keyCode - KEY_NUM0);
			} else if (keyCode == -20 && selectedNumber != 0) {
				takeSelected();
			}
		}
	}

	private synchronized void paintScreen(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawImage(background, 0, 0, 0);
		int center = GameConfig.screenWidth / 2;
		int lineHeight = GameConfig.font.getHeight();
		if (screenId == 13) {
			Vector lines = pageIndex == 0 ? leftLines : rightLines;
			for (int i = 0; i < lines.size(); i++) {
				ResourceUtil.drawText((String) lines.elementAt(i),
						(GameConfig.screenWidth - textWidth) / 2,
						GameConfig.textAreaHeight / 2 + i * lineHeight, 0, g);
			}
			return;
		}
		int player = area(PLAYER);
		int enemy = area(ENEMY);
		String areas = "You " + player + "   Enemy " + enemy;
		if (screenId == 1) {
			String result = player > enemy ? "You win" : player < enemy ? "The enemy wins" : "Draw";
			ResourceUtil.drawText(result, center, GameConfig.screenHeight / 3,
					Graphics.TOP | Graphics.HCENTER, g);
			ResourceUtil.drawText(areas, center, GameConfig.screenHeight / 3 + lineHeight * 2,
					Graphics.TOP | Graphics.HCENTER, g);
			return;
		}
		ResourceUtil.drawText(areas, center, CELL, Graphics.TOP | Graphics.HCENTER, g);
		int left = (GameConfig.screenWidth - grid[0].length * CELL) / 2;
		int top = CELL * 3;
		for (int row = 0; row < grid.length; row++) {
			for (int col = 0; col < grid[row].length; col++) {
				int x = left + col * CELL;
				int y = top + row * CELL;
				int owner = grid[row][col] / OWNER;
				if (owner == 0) {
					ResourceUtil.drawText(String.valueOf(grid[row][col]), x + CELL / 2, y,
							Graphics.TOP | Graphics.HCENTER, g);
				} else {
					g.setColor(owner == PLAYER ? 0x3892D2 : owner == ENEMY ? 0xC83232 : 0xFFA000);
					if (owner == BOMB) {
						g.fillArc(x + 1, y + 1, CELL - 2, CELL - 2, 0, 360);
					} else {
						g.fillRect(x, y, CELL - 1, CELL - 1);
					}
				}
			}
		}
		if (selectedNumber != 0) {
			int[] cell = (int[]) freeCells(PLAYER, selectedNumber).elementAt(selectedCell);
			g.setColor(0xFFFF00);
			g.drawRect(left + cell[1] * CELL, top + cell[0] * CELL, CELL - 1, CELL - 1);
		}
	}

	/**
	 * A number key highlights the first free cell with that number that touches the player's area;
	 * the same key again highlights the next one, round and round. A number with no such cell does
	 * nothing.
	 */
	private void selectNumber(int number) {
		int count = freeCells(PLAYER, number).size();
		if (count > 0) {
			selectedCell = number == selectedNumber ? (selectedCell + 1) % count : 0;
			selectedNumber = number;
		}
	}

	/**
	 * The player takes the highlighted cell, the enemy answers with a free cell touching its own
	 * area, and the match ends when the player has no cell left to take.
	 */
	private void takeSelected() {
		int[] cell = (int[]) freeCells(PLAYER, selectedNumber).elementAt(selectedCell);
		take(cell, PLAYER);
		selectedNumber = 0;
		selectedCell = 0;
		Vector cells = freeCells(ENEMY, 0);
		if (cells.size() > 0) {
			take((int[]) cells.elementAt(ResourceUtil.randomInt(0, cells.size() - 1)), ENEMY);
		}
		if (freeCells(PLAYER, 0).size() == 0) {
			if (screenId == 10 && area(PLAYER) > area(ENEMY)) {
				saveLevel(Math.min(level + 1, GameConfig.maxLevel));
			}
			screenId = 1;
		}
	}

	/**
	 * Taking a cell beside a bomb explodes it.
	 */
	private void take(int[] cell, int owner) {
		grid[cell[0]][cell[1]] += owner * OWNER;
		for (int row = cell[0] - 1; row <= cell[0] + 1; row++) {
			for (int col = cell[1] - 1; col <= cell[1] + 1; col++) {
				if (owner(row, col) == BOMB) {
					explode(row, col);
				}
			}
		}
	}

	/**
	 * The cells around the bomb that either side holds become free again, and the bomb's own cell
	 * is a free cell.
	 */
	private void explode(int bombRow, int bombCol) {
		for (int row = bombRow - 1; row <= bombRow + 1; row++) {
			for (int col = bombCol - 1; col <= bombCol + 1; col++) {
				if (owner(row, col) == PLAYER || owner(row, col) == ENEMY) {
					grid[row][col] %= OWNER;
				}
			}
		}
		grid[bombRow][bombCol] %= OWNER;
	}

	/**
	 * The free cells holding number (any number when it is 0) that share a side with owner's area,
	 * in row order, each as {row, column}.
	 */
	private Vector freeCells(int owner, int number) {
		Vector cells = new Vector();
		for (int row = 0; row < grid.length; row++) {
			for (int col = 0; col < grid[row].length; col++) {
				if (owner(row, col) == 0 && (number == 0 || grid[row][col] == number)
						&& (owner(row - 1, col) == owner || owner(row + 1, col) == owner
								|| owner(row, col - 1) == owner || owner(row, col + 1) == owner)) {
					cells.addElement(new int[] { row, col });
				}
			}
		}
		return cells;
	}

	/**
	 * 0 free, PLAYER, ENEMY or BOMB; -1 outside the grid.
	 */
	private int owner(int row, int col) {
		if (row < 0 || col < 0 || row >= grid.length || col >= grid[row].length) {
			return -1;
		}
		return grid[row][col] / OWNER;
	}

	int area(int owner) {
		int cells = 0;
		for (int row = 0; row < grid.length; row++) {
			for (int col = 0; col < grid[row].length; col++) {
				if (owner(row, col) == owner) {
					cells++;
				}
			}
		}
		return cells;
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
	 * Reads the saved level into level when the record store holds one.
	 */
	boolean hasSavedRecord() {
		try {
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, false);
			try {
				if (store.getNumRecords() == 0) {
					return false;
				}
				level = store.getRecord(1)[0];
				return true;
			} finally {
				store.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return false;
		}
	}

	private void saveLevel(int level) {
		try {
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
			byte[] data = { (byte) level };
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, 1);
			} else {
				store.setRecord(1, data, 0, 1);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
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
		selectedCell = 0;
		selectedNumber = 0;
		leftLines = null;
		rightLines = null;
		pageIndex = 0;
	}

	/**
	 * Starts the front end's music at the volume the bars set.
	 */
	void startMenuMusic() {
		new MidiPlayer("/mMusic.mid");
		soundSettings.position = 0;
		currentMusic.play();
		currentMusic.setVolume(frontEnd.filledBars * 100 / frontEnd.totalBars);
	}
}
