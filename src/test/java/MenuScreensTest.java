/*
 * Drives the main menu's screens by key presses on one MIDlet started for the class. Before each
 * test the menu canvas is made current and reset to the main menu, so a test's navigation does not
 * carry over; record stores it writes do, so some tests delete or restore them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The screens of the main menu: options, controls, reset, about, help, high scores, device info, exit. */
public class MenuScreensTest {
	static MenuCanvas menu;

	@BeforeClass
	public static void startAtTheMainMenu() {
		Emu.toMenu();
		menu = Game.menuCanvas;
	}

	/** Each test starts at the main menu, whatever the one before left. */
	@Before
	public void mainMenu() {
		Game.display.setCurrent(menu);
		menu.showMenu(false, false, false);
		Emu.settle();
	}

	/** Moves the cursor of the current list to item and selects it. */
	static void choose(int item) {
		// The limit of 30 presses fails the test rather than looping forever when item is not on
		// the current screen.
		for (int i = 0; menu.cursorIndex != item; i++) {
			assertTrue("item " + item + " of screen " + menu.screenState, i < 30);
			Emu.press(menu.cursorIndex < item ? Emu.DOWN : Emu.UP);
		}
		Emu.menu(Emu.FIRE);
	}

	static void back() {
		Emu.menu(Emu.SOFT_LEFT);
	}

	@Test
	public void optionsAreSavedAndShownAgain() {
		Game.volume = 50;
		choose(3);
		assertEquals(3, menu.screenState);
		// Each left or right press moves the volume by 10, here 50 to 40 and back, and the result
		// is kept in options record 7.
		Emu.press(Emu.LEFT);
		assertEquals(40, Game.volume);
		Emu.press(Emu.RIGHT);
		assertEquals(50, Game.volume);
		assertEquals(50, Game.readOption("options", 7, 0));
		// The vibration toggle is read before choose(1) flips it; passing the old value as
		// readOption's default makes a match with the new one prove that record 3 was written.
		boolean vibration = ((boolean[]) Emu.get(menu, "optionToggles"))[2];
		choose(1);
		assertEquals(!vibration, Game.vibrationOn);
		assertEquals("vibration is kept in options record 3", !vibration, Game.readOption("options", 3, vibration));
		choose(2);
		assertEquals(Game.effectsOn, Game.readOption("options", 4, !Game.effectsOn));
		boolean mode = Game.altMode;
		choose(3);
		assertEquals(!mode, Game.readOption("options", 6, mode));
		assertEquals(mode ? Game.txtModeOff : Game.txtModeOn, menu.menuItems[3]);
		choose(6);
		assertEquals(0, menu.screenState);

		choose(3);
		boolean[] shown = (boolean[]) Emu.get(menu, "optionToggles");
		assertEquals("the menu shows the saved vibration", !vibration, shown[2]);
		choose(6);
	}

	@Test
	public void volumeDownToZeroTurnsSoundOffAndUpTurnsItOn() {
		choose(3);
		Game.musicOn = true;
		((boolean[]) Emu.get(menu, "optionToggles"))[1] = true;
		// With steps of 10, ten presses take a volume of 100 or less down to 0.
		for (int i = 0; i < 10; i++) {
			Emu.press(Emu.LEFT);
		}
		assertEquals(0, Game.volume);
		assertFalse(Game.musicOn);
		Emu.press(Emu.RIGHT);
		assertTrue("raising the volume turns sound on", Game.musicOn);
		// The last press sets the volume back to 0 before leaving the screen.
		Emu.press(Emu.LEFT);
		back();
	}

	@Test
	public void controlsBindAKeySaveAndCancel() {
		choose(3);
		choose(4);
		assertEquals(15, menu.screenState);
		Emu.press(Emu.LEFT);
		Emu.press(Emu.FIRE);
		Emu.press('7');
		assertEquals('7', Game.bindLeft);
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		Emu.press('7');
		assertEquals('7', Game.bindRight);
		assertEquals("the key leaves the other rows of its group", -10000, Game.bindLeft);
		choose(16);
		assertEquals(3, menu.screenState);
		// Overwriting bindRight in memory means only the saved controls can bring '7' back when
		// loadControls runs.
		Game.bindRight = -4;
		Game.loadControls();
		assertEquals("Save kept the binding", '7', Game.bindRight);

		choose(4);
		Emu.press(Emu.FIRE);
		Emu.press('9');
		assertEquals('9', Game.bindLeft);
		choose(17);
		assertEquals("Cancel reloads the saved bindings", -10000, Game.bindLeft);
		// Deleting the store and reloading leaves the bindings as loadControls sets them with no
		// store, so later tests do not inherit these bindings.
		Game.deleteStore("controls");
		Game.loadControls();
		back();
	}

	@Test
	public void resetDeletesControlsAndOptions() {
		Game.bindFire = '0';
		Game.saveControls();
		Game.writeSetting("options", 7, 50);
		choose(3);
		choose(5);
		assertEquals(5, menu.screenState);
		// Item 0 of confirm screen 5 resets; bindFire then reads -5, the FIRE key code, and
		// options record 7 is gone.
		choose(0);
		assertEquals(3, menu.screenState);
		assertEquals(-5, Game.bindFire);
		assertEquals(-1, Game.readOption("options", 7, -1));
		back();
	}

	@Test
	public void resetAnsweredCancelKeepsTheStores() {
		Game.writeSetting("options", 7, 50);
		choose(3);
		choose(5);
		// Item 1 answers cancel, so record 7 keeps its 50.
		choose(1);
		assertEquals(3, menu.screenState);
		assertEquals(50, Game.readOption("options", 7, -1));
		back();
	}

	@Test
	public void aboutScrollsByItselfUntilAKeyAndHelpReturns() {
		choose(4);
		assertEquals(6, menu.screenState);
		int start = menu.scrollY;
		Emu.waitFor("the about text to scroll", () -> menu.scrollY < start - 6);
		Emu.press(Emu.FIRE);
		// After the key, the scroll target must not fall any further over half a second.
		int stopped = menu.scrollTarget;
		Emu.pause(500);
		assertTrue(menu.scrollTarget >= stopped);
		back();
		assertEquals(0, menu.screenState);

		choose(5);
		assertEquals(7, menu.screenState);
		back();
		assertEquals(0, menu.screenState);
		assertEquals(5, menu.cursorIndex);
	}

	@Test
	public void highScoresShowTheStoredScores() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("high-scores", true);
		// The four bytes read big-endian as 4 times 256, the 1024 shown first.
		byte[] score = { 0, 0, 4, 0 };
		rs.addRecord(score, 0, 4);
		rs.closeRecordStore();
		choose(0);
		choose(3);
		assertEquals(2, menu.screenState);
		int[] shown = (int[]) Emu.get(menu, "highScores");
		assertEquals(1024, shown[0]);
		assertEquals(0, shown[4]);
		Emu.menu(Emu.FIRE);
		back();
		assertEquals(0, menu.screenState);
	}

	@Test
	public void sevenAndNineOpenTheDeviceInfo() {
		choose(3);
		// Holding 7 and 9 together arms the next RIGHT to open the device info; the second chord
		// turns that off, so RIGHT then stays in the menu.
		Emu.chord('7', '9');
		Emu.press(Emu.RIGHT);
		Object info = Game.display.getCurrent();
		assertNotSame(menu, info);
		assertTrue(info instanceof DeviceInfoCanvas);
		Emu.press(Emu.DOWN);
		assertEquals(1, Emu.get(info, "page"));
		Emu.press(Emu.UP);
		assertEquals(0, Emu.get(info, "page"));
		Emu.press(Emu.SOFT_LEFT);
		assertSame(menu, Game.display.getCurrent());
		Emu.chord('7', '9');
		Emu.press(Emu.RIGHT);
		assertSame("pressed again, the flag is off", menu, Game.display.getCurrent());
		back();
	}
}
