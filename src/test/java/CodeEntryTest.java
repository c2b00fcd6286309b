import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu item 1, Activate: a typed number gets the invitation by text message. */
public class CodeEntryTest {
	static File outbox;
	static MenuCanvas menu;

	@BeforeClass
	public static void start() throws Exception {
		outbox = File.createTempFile("outbox", ".txt");
		outbox.deleteOnExit();
		Emu.toMenu();
		menu = Game.menuCanvas;
	}

	/** From the main menu: Code entry, Activate, the number, Enter; leaves the code entry screen. */
	static void sendTo(String number) {
		Game.display.setCurrent(menu);
		menu.showMenu(false, false, false);
		menu.nextScreen = 0;
		Emu.settle();
		Emu.menu(Emu.DOWN);
		Emu.menu(Emu.FIRE);
		assertEquals(14, menu.screenState);
		Emu.waitFor("Activate", () -> menu.cursorIndex == 0);
		Emu.press(Emu.FIRE);
		assertSame("free entry mode", Game.pinCanvas, Game.display.getCurrent());
		for (int i = 0; i < number.length(); i++) {
			Emu.press(number.charAt(i));
		}
		Emu.press(Emu.SOFT_RIGHT);
	}

	@Test
	public void theNumberGetsTheInvitation() throws Exception {
		System.setProperty("sms.outbox", outbox.getPath());
		sendTo("*5551234");
		Emu.waitFor("the message", () -> outbox.length() > 0);
		assertEquals("+5551234: " + Game.storeKey + "\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
		assertSame(menu, Game.display.getCurrent());
	}

	@Test
	public void aRefusedSendShowsTheErrorScreen() {
		// the outbox cannot be written where a folder stands, so the send fails
		System.setProperty("sms.outbox", outbox.getParent());
		sendTo("5551234");
		Emu.waitFor("the error screen", () -> Game.display.getCurrent() == Game.errorScreen);
		assertTrue(RecordStore2.failed);
	}
}
