import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu item 2: the pack list, a locked pack's purchase screen, Buy and Enter code. */
public class PacksTest {
	static File outbox;
	static MenuCanvas menu;

	@BeforeClass
	public static void start() throws Exception {
		outbox = File.createTempFile("outbox", ".txt");
		outbox.deleteOnExit();
		System.setProperty("sms.outbox", outbox.getPath());
		Emu.toMenu();
		menu = Game.menuCanvas;
	}

	/** Each test starts from the main menu with no pack chosen in the list, as after a start. */
	@Before
	public void mainMenu() {
		Game.display.setCurrent(menu);
		Game.selectedPack = -1;
		menu.showMenu(false, false, false);
		menu.nextScreen = 0;
		Emu.settle();
	}

	/** Main menu item 2, then the given entry of the pack list. */
	static void choosePack(int pack) {
		Emu.menu(Emu.DOWN);
		Emu.menu(Emu.DOWN);
		Emu.menu(Emu.FIRE);
		assertEquals(16, menu.screenState);
		assertEquals(Game.packCount + 2, menu.menuItems.length);
		for (int i = 0; i < pack; i++) {
			Emu.menu(Emu.DOWN);
		}
		Emu.menu(Emu.FIRE);
	}

	@Test
	public void aFreePackBecomesTheCurrentPack() {
		choosePack(0);
		assertEquals("back in the main menu", 0, menu.screenState);
		assertEquals(2, menu.cursorIndex);
		assertEquals(0, Game.currentPack);
		assertEquals(-1, Game.selectedPack);
		assertTrue(MapInfo.description.startsWith("Training grounds."));
	}

	@Test
	public void aLockedPackOpensThePurchaseScreen() {
		choosePack(1);
		assertEquals(9, menu.screenState);
		assertEquals(1, Game.selectedPack);
		assertEquals((Game.packIds[1] + 255) * 8, Game.packStates[1]);
		assertEquals("a locked pack does not become the current pack", 0, Game.currentPack);
		assertTrue(Game.purchaseText.indexOf("Desert maps") != -1 && Game.purchaseText.indexOf("MAPS DESERT STAGE to 5555") != -1);
	}

	@Test
	public void buyPutsTheMessageInTheOutbox() throws Exception {
		choosePack(1);
		assertEquals(0, menu.cursorIndex);
		Emu.press(Emu.FIRE);
		Emu.waitFor("the message to be sent", () -> menu.cursorIndex == 1);
		assertFalse(RecordStore2.failed);
		String sent = new String(Files.readAllBytes(outbox.toPath()), "UTF-8");
		assertTrue(sent, sent.endsWith("5555: " + Game.pathPrefix + Game.pathBase + Game.pathSuffix + "\n"));
	}

	@Test
	public void aWrongUnlockCodeIsRefused() {
		choosePack(1);
		// down scrolls the text first, then moves to Enter code
		Emu.waitFor("Enter code", () -> {
			Emu.press(Emu.DOWN);
			return menu.cursorIndex == 1;
		});
		Emu.press(Emu.FIRE);
		PinCanvas pin = Game.pinCanvas;
		assertSame(pin, Game.display.getCurrent());
		// no number's decimal form starts with 0, so a code whose digits 2 to 5 are 0000 is wrong
		for (int i = 0; i < 8; i++) {
			Emu.press('0');
		}
		Emu.press(Emu.SOFT_RIGHT);
		assertEquals("the failure text shows", 2, Emu.get(pin, "pinStage"));
		assertFalse(Game.pinValid);
		assertEquals("nothing is kept", 0, Game.readOption("temp", 2, 0));

		Emu.press(Emu.SOFT_RIGHT);
		assertSame(menu, Game.display.getCurrent());
		Emu.settle();
		assertEquals(0, menu.screenState);
		Game.selectPack(1);
		assertEquals("the pack stays locked", (Game.packIds[1] + 255) * 8, Game.packStates[1]);
	}
}
