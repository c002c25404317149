/*
 * Static, mutable settings shared across the game: the small system font, screen, text-area and
 * grid sizes, menu layout numbers, sound and vibration flags, and the highest level.
 */
import javax.microedition.lcdui.Font;

public final class GameConfig {

	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static int screenWidth = 240;
	static int screenHeight = 300;

	static int scrollStep = 8;

	static int textAreaWidth = 145;
	static int textAreaHeight = 138;

	static int menuStartY = 244;

	static int itemWidth = 39;

	static int gridCols = 19;
	static int gridRows = 15;

	static int buttonWidth = 35;
	static int buttonHeight = 11;

	static int bombCount = 11;

	static int minimumOffset = -6;

	static boolean soundEnabled = true;
	static boolean vibrateEnabled = false;

	static int maxLevel  = 10;
}
