import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Runs in a JVM of its own (see the pom), because the MIDlet is gone afterwards.
 */
public class ExitTest {

	@Test
	public void exitGoesBackOrClosesTheMidlet() throws Exception {
		Phone.start();
		Phone.press(-2);
		Phone.press(-20);
		assertEquals(6, GameScreen.state);
		Phone.press(-22);
		assertEquals(0, GameScreen.state);
		Phone.press(-20);
		Phone.press(-21);
		assertNotSame("the emulator's launcher took over", THMid.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
