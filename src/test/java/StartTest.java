/*
 * Runs the intro to the main menu and checks the install code kept in option "temp", then checks
 * that the cursor on the seven menu items wraps both ways.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts in MicroEmulator, runs its intro and shows the main menu. */
public class StartTest {

	@Test
	public void introLeadsToTheMainMenuWithAKeptInstallCode() {
		Emu.toMenu();
		assertFalse("the left soft key turns sound off", Game.musicOn);
		int code = Game.readOption("temp", 1, 0);
		// The code must lie in this range, and pinValue is its last seven digits: a code of
		// 41001003 gives 1001003.
		assertTrue(code >= 41001003 && code < 49999999);
		assertEquals(code % 10000000, Game.pinValue);
		assertFalse(Game.pinValid);

		MenuCanvas menu = Game.menuCanvas;
		assertEquals(0, menu.screenState);
		assertEquals(7, menu.menuItems.length);
		Emu.menu(Emu.DOWN);
		assertEquals(1, menu.cursorIndex);
		Emu.menu(Emu.UP);
		Emu.menu(Emu.UP);
		// From index 1, two presses of up pass index 0 and wrap to index 6, the last of the seven
		// items.
		assertEquals("up wraps to the last item", 6, menu.cursorIndex);
		Emu.menu(Emu.DOWN);
		assertEquals("down wraps to the first item", 0, menu.cursorIndex);
	}
}
