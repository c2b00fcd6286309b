import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Play -> Online when the portal cannot be reached: the offline screen, whose items leave and retry. */
public class PortalOfflineTest {
	private HttpServer portal;

	@After
	public void stopPortal() {
		if (portal != null) {
			portal.stop(0);
		}
	}

	@Test
	public void offlineScreenLeavesAndRetries() throws Exception {
		int port;
		// Port 0 makes the socket take a port the system reports free; closing it at once leaves
		// nothing listening there, so the game's requests to it fail.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Emu.portalAt(port);
		Emu.toMenu();
		MenuCanvas menu = Game.menuCanvas;
		String[] offline = { Game.offlineNotice, " ", Game.offlineRetryItem, Game.offlineExitItem };
		Emu.menu(Emu.FIRE);
		Emu.menu(Emu.DOWN);
		Emu.menu(Emu.FIRE);
		offline(menu, offline);

		// From Retry at index 2, down moves to index 3, the exit item.
		Emu.menu(Emu.DOWN);
		Emu.menu(Emu.FIRE);
		Emu.waitFor("Leave to return to the play menu", () -> menu.screenState == 1);
		Emu.settle();
		assertEquals(1, menu.cursorIndex);

		Emu.menu(Emu.FIRE);
		offline(menu, offline);
		Emu.menu(Emu.FIRE);
		// The test takes showLogo turning true as the sign that the failed retry has finished.
		Emu.waitFor("the failed retry", () -> (Boolean) Emu.get(menu, "showLogo"));
		Emu.settle();
		assertArrayEquals("a failed retry keeps the offline items", offline, menu.menuItems);

		portal = PortalStub.start(port, new File("stubs/portal"));
		Emu.menu(Emu.FIRE);
		Emu.waitFor("the portal's main page", () -> "Online maps".equals(Game.onlineTitle));
		Emu.settle();
		assertEquals("Map of the week|c|arena|0", menu.menuItems[0]);
		Emu.press(Emu.SOFT_LEFT);
		Emu.waitFor("Back to leave the main page", () -> menu.screenState == 1);
	}

	/**
	 * The offline screen shares state 19 with the portal's main page, so the title and the four
	 * items tell the two apart.
	 */
	private static void offline(MenuCanvas menu, String[] items) {
		Emu.waitFor("the offline screen", () -> menu.screenState == 19);
		Emu.settle();
		assertEquals(Game.offlineTitle, Game.onlineTitle);
		assertArrayEquals(items, menu.menuItems);
		assertEquals("the cursor starts on Retry", 2, menu.cursorIndex);
	}
}
