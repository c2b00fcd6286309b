import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Play -> Online with the portal stand-in reached through the JVM's proxy setting: the main page
 * with its title, a submenu, a page, and online_exit back to the play menu.
 */
public class PortalMenuTest {
	private HttpServer portal;

	@After
	public void stopPortal() {
		portal.stop(0);
	}

	@Test
	public void portalMenuOpensSubmenuAndPageAndLeaves() throws Exception {
		portal = PortalStub.start(0, new File("stubs/portal"));
		Emu.portalAt(portal.getAddress().getPort());
		Emu.toMenu();
		MenuCanvas menu = Game.menuCanvas;
		Emu.menu(Emu.FIRE);
		Emu.menu(Emu.DOWN);
		Emu.menu(Emu.FIRE);
		assertEquals(18, menu.screenState);

		open("Map of the week|c|arena|0");
		assertEquals(19, menu.screenState);
		assertEquals("Online maps", Game.onlineTitle);
		assertEquals(5, menu.menuItems.length);
		assertEquals(0, menu.cursorIndex);
		Emu.menu(Emu.DOWN);
		assertEquals(1, menu.cursorIndex);

		Emu.menu(Emu.FIRE);
		open("Arena|c|arena|0");
		assertEquals("More maps", Game.onlineTitle);
		Emu.menu(Emu.UP);
		assertEquals("up skips the empty line", 2, menu.cursorIndex);
		Emu.menu(Emu.FIRE);
		open("Map of the week|c|arena|0"); // Back's index 1 puts the cursor on More maps
		assertEquals(1, menu.cursorIndex);

		Emu.menu(Emu.DOWN);
		Emu.menu(Emu.FIRE);
		open("Back|a|main|2");
		assertEquals('b', Emu.get(menu, "layoutMode"));
		assertTrue(Game.onlinePageText.startsWith("Choose a map"));
		Emu.waitFor("the page's item to take the cursor", () -> menu.cursorIndex == 0);
		Emu.menu(Emu.FIRE);
		open("Map of the week|c|arena|0");
		assertEquals(2, menu.cursorIndex);

		Emu.menu(Emu.DOWN);
		assertEquals("down skips the empty line", 4, menu.cursorIndex);
		Emu.menu(Emu.FIRE);
		Emu.waitFor("the play menu", () -> menu.screenState == 1);
		Emu.settle();
		assertEquals(1, menu.cursorIndex);
	}

	/** Waits until the portal's answer whose first item is given shows. */
	private static void open(String firstItem) {
		Emu.waitFor(firstItem, () -> Game.menuCanvas.menuItems.length > 0 && Game.menuCanvas.menuItems[0].equals(firstItem));
		Emu.settle();
	}
}
