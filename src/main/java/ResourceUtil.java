import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading, random numbers, text and timing shared by the screens.
 */
final class ResourceUtil {

	private static final Random random = new Random();

	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A random number from min to max, both included.
	 */
	static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Splits text into lines at each '\n', then between words at separator so that each line fits
	 * width. A word wider than width stays whole on its own line.
	 */
	static Vector wrapText(String text, Font font, int width, String separator) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = "";
			int from = start;
			while (from <= end) {
				int next = text.indexOf(separator, from);
				if (next < 0 || next > end) {
					next = end;
				}
				String word = text.substring(from, next);
				String joined = line.length() == 0 ? word : line + separator + word;
				if (line.length() > 0 && font.stringWidth(joined) > width) {
					lines.addElement(line);
					line = word;
				} else {
					line = joined;
				}
				from = next + separator.length();
			}
			lines.addElement(line);
			start = end + 1;
		}
		return lines;
	}

	static void drawText(String text, int x, int y, int anchor, Graphics g) {
		g.setFont(GameConfig.font);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, anchor);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
