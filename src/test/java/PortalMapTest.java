import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** A map item of the portal plays its map in a real battle. */
public class PortalMapTest {
	private HttpServer portal;

	@After
	public void stopPortal() {
		// The portal field is set only inside the test, so a failure before PortalStub.start
		// returns leaves it null here.
		portal.stop(0);
	}

	@Test
	public void aMapItemPlaysTheServedMap() throws Exception {
		portal = PortalStub.start(0, new File("stubs/portal"));
		Emu.portalAt(portal.getAddress().getPort());
		Emu.toMenu();
		Emu.menu(Emu.FIRE);
		Emu.menu(Emu.DOWN);
		Emu.menu(Emu.FIRE);
		Emu.waitFor("the portal's main page", () -> Game.menuCanvas.screenState == 19);
		Emu.settle();
		assertTrue(Game.menuCanvas.menuItems[0].endsWith("|c|arena|0"));
		Emu.press(Emu.FIRE);
		// Waiting for the battle to be unsuspended as well keeps the tick check below from
		// watching a battle that has not started.
		Emu.waitFor("the battle", () -> Game.screenMode == 2 && !Game.engine.suspended);
		assertEquals(10, Game.mapCols);
		assertEquals(8, Game.mapRows);
		assertEquals("the map's two red tanks", 2, TankUnit.redCount);
		long tick = BattleScreen.tick;
		Emu.waitFor("the battle to run", () -> BattleScreen.tick > tick + 20);
	}
}
