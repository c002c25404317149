/*
 * Plays matches in the running MainGame by swapping in small hand-made grids and pressing keys,
 * then checks cells, areas, screenId, the saved level and the music. useGrid swaps under the
 * game's lock, the one keyPressed and paintScreen hold, so neither sees a grid mid-change.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's own screens and the rules of the match, through the MainGame that THMid made. A cell
 * holds its number plus 10 for the player, 20 for the enemy or 30 for a bomb.
 */
public class MatchTest {

	private static MainGame game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.start();
	}

	@Test
	public void newGameTurnsTheBriefingPagesThenPlaysLevelOneAndGoesBackWithMenuMusic() throws Exception {
		Phone.openLevelMenuEntry(-1);
		Phone.assertHandedOver(13);
		assertEquals(0, game.pageIndex);
		Phone.press(-20);
		assertEquals(13, game.screenId);
		assertEquals(1, game.pageIndex);
		// KEY_NUM5 turns past the last briefing page, so pageIndex reaches 2 and level 1 is built;
		// buildGrid seeds its Random with the level, so a second call gives the same grid.
		Phone.press(53);
		assertEquals(10, game.screenId);
		assertEquals(1, game.level);
		assertArrayEquals(game.buildGrid(1), game.grid);
		Phone.backToMenu(-22);
		assertEquals("the menu music plays", Player.STARTED, MainGame.currentMusic.player.getState());
	}

	@Test
	public void numberKeysHighlightAndCycleTouchingCellsThenSelectTakesOneAndTheEnemyAnswers()
			throws Exception {
		startStoryMatch(new int[][] {
				{ 11, 7, 3, 9 },
				{ 7, 9, 3, 3 },
				{ 3, 3, 3, 21 } });
		int[] cycle = new int[4];
		// KEY_NUM7 cycles the two free 7s beside [0][0], at [0][1] and [1][0]; KEY_NUM9 finds no 9
		// beside the player's area, so selectedCell stays 1.
		for (int i = 0; i < 4; i++) {
			Phone.press(55);
			cycle[i] = game.selectedCell;
		}
		assertArrayEquals(new int[] { 0, 1, 0, 1 }, cycle);
		Phone.press(57);
		assertEquals("no 9 touches the player's area", 1, game.selectedCell);
		// Select takes [1][0], making 17; the enemy takes one of its two free neighbours at
		// random, so only the areas are checked.
		Phone.press(-20);
		assertEquals(17, game.grid[1][0]);
		assertEquals(7, game.grid[0][1]);
		assertEquals(2, game.area(MainGame.PLAYER));
		assertEquals(2, game.area(MainGame.ENEMY));
		assertEquals(10, game.screenId);
		Phone.backToMenu(-22);
	}

	@Test
	public void takingACellBesideABombFreesTheEightCellsAroundIt() throws Exception {
		startStoryMatch(new int[][] {
				{ 11, 2, 4, 4, 31, 21 },
				{ 3, 14, 35, 4, 4, 31 },
				{ 4, 4, 4, 4, 4, 4 } });
		// KEY_NUM2 takes [0][1], which touches the bomb at [1][2]: player cells 12 and 14 drop to
		// 2 and 4 and 35 becomes 5; the enemy's neighbours are both bombs, so it has no move.
		Phone.press(50);
		Phone.press(-20);
		assertArrayEquals(new int[][] {
				{ 11, 2, 4, 4, 31, 21 },
				{ 3, 4, 5, 4, 4, 31 },
				{ 4, 4, 4, 4, 4, 4 } }, game.grid);
		Phone.backToMenu(-22);
	}

	@Test
	public void theLargerAreaWinsAndOnlyAWonStoryLevelIsSavedForContinue() throws Exception {
		deleteSave();
		startStoryMatch(new int[][] { { 11, 2, 21 }, { 21, 21, 21 } });
		// The enemy has no free cell to answer and the player none left, so the match ends losing
		// 2 cells to 4.
		Phone.press(50);
		Phone.press(-20);
		assertEquals(1, game.screenId);
		assertFalse("a lost level is not saved", game.hasSavedRecord());
		Phone.backToMenu(53);

		// Here 2 cells against 1 wins, so level 2 is saved and Continue opens it.
		startStoryMatch(new int[][] { { 11, 2, 21 } });
		Phone.press(50);
		Phone.press(-20);
		assertEquals(1, game.screenId);
		Phone.backToMenu(-20);
		Phone.openLevelMenuEntry(-6);
		Phone.assertHandedOver(10);
		assertEquals(2, game.level);
		assertArrayEquals(game.buildGrid(2), game.grid);
		Phone.backToMenu(-22);
	}

	@Test
	public void gameMenuSecondEntryPlaysAMatchWithLoopingMusicThatIsNotSaved() throws Exception {
		deleteSave();
		Phone.press(-20);
		Phone.press(-6);
		Phone.press(-20);
		Phone.assertHandedOver(2);
		assertEquals(1, MainGame.soundSettings.mode);
		// Gives run a frame to build the random grid that screen 2 starts without.
		Phone.settle();
		assertEquals(GameConfig.gridRows, game.grid.length);
		assertEquals(1, game.area(MainGame.PLAYER));
		useGrid(new int[][] { { 11, 2, 21 } });
		Phone.press(50);
		Phone.press(-20);
		assertEquals(1, game.screenId);
		assertFalse(game.hasSavedRecord());
		Phone.backToMenu(-22);
	}

	private static void startStoryMatch(int[][] grid) throws Exception {
		Phone.openLevelMenuEntry(-1);
		Phone.press(-20);
		Phone.press(-20);
		assertEquals(10, game.screenId);
		useGrid(grid);
	}

	private static void useGrid(int[][] grid) {
		synchronized (game) {
			game.grid = grid;
		}
	}

	private static void deleteSave() {
		try {
			// The exception is ignored when there is no store to delete.
			RecordStore.deleteRecordStore("save");
		} catch (RecordStoreException e) {
		}
	}
}
