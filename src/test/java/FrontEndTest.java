/*
 * Drives the front end with key presses through Phone and checks GameScreen.state, the volume
 * bars, the text scroll and the hand-over to MainGame. Every test shares one MainGame, so each
 * must leave the menu where the next expects it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The front end's jobs, through the MainGame and GameScreen that THMid made. Each test starts and
 * ends on the main menu with item 1 chosen.
 */
public class FrontEndTest {

	private static MainGame game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.start();
	}

	@Test
	public void startShowsBothLogosThenLoadsTheMainMenu() {
		assertEquals(Arrays.asList(21, 22, 20, 0), Phone.startStates);
		assertEquals(240, game.getWidth());
		assertEquals(300, game.getHeight());
	}

	@Test
	public void mainMenuStepsThroughItemsSkippingTwoAndWraps() throws Exception {
		// From item 1, each round steps forward once, alternating -5 and KEY_NUM6 (54), so the
		// five rounds open 3, 4, 5, 6, then wrap to item 1's 11; the second loop steps backward
		// with -2 and KEY_NUM4 (52).
		int[] opened = new int[5];
		for (int i = 0; i < 5; i++) {
			Phone.press(i % 2 == 0 ? -5 : 54);
			opened[i] = openAndClose();
		}
		assertArrayEquals(new int[] { 3, 4, 5, 6, 11 }, opened);
		for (int i = 0; i < 5; i++) {
			Phone.press(i % 2 == 0 ? -2 : 52);
			opened[i] = openAndClose();
		}
		assertArrayEquals(new int[] { 6, 5, 4, 3, 11 }, opened);
	}

	private static int openAndClose() throws Exception {
		Phone.press(53);
		int opened = GameScreen.state;
		// Opens the item with KEY_NUM5 (53); the volume screen, state 3, closes with -20 and every
		// other screen with -22.
		Phone.press(opened == 3 ? -20 : -22);
		assertEquals(0, GameScreen.state);
		return opened;
	}

	@Test
	public void volumeBarsStayBetweenZeroAndSix() throws Exception {
		Phone.press(-5);
		Phone.press(-20);
		assertEquals(3, GameScreen.state);
		// Four steps up and seven down exceed the six bars, so the counts hold only if filledBars
		// stops at 6 and at 0; three steps from 0 then leave 3, which -21 keeps.
		for (int i = 0; i < 4; i++) {
			Phone.press(-5);
		}
		assertEquals(6, game.frontEnd.filledBars);
		for (int i = 0; i < 7; i++) {
			Phone.press(52);
		}
		assertEquals(0, game.frontEnd.filledBars);
		for (int i = 0; i < 3; i++) {
			Phone.press(54);
		}
		Phone.press(-21);
		assertEquals(0, GameScreen.state);
		assertEquals(3, game.frontEnd.filledBars);
		Phone.press(-2);
	}

	@Test
	public void aboutAndHelpWrapTheirTextAndScrollWithinIt() throws Exception {
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-20);
		assertEquals(4, GameScreen.state);
		assertLinesFit();
		Phone.hold(-6, 10);
		assertEquals("the about text fits, so it does not scroll", 0, game.frontEnd.scrollOffset);
		Phone.press(-22);
		Phone.press(-5);
		Phone.press(-20);
		assertEquals(5, GameScreen.state);
		assertLinesFit();
		int height = GameConfig.font.getHeight();
		// The test expects at most 8 pixels of scroll a frame: with maxOffset 100, holding 100 / 8
		// + 4 = 16 frames must reach it, while 2 frames stop short.
		int maxOffset = game.frontEnd.lines.size() * height - GameConfig.textAreaHeight;
		assertTrue(maxOffset > 8);
		Phone.hold(-6, 2);
		assertTrue(game.frontEnd.scrollOffset > 0 && game.frontEnd.scrollOffset < maxOffset);
		Phone.hold(-6, maxOffset / 8 + 4);
		assertEquals(maxOffset, game.frontEnd.scrollOffset);
		Phone.hold(-1, maxOffset / 8 + 4);
		assertEquals(0, game.frontEnd.scrollOffset);
		Phone.press(-22);
		assertEquals(0, GameScreen.state);
		// Two steps forward wrap from the help item back to item 1.
		Phone.press(-5);
		Phone.press(-5);
	}

	private static void assertLinesFit() {
		assertTrue(game.frontEnd.lines.size() > 3);
		for (int i = 0; i < game.frontEnd.lines.size(); i++) {
			String line = (String) game.frontEnd.lines.elementAt(i);
			assertTrue(line, GameConfig.font.stringWidth(line) <= GameConfig.textAreaWidth);
		}
	}

	@Test
	public void gameMenuAndLevelMenuGoBackWithTheRightSoftKey() throws Exception {
		Phone.press(-20);
		assertEquals(11, GameScreen.state);
		// -6 then -1 lands on the game-menu entry that opens the level menu, 12.
		Phone.press(-6);
		Phone.press(-1);
		Phone.press(-20);
		assertEquals(12, GameScreen.state);
		Phone.press(-22);
		assertEquals(11, GameScreen.state);
		Phone.press(-22);
		assertEquals(0, GameScreen.state);
	}

	@Test
	public void continueWithNoSavedLevelTakesTheNewGamePath() throws Exception {
		// -6 chooses Continue; the test expects briefing 13 when no level is saved, with both
		// pages already wrapped.
		Phone.openLevelMenuEntry(-6);
		Phone.assertHandedOver(13);
		assertTrue(game.leftLines.size() > 0 && game.rightLines.size() > 0);
		Phone.backToMenu(-22);
	}
}
