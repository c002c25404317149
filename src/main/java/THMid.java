import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the one MainGame and starts its loop.
 */
public final class THMid extends MIDlet {

	static THMid midlet;

	protected void startApp() {
		if (midlet == null) {
			midlet = this;
			MainGame game = new MainGame();
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		midlet = null;
	}
}
