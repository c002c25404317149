/*
 * Runs the front end: two logo screens revealed and covered cell by cell, the main menu, volume,
 * about, help and exit screens, the game and level sub-menus, and a timed loading transition into
 * play. A host calls update with the held-key bits, handleKey for single presses, and paint,
 * paintContent and paintSoftKeys to draw, all steered by the static state value. Menu screens are
 * cut out of sprite strips by clipping and shifting one image. startTransition stores a target in
 * pendingAction; update then runs a frame-by-frame schedule on the shared MainGame that frees or
 * reloads images, picks music and switches game.screenId.
 */
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class GameScreen {

	/**
	 * Values 1 and 3 to 6 double as main menu indices, so handleKey can assign menuIndex straight
	 * to state, and as rows of menuStr.png, where row state - 1 is a screen's title.
	 */
	private static final int GAME_ICON_STATE_MAIN = 0;
	private static final int GAME_ICON_STATE_NO_MENU = 1;
	private static final int GAME_ICON_STATE_ABOUT = 2;
	private static final int GAME_ICON_STATE_VOLUME = 3;
	private static final int GAME_ICON_STATE_ABOUT_TEXT = 4;
	private static final int GAME_ICON_STATE_HELP_TEXT = 5;
	private static final int GAME_ICON_STATE_EXIT_CONFIRMATION = 6;

	/**
	 * These sit outside the 1 to 6 menu range, so no menu choice can land on them by direct
	 * assignment.
	 */
	private static final int GAME_ICON_STATE_TRANSITION = 20;
	private static final int GAME_ICON_STATE_LOGO_1 = 21;
	private static final int GAME_ICON_STATE_LOGO_2 = 22;

	private static final int GAME_ICON_STATE_GAME_MENU = 11;

	private static final int GAME_ICON_STATE_LEVEL_MENU = 12;

	Image menuStrImage;
	private Image imageStrImage;
	Image backImage;
	Image volumeImage;
	private Image softLeftImage;
	private Image softRightImage;
	private Image loadingImage;
	private Image mainBackImage;
	Image arrowImage;

	private Image logo1Image;
	private Image logo2Image;

	private Image exitImage;
	private String aboutText = "Top Hacker v1.0\n"
			+ "Mobile Games\n"
			+ "Copyright, 2010\n"
			+ "Example Studio Ltd\n"
			+ "www.studio.example\n" + "All rights reserved.\n";

	String controlsText = "Controls:\nEach match is made up of a grid with numbers. Your objective is to occupy a larger area of the grid than the enemy, and you shall win. Select the grid to occupy by selecting the number on the grid using the corresponding key on your keypad.\n"
			+ "\n"
			+ " Notes: \n- You can only select unoccupied grids that are touching the immediate one that is occupied.\n- Press the same number key multiple times to alternate between multiple grids bearing the same number.\n"
			+ "- Beware of bombs. Occupying a grid beside a bomb shall cause it to explode, which will revert the 8 grids around it to being unoccupied.\n";

	/**
	 * Wrapped lines of the about or help text; scrollOffset is how many pixels the list is moved
	 * up inside the text area.
	 */
	Vector lines = new Vector();
	int scrollOffset = 0;

	private int scrollStep = GameConfig.scrollStep;
	final int textAreaWidth = GameConfig.textAreaWidth;

	private int textAreaHeight = GameConfig.textAreaHeight;

	private int screenWidth = GameConfig.screenWidth;
	private int screenHeight = GameConfig.screenHeight;

	/**
	 * When true, the two soft key sprites swap screen sides.
	 */
	private static boolean mirrored = false;

	private static Font font = GameConfig.font;

	static int state;

	private int gridCols = GameConfig.gridCols;

	private int gridRows = GameConfig.gridRows;
	/**
	 * One value per cell of a gridRows by gridCols mask laid over each logo; a cell is painted
	 * over while its value is above animFrame.
	 */
	private int[][] grid;
	/**
	 * Main menu position, 1 to 6; 2 is skipped while browsing, and 1 leads to the game menu.
	 */
	private int menuIndex;
	private int slideOffset;
	private int slideSpeed;
	private int menuY = GameConfig.menuStartY;

	/**
	 * Volume level shown as bars; the transition also turns it into a music volume percent.
	 */
	int filledBars;
	int totalBars;

	private MainGame game;

	private int gameMenuOption;
	private int levelMenuOption;
	/**
	 * Target given to startTransition: 13, 15, 2 or GAME_ICON_STATE_MAIN, and -1 before any
	 * transition.
	 */
	private int pendingAction;
	private boolean animForward;

	/**
	 * Reveal step of the logo animation, counted up to 15 and back down to 0 by update.
	 */
	private int animFrame;
	private int frameCounter;
	/**
	 * Transition length in updates; frames 2, 3, frameLimit / 2 and frameLimit each trigger a
	 * step.
	 */
	private int frameLimit;
	private boolean musicPending;

	GameScreen(MainGame mainGame) {

		menuIndex = 1;

		slideOffset = 0;
		slideSpeed = 4;

		filledBars = 3;
		totalBars = 6;

		gameMenuOption = 0;
		levelMenuOption = 0;
		pendingAction = -1;
		animForward = true;

		animFrame = 1;

		frameCounter = 0;
		frameLimit = 20;

		musicPending = false;

		grid = new int[gridRows][gridCols];
		game = mainGame;

		logo1Image = ResourceUtil.loadImage("/logo1.png");
		logo2Image = ResourceUtil.loadImage("/logo2.png");
		// Gives each mask cell a random reveal threshold, so cells uncover in a scattered order.
		for (int i = gridCols - 1; i >= 0; i--) {
			for (int j = gridRows - 1; j >= 0; j--) {
				this.grid[j][i] = ResourceUtil.randomInt(0, 15);
			}
		}

		// Starts on the first logo; loadImages runs now so the menu and loading images exist
		// before any later state paints them.
		state = GAME_ICON_STATE_LOGO_1;
		loadImages();
	}

	final void paint(Graphics g) {
		// Resets the clip because the other paint methods leave it set to their last sprite.
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (state) {
		case GAME_ICON_STATE_MAIN:
			g.drawImage(mainBackImage, 0, 0, 0);
			break;

		case GAME_ICON_STATE_NO_MENU:
			break;

		case GAME_ICON_STATE_LOGO_1:
		case GAME_ICON_STATE_LOGO_2:
			break;

		case GAME_ICON_STATE_TRANSITION:
			g.setColor(0x0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			int imageWidth = loadingImage.getWidth();
			int imageHeight = loadingImage.getHeight();
			// Centres the loading image horizontally and puts its top one image height above the
			// screen middle.
			int progressX = (screenWidth - imageWidth) / 2;
			int progressY = screenHeight / 2 - imageHeight;

			g.setColor(3707602);

			int barHeight = imageHeight / 2;

			int barStartY = progressY + barHeight;

			// Grows the bar with the transition; with a 100-pixel image at frame 10 of 20 it is 50
			// pixels wide.
			int barWidth = (imageWidth * frameCounter) / frameLimit;

			g.fillRect(progressX, barStartY, barWidth, barHeight);

			// Drawn after the bar at progressY, so the image covers the top half and the bar shows
			// in the lower half.
			g.drawImage(loadingImage, progressX, barStartY - barHeight, 0);
			break;

		default:
			g.drawImage(backImage, 0, 0, 0);
			break;
		}
	}

	/**
	 * Draws the left and right soft key labels for the current state; the logo, transition and
	 * no-menu states show none.
	 */
	final void paintSoftKeys(Graphics g) {
		if (state == GAME_ICON_STATE_LOGO_1) {
			return;
		}

		if (state == GAME_ICON_STATE_LOGO_2) {
			return;
		}

		if (state == GAME_ICON_STATE_TRANSITION) {
			return;
		}

		if (state == GAME_ICON_STATE_NO_MENU) {
			return;
		}

		int softSpriteWidth = softRightImage.getWidth();
		// Only the top half of each soft key sprite is shown, through the clip set below.
		int softSpriteHeight = softRightImage.getHeight() / 2;
		// Puts the key half a sprite height above the bottom edge; the x offset is a quarter
		// sprite width from the side.
		int spriteOffsetY = screenHeight - softSpriteHeight * 3 / 2;
		int spriteOffsetX = softSpriteWidth / 4;
		if (mirrored) {
			spriteOffsetX = screenWidth - softSpriteWidth - spriteOffsetX;
		}

		g.setClip(spriteOffsetX, spriteOffsetY, softSpriteWidth,
				softSpriteHeight);
		switch (state) {
		case GAME_ICON_STATE_VOLUME:
		case GAME_ICON_STATE_ABOUT:
		case GAME_ICON_STATE_LEVEL_MENU:
		case GAME_ICON_STATE_GAME_MENU:
		case GAME_ICON_STATE_EXIT_CONFIRMATION:
			g.drawImage(softLeftImage, spriteOffsetX, spriteOffsetY, 0);
			break;
		}

		// The second key goes on the other side of the screen from the first.
		if (mirrored) {
			spriteOffsetX = (softSpriteWidth / 4);
		} else {
			spriteOffsetX = screenWidth - softSpriteWidth
					- (softSpriteWidth / 4);
		}

		g.setClip(spriteOffsetX, spriteOffsetY, softSpriteWidth,
				softSpriteHeight);
		switch (state) {
		case GAME_ICON_STATE_ABOUT:
		case GAME_ICON_STATE_LEVEL_MENU:
		case GAME_ICON_STATE_GAME_MENU:
		case GAME_ICON_STATE_ABOUT_TEXT:
		case GAME_ICON_STATE_HELP_TEXT:
		case GAME_ICON_STATE_EXIT_CONFIRMATION:
		case GAME_ICON_STATE_NO_MENU:
			g.drawImage(softRightImage, spriteOffsetX, spriteOffsetY, 0);
			break;
		}
	}

	final void paintContent(Graphics g) {
		int itemWidth;
		int itemHeight;
		int offsetX;

		switch (state) {

		case GAME_ICON_STATE_LEVEL_MENU: {
			// imageStr.png is a grid of 2 columns by 9 rows. Column 1 holds the highlighted look
			// and column 0 the plain one. This menu uses rows 2 and 3, while GAME_MENU uses rows 0
			// and 1.
			itemWidth = imageStrImage.getWidth() / 2;
			itemHeight = imageStrImage.getHeight() / 9;

			offsetX = (screenWidth - itemWidth) / 2;
			int offsetY = (screenHeight - itemHeight * 6) / 2;

			g.setClip(offsetX, offsetY, itemWidth, itemHeight);
			// Shifting left by one item width when the option is 0 brings column 1, the
			// highlighted look, under the clip; with option 1 the plain column 0 shows.
			g.drawImage(imageStrImage, offsetX
					- (1 - levelMenuOption) * itemWidth, offsetY
					- itemHeight * 2, 0);

			if (levelMenuOption == 0) {
				// Two clips show the left half of arrowImage to the left of the item and its right
				// half to the right, so one sprite gives both arrows.
				g.setClip(offsetX - arrowImage.getWidth(), offsetY
						+ (itemHeight - arrowImage.getHeight()) / 2,
						arrowImage.getWidth() / 2, itemHeight);
				g.drawImage(arrowImage, offsetX - arrowImage.getWidth(), offsetY
						+ (itemHeight - arrowImage.getHeight()) / 2, 0);
				g.setClip(offsetX + itemWidth + arrowImage.getWidth() / 2,
						offsetY + (itemHeight - arrowImage.getHeight()) / 2,
						arrowImage.getWidth() / 2, itemHeight);
				g.drawImage(arrowImage, offsetX + itemWidth, offsetY
						+ (itemHeight - arrowImage.getHeight()) / 2, 0);
			}

			// Second item sits two rows down and uses row 3, highlighted when levelMenuOption is
			// 1.
			offsetY += itemHeight * 2;
			g.setClip(offsetX, offsetY, itemWidth, itemHeight);
			g.drawImage(imageStrImage, offsetX - levelMenuOption * itemWidth,
					offsetY - itemHeight * 3, 0);

			if (levelMenuOption == 1) {
				g.setClip(offsetX - arrowImage.getWidth(), offsetY
						+ (itemHeight - arrowImage.getHeight()) / 2,
						arrowImage.getWidth() / 2, itemHeight);
				g.drawImage(arrowImage, offsetX - arrowImage.getWidth(), offsetY
						+ (itemHeight - arrowImage.getHeight()) / 2, 0);
				g.setClip(offsetX + itemWidth + arrowImage.getWidth() / 2,
						offsetY + (itemHeight - arrowImage.getHeight()) / 2,
						arrowImage.getWidth() / 2, itemHeight);
				g.drawImage(arrowImage, offsetX + itemWidth, offsetY
						+ (itemHeight - arrowImage.getHeight()) / 2, 0);
			}
			break;
		}

		case GAME_ICON_STATE_MAIN: {
			// menuStr.png holds six stacked rows; row menuIndex - 1 is shifted under a one-row
			// clip at menuY.
			itemWidth = menuStrImage.getWidth();
			itemHeight = menuStrImage.getHeight() / 6;
			offsetX = (screenWidth - itemWidth) / 2;
			g.setClip(offsetX, menuY, itemWidth, itemHeight);
			g.drawImage(menuStrImage, offsetX, menuY
					- (menuIndex - 1) * itemHeight, 0);
			break;
		}

		case GAME_ICON_STATE_NO_MENU:
			break;

		case GAME_ICON_STATE_LOGO_1: {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
			offsetX = (screenWidth - logo1Image.getWidth()) / 2;
			int tempOffsetY = (screenHeight - logo1Image.getHeight()) / 2;
			g.drawImage(logo1Image, offsetX, tempOffsetY, 0);
			// cells whose random value is above the current frame stay covered
			for (int m = gridCols - 1; m >= 0; m--) {
				for (int n = gridRows - 1; n >= 0; n--) {
					if (this.grid[n][m] > animFrame) {
						g.fillRect(offsetX + (logo1Image.getWidth() * m)
								/ gridCols, tempOffsetY
								+ (logo1Image.getHeight() * n) / gridRows,
								logo1Image.getWidth() / gridCols + 1,
								logo1Image.getHeight() / gridRows + 1);
					}
				}
			}
			break;
		}

		case GAME_ICON_STATE_LOGO_2: {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
			offsetX = (screenWidth - logo2Image.getWidth()) / 2;
			int tempOffsetY = (screenHeight - logo2Image.getHeight()) / 2;
			g.drawImage(logo2Image, offsetX, tempOffsetY, 0);
			for (int m = gridCols - 1; m >= 0; m--) {
				for (int n = gridRows - 1; n >= 0; n--) {
					if (this.grid[n][m] > animFrame) {
						g.fillRect(offsetX + (logo2Image.getWidth() * m)
								/ gridCols, tempOffsetY
								+ (logo2Image.getHeight() * n) / gridRows,
								logo2Image.getWidth() / gridCols + 1,
								logo2Image.getHeight() / gridRows + 1);
					}
				}
			}
			break;
		}

		case GAME_ICON_STATE_ABOUT:
		case GAME_ICON_STATE_VOLUME:
		case GAME_ICON_STATE_ABOUT_TEXT:
		case GAME_ICON_STATE_HELP_TEXT:
		case GAME_ICON_STATE_EXIT_CONFIRMATION: {
			itemWidth = menuStrImage.getWidth();
			itemHeight = menuStrImage.getHeight() / 6;
			offsetX = (screenWidth - itemWidth) / 2;
			// The title row for state s is row s - 1 of menuStr.png, e.g. volume (3) shows row 2
			// and exit (6) shows row 5.
			int clipY = itemHeight * 4;
			g.setClip(offsetX, clipY, itemWidth, itemHeight);
			g.drawImage(menuStrImage, offsetX, clipY - ((state - 1) * itemHeight), 0);

			if (state == GAME_ICON_STATE_VOLUME) {
				int arrowWidth = arrowImage.getWidth() / 2;
				int arrowHeight = arrowImage.getHeight();
				// Six bars of half the volume sprite width with half-width gaps span 11 half
				// widths; adding 8 half arrow widths and halving the remainder centres the row.
				int arrowX = (screenWidth - (volumeImage.getWidth() * 11 / 2 + arrowWidth * 8)) / 2;
				int arrowY = (screenHeight - arrowHeight) / 2;
				g.setClip(arrowX, arrowY, arrowWidth, arrowHeight);
				// Drawing one half width to the left puts the right half of arrowImage in the
				// clip; the right arrow below shows the left half.
				g.drawImage(arrowImage, arrowX - arrowWidth, arrowY, 0);
				int barsStartX = arrowX + arrowWidth * 6;
				int rightArrowX = barsStartX + (arrowWidth + volumeImage.getWidth() * 11 / 2);
				g.setClip(rightArrowX, arrowY, arrowWidth, arrowHeight);
				g.drawImage(arrowImage, rightArrowX, arrowY, 0);
				// Works out to arrowX + 4 * arrowWidth, so the bars start after the left arrow
				// plus a gap and end 3 * arrowWidth before the right arrow.
				int barX = rightArrowX - (arrowWidth * 3 + volumeImage.getWidth() * 11 / 2);
				int barY = arrowY + (arrowHeight - volumeImage.getHeight()) / 2;
				int barWidth = volumeImage.getWidth() / 2;
				int barHeight = volumeImage.getHeight();
				// filled bars use the left half of the sprite, empty bars the right half
				for (int bar = 0; bar < filledBars; bar++) {
					g.setClip(barX, barY, barWidth, barHeight);
					g.drawImage(volumeImage, barX, barY, 0);
					barX += barWidth * 2;
				}
				for (int bar = filledBars; bar < totalBars; bar++) {
					g.setClip(barX, barY, barWidth, barHeight);
					g.drawImage(volumeImage, barX - barWidth, barY, 0);
					barX += barWidth * 2;
				}
			} else if (state == GAME_ICON_STATE_ABOUT_TEXT
					|| state == GAME_ICON_STATE_HELP_TEXT) {
				int textX = (screenWidth - textAreaWidth) / 2;
				int textY = clipY + itemHeight * 2;
				int lineHeight = font.getHeight();
				g.setClip(0, textY, screenWidth, textAreaHeight);
				// Lines start above the clip by scrollOffset; anything outside the text area is
				// clipped away.
				int lineY = textY - scrollOffset;
				for (int i = 0; i < lines.size(); i++) {
					ResourceUtil.drawText((String) lines.elementAt(i),
							textX, lineY, 0, g);
					lineY += lineHeight;
				}
			} else if (state == GAME_ICON_STATE_EXIT_CONFIRMATION) {
				itemWidth = exitImage.getWidth();
				itemHeight = exitImage.getHeight();
				offsetX = (screenWidth - itemWidth) / 2;
				int exitY = (screenHeight - itemHeight) / 2;
				g.setClip(offsetX, exitY, itemWidth, itemHeight);
				g.drawImage(exitImage, offsetX, exitY, 0);
			}
			break;
		}

		case GAME_ICON_STATE_GAME_MENU: {
			itemWidth = imageStrImage.getWidth() / 2;
			itemHeight = imageStrImage.getHeight() / 9;

			offsetX = (screenWidth - itemWidth) / 2;
			int tempOffsetY = (screenHeight - itemHeight * 6) / 2;

			g.setClip(offsetX, tempOffsetY, itemWidth, itemHeight);
			g.drawImage(imageStrImage, offsetX
					- (1 - gameMenuOption) * itemWidth, tempOffsetY, 0);

			if (gameMenuOption == 0) {
				g.setClip(offsetX - arrowImage.getWidth(), tempOffsetY
						+ (itemHeight - arrowImage.getHeight()) / 2,
						arrowImage.getWidth() / 2, itemHeight);
				g.drawImage(arrowImage, offsetX - arrowImage.getWidth(),
						tempOffsetY
								+ (itemHeight - arrowImage.getHeight()) / 2, 0);
				g.setClip(offsetX + itemWidth + arrowImage.getWidth() / 2,
						tempOffsetY
								+ (itemHeight - arrowImage.getHeight()) / 2,
						arrowImage.getWidth() / 2, itemHeight);
				g.drawImage(arrowImage, offsetX + itemWidth, tempOffsetY
						+ (itemHeight - arrowImage.getHeight()) / 2, 0);
			}

			tempOffsetY += itemHeight * 2;
			g.setClip(offsetX, tempOffsetY, itemWidth, itemHeight);
			g.drawImage(imageStrImage, offsetX - gameMenuOption * itemWidth,
					tempOffsetY - itemHeight, 0);

			if (gameMenuOption == 1) {
				g.setClip(offsetX - arrowImage.getWidth(), tempOffsetY
						+ (itemHeight - arrowImage.getHeight()) / 2,
						arrowImage.getWidth() / 2, itemHeight);
				g.drawImage(arrowImage, offsetX - arrowImage.getWidth(),
						tempOffsetY
								+ (itemHeight - arrowImage.getHeight()) / 2, 0);
				g.setClip(offsetX + itemWidth + arrowImage.getWidth() / 2,
						tempOffsetY
								+ (itemHeight - arrowImage.getHeight()) / 2,
						arrowImage.getWidth() / 2, itemHeight);
				g.drawImage(arrowImage, offsetX + itemWidth, tempOffsetY
						+ (itemHeight - arrowImage.getHeight()) / 2, 0);
			}
			break;
		}

		case GAME_ICON_STATE_TRANSITION:
			break;

		default:
			break;
		}
	}

	/**
	 * Handles one key press for the current state; negative codes are device soft and direction
	 * keys as the inline comments mark, the others are number keys.
	 */
	final void handleKey(int keyCode) {
		switch (state) {
		case GAME_ICON_STATE_MAIN: {

			switch (keyCode) {
			case -22: // right soft key
				switch (state) {
				case GAME_ICON_STATE_ABOUT_TEXT:
				case GAME_ICON_STATE_HELP_TEXT:
				case GAME_ICON_STATE_EXIT_CONFIRMATION:
					state = GAME_ICON_STATE_MAIN;
					break;
				}
				break;

			case -21: // left soft key
				if (state == GAME_ICON_STATE_EXIT_CONFIRMATION) {
					THMid.midlet.notifyDestroyed();
				}
				break;

			case -20: // select
			case GameCanvas.KEY_NUM5:
				// About and help text are wrapped again and scrolled to the top each time they are
				// opened.
				if (menuIndex == 4) {
					lines = ResourceUtil.wrapText(aboutText, font,
							textAreaWidth, " ");
					scrollOffset = 0;
				} else if (menuIndex == 5) {
					lines = ResourceUtil.wrapText(controlsText, font,
							textAreaWidth, " ");
					scrollOffset = 0;
				}

				// Menu index 1 becomes the no-menu state and is sent on to the game menu.
				state = menuIndex;
				if (state == GAME_ICON_STATE_NO_MENU) {
					state = GAME_ICON_STATE_GAME_MENU;
				}

				break;

			case -2: // left
			case GameCanvas.KEY_NUM4:
				// Wraps from 1 to 6 and steps over 2, so left from 3 gives 1 and left from 1 gives
				// 6.
				menuIndex--;
				if (menuIndex == 0) {
					menuIndex = 6;
				}
				if (menuIndex == GAME_ICON_STATE_ABOUT) {
					menuIndex--;
				}
				// Starts the slide that update eases back to 0, from the side opposite the key.
				slideOffset = menuStrImage.getWidth();
				break;

			case -5: // right
			case GameCanvas.KEY_NUM6:
				menuIndex++;
				if (menuIndex == 7) {
					menuIndex = 1;
				}
				if (menuIndex == GAME_ICON_STATE_ABOUT) {
					menuIndex++;
				}
				slideOffset = -menuStrImage.getWidth();
				break;
			}

			break;
		}

		case GAME_ICON_STATE_ABOUT: {

			switch (keyCode) {
			case -22:
				state = GAME_ICON_STATE_MAIN;
				break;

			case -21:
			case -20:
			case GameCanvas.KEY_NUM5:
			case -2:
			case GameCanvas.KEY_NUM4:

				break;
			}

			break;
		}

		case GAME_ICON_STATE_ABOUT_TEXT:
			if (keyCode == -22) {
				state = GAME_ICON_STATE_MAIN;
			}

			break;

		case GAME_ICON_STATE_HELP_TEXT:
			if (keyCode == -22) {
				state = GAME_ICON_STATE_MAIN;
			}
			break;

		case GAME_ICON_STATE_EXIT_CONFIRMATION:
			if (keyCode == -21) {
				THMid.midlet.notifyDestroyed();
				break;
			}
			if (keyCode == -22) {
				state = GAME_ICON_STATE_MAIN;
			}
			break;

		// Left and right change the volume, clamped to 0 through totalBars; the soft and select
		// keys return to the menu.
		case GAME_ICON_STATE_VOLUME: {
			switch (keyCode) {
			case -21:
			case -20:
			case GameCanvas.KEY_NUM5:
				state = GAME_ICON_STATE_MAIN;
				break;

			case -5:
			case GameCanvas.KEY_NUM6:
				filledBars++;
				if (filledBars > totalBars) {
					filledBars = totalBars;
				}
				break;

			case -2:
			case GameCanvas.KEY_NUM4:
				filledBars--;
				if (filledBars < 0) {
					filledBars = 0;
				}
				break;
			}

			break;
		}

		case GAME_ICON_STATE_GAME_MENU:
			switch (keyCode) {

			case -22:
				state = GAME_ICON_STATE_MAIN;
				break;

			case -21:
			case -20:
			case GameCanvas.KEY_NUM5:
				// Option 0 opens the level menu; option 1 starts the transition with target 13.
				if (gameMenuOption == 0) {
					state = GAME_ICON_STATE_LEVEL_MENU;
					break;
				}
				if (gameMenuOption == 1) {
					this.startTransition(13);
					break;
				}
				break;

			case -1: // up
			case GameCanvas.KEY_NUM2:
				gameMenuOption = 0;
				break;

			case -6: // down
			case GameCanvas.KEY_NUM8:
				gameMenuOption = 1;
				break;
			}
			break;

		case GAME_ICON_STATE_LEVEL_MENU:
			switch (keyCode) {
			case -22:
				state = GAME_ICON_STATE_GAME_MENU;
				break;

			case -21:
			case -20:
			case GameCanvas.KEY_NUM5:
				// Option 0 starts transition 15, option 1 transition 2, which update switches to
				// 15 when no saved record exists.
				if (levelMenuOption == 0) {
					this.startTransition(15);
					break;
				}
				if (levelMenuOption == 1) {
					this.startTransition(2);
					break;
				}
				break;

			case -1:
			case GameCanvas.KEY_NUM2:
				levelMenuOption = 0;
				break;

			case -6:
			case GameCanvas.KEY_NUM8:
				levelMenuOption = 1;
				break;
			}
			break;
		}
	}

	/**
	 * Per-frame work: held-key scrolling, menu slide easing, the transition schedule and the logo
	 * animation.
	 */
	final void update(int keyStates) {
		switch (state) {
		case GAME_ICON_STATE_ABOUT_TEXT:
		case GAME_ICON_STATE_HELP_TEXT:
			if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
				scrollOffset -= scrollStep;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
			}

			if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
				scrollOffset += scrollStep;
				// With a 12-pixel font, 20 lines give 240 - 138 = 102 pixels of scroll; text
				// shorter than the area stays at 0.
				int maxOffset = lines.size() * font.getHeight() - textAreaHeight;
				if (scrollOffset > maxOffset) {
					if (lines.size() * font.getHeight() > textAreaHeight) {
						scrollOffset = maxOffset;
						break;
					}
					scrollOffset = 0;
				}

			}
			break;

		case GAME_ICON_STATE_MAIN:
			// Moves the slide toward 0 by slideSpeed each frame, clamped so it never passes 0.
			if (slideOffset > 0) {
				slideOffset -= slideSpeed;
				if (slideOffset < 0) {
					slideOffset = 0;
				}
			} else if (slideOffset < 0) {
				slideOffset += slideSpeed;
				if (slideOffset > 0) {
					slideOffset = 0;
				}
			}

			break;

		case GAME_ICON_STATE_TRANSITION:
			frameCounter++;
			if (frameCounter == 2) {
				// Leaving the menus for play releases all menu images; only the loading image is
				// kept for the rest of the transition.
				if (pendingAction == 15 || pendingAction == 13
						|| pendingAction == 2) {
					backImage = null;
					mainBackImage = null;
					softLeftImage = null;
					softRightImage = null;
					menuStrImage = null;
					volumeImage = null;
					exitImage = null;
					imageStrImage = null;
					arrowImage = null;

				} else if (pendingAction == GameScreen.GAME_ICON_STATE_MAIN) {
					if (MainGame.currentMusic != null) {
						try {
							MainGame.currentMusic.player.stop();
						} catch (MediaException e) {
							e.printStackTrace();
						}
						MainGame.currentMusic = null;
					}
					game.resetGame();

				}
			}

			if (frameCounter == 3) {
				if (pendingAction == 15 || pendingAction == 13
						|| pendingAction == 2) {
					game.resumeScreen();
				} else if (pendingAction == GameScreen.GAME_ICON_STATE_MAIN) {
					loadImages();
				}
			}
			// Halfway through, the music for the target is created and game text is wrapped; saved
			// music for 13 is set up through soundSettings mode 1.
			if (frameCounter == frameLimit / 2) {
				if (pendingAction == 13) {
					if (game.soundSettings == null) {
						game.soundSettings = new SoundSettings();
					}
					MainGame.currentMusic = new MidiPlayer("/bMusic.mid");
					game.soundSettings.mode = 1;
					game.soundSettings.apply(1);
				} else if (pendingAction == 15) {
					game.leftLines = ResourceUtil.wrapText(game.labels[0],
							font, game.textWidth, " ");
					game.rightLines = ResourceUtil.wrapText(game.labels[1],
							font, game.textWidth, " ");
					MainGame.currentMusic = new MidiPlayer("/mMusic.mid");
					game.pageIndex = 0;
				} else if (pendingAction == 2) {
					// No saved record turns this into a 15 transition, so the frame-limit step
					// below takes the 15 branch.
					if (!game.hasSavedRecord()) {
						System.out.println("no saving record");
						pendingAction = 15;
						game.leftLines = ResourceUtil.wrapText(game.labels[0],
								font, game.textWidth, " ");
						game.rightLines = ResourceUtil.wrapText(game.labels[1],
								font, game.textWidth, " ");
						MainGame.currentMusic = new MidiPlayer("/mMusic.mid");
						game.pageIndex = 0;
					} else {
						System.out.println("find saving record");
						MainGame.currentMusic = new MidiPlayer("/bMusic.mid");
					}
				} else if (pendingAction == GameScreen.GAME_ICON_STATE_MAIN
						&& musicPending) {
					game.startMenuMusic();
				}
			}
			// Final frame hands control to the game screen for the target, or returns the front
			// end to the main menu, then rewinds the counter.
			if (frameCounter == frameLimit) {
				if (pendingAction == 15) {
					game.screenId = 13;
					game.soundSettings.position = 0;
					MainGame.currentMusic.play();
					// Volume as a percent of the bars, e.g. 3 of 6 bars gives 3 * 100 / 6 = 50.
					MainGame.currentMusic.setVolume(game.frontEnd.filledBars
							* 100 / game.frontEnd.totalBars);
				} else if (pendingAction == 13) {
					game.screenId = 2;
					game.soundSettings.position = 0;
					MainGame.currentMusic.play();
					MainGame.currentMusic.setVolume(game.frontEnd.filledBars
							* 100 / game.frontEnd.totalBars);
				} else if (pendingAction == 2) {
					game.screenId = 10;
					game.grid = game.buildGrid(game.level);
					game.selectedCell = 0;
					game.soundSettings.position = 0;
					MainGame.currentMusic.play();
					MainGame.currentMusic.setVolume(game.frontEnd.filledBars
							* 100 / game.frontEnd.totalBars);
				} else if (pendingAction == GameScreen.GAME_ICON_STATE_MAIN) {
					state = GAME_ICON_STATE_MAIN;
				}
				frameCounter = 0;
			}
			break;

		case GAME_ICON_STATE_LOGO_1:
		case GAME_ICON_STATE_LOGO_2:
			// At frame 15 the logo holds for 1.2 seconds and the animation turns to count down; at
			// 0 it turns back up.
			if (animFrame == 15) {
				ResourceUtil.pause(1200L);
				animForward = false;
			} else if (animFrame == 0) {
				animForward = true;
			}
			if (animForward) {
				animFrame++;
			} else {
				animFrame--;
			}

			// Once fully covered again, the first logo is dropped and the second begins; after the
			// second, the transition to the main menu starts.
			if (animFrame == 0) {
				switch (state) {
				case GAME_ICON_STATE_LOGO_1:
					logo1Image = null;
					loadImages();
					state = GAME_ICON_STATE_LOGO_2;
					break;

				case GAME_ICON_STATE_LOGO_2:
					startTransition(GameScreen.GAME_ICON_STATE_MAIN);
					logo2Image = null;
					break;
				}
				break;
			}

			break;
		}
	}

	/**
	 * Loads every menu sprite; called at start-up, after the first logo and when a transition
	 * returns to the menu after the images were released.
	 */
	private void loadImages() {
		arrowImage = ResourceUtil.loadImage("/sArrow.png");
		loadingImage = ResourceUtil.loadImage("/loading.png");
		backImage = ResourceUtil.loadImage("/back.png");
		mainBackImage = ResourceUtil.loadImage("/mainback.png");
		softLeftImage = ResourceUtil.loadImage("/softL.png");
		softRightImage = ResourceUtil.loadImage("/softR.png");
		menuStrImage = ResourceUtil.loadImage("/menuStr.png");
		ResourceUtil.loadImage("/arrow.png");
		volumeImage = ResourceUtil.loadImage("/volume.png");
		exitImage = ResourceUtil.loadImage("/exit.png");
		imageStrImage = ResourceUtil.loadImage("/imageStr.png");
	}

	/**
	 * Records the target, restarts the frame count and enters the transition state; game.screenId
	 * is set to 0 after musicPending is decided from it.
	 */
	final void startTransition(int nextState) {
		pendingAction = nextState;
		frameCounter = 0;
		state = GAME_ICON_STATE_TRANSITION;
		// Coming from screen 1 or 10 marks menu music to be started when the transition returns to
		// the menu.
		if (game.screenId == 1 || game.screenId == 10) {
			musicPending = true;
		}
		game.screenId = 0;
	}
}
