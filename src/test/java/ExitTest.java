/*
 * Starts the MIDlet, presses up from the settled main menu to reach its last item, selects it, and
 * checks that the MIDlet has ended with Game.music cleared.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The last main menu item ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitStopsTheMusicAndEndsTheMidlet() {
		Emu.toMenu();
		Object game = Game.midlet;
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		Emu.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
		assertNull(Game.music);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}
