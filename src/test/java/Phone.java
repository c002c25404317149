import static org.junit.Assert.assertEquals;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts THMid once in this JVM in MicroEmulator without a window, as the phone does, and presses
 * its keys.
 */
final class Phone {

	/** The GameScreen states seen while the MIDlet started, in order. */
	static final Vector<Integer> startStates = new Vector<Integer>();

	static MainGame game;

	/** THMid's display, kept so that the MIDlet need not be looked up again once it has exited. */
	private static Display screen;

	static synchronized MainGame start() throws Exception {
		if (game == null) {
			GameScreen.state = -1;
			Headless.main(new String[] { "--device", "handset/device.xml", "--appclassloader", "system",
					"--rms", "memory", "THMid" });
			long end = System.currentTimeMillis() + 30000;
			while (!(GameScreen.state == 0 && startStates.size() > 1) && System.currentTimeMillis() < end) {
				int state = GameScreen.state;
				if (state != -1 && (startStates.isEmpty() || startStates.lastElement() != state)) {
					startStates.addElement(state);
				}
				Thread.sleep(2);
			}
			startStates.addElement(GameScreen.state);
			screen = Display.getDisplay(THMid.midlet);
			game = (MainGame) screen.getCurrent();
		}
		return game;
	}

	/** Presses and releases a key, then waits until the MIDlet has handled it. */
	static void press(int keyCode) throws InterruptedException {
		DisplayAccess display = display();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		settle();
	}

	/** Holds a key down for the given number of frames. */
	static void hold(int keyCode, int frames) throws InterruptedException {
		DisplayAccess display = display();
		display.keyPressed(keyCode);
		Thread.sleep(frames * 50L);
		display.keyReleased(keyCode);
		settle();
	}

	/** Waits for the queued key events, then for two frames of the game loop. */
	static void settle() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		screen.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
		Thread.sleep(120);
	}

	/** Waits until the transition has handed over to screenId or gone back to the main menu. */
	static void awaitTransition() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (GameScreen.state == 20 && game.screenId == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** From the main menu, opens the level menu and chooses New game (up) or Continue (down). */
	static void openLevelMenuEntry(int upOrDown) throws InterruptedException {
		press(-20);
		press(-1);
		press(-20);
		press(upOrDown);
		press(-20);
		awaitTransition();
	}

	static void assertHandedOver(int screenId) throws InterruptedException {
		awaitTransition();
		// GameScreen sets screenId just before it starts the music
		settle();
		assertEquals(screenId, game.screenId);
		assertEquals(Player.STARTED, MainGame.currentMusic.player.getState());
	}

	static void backToMenu(int keyCode) throws InterruptedException {
		press(keyCode);
		awaitTransition();
		assertEquals(0, GameScreen.state);
	}
}
