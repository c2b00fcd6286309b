import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The back key and the host's pauseApp suspend the battle; Resume goes on with the same battle. */
public class PauseTest {

	@BeforeClass
	public static void start() {
		Emu.toMenu();
	}

	private static void playQuietMap() {
		Maps.play("player 1 1\ntank 1 5 3 r\n", "#######", "#.....#", "####..#", "#.....#", "#######");
	}

	/** The battle does not tick for a while. */
	private static void assertStopped() {
		long tick = BattleScreen.tick;
		Emu.pause(300);
		assertEquals(tick, BattleScreen.tick);
	}

	@Test
	public void backPausesAndResumeGoesOnWithTheSameBattle() {
		playQuietMap();
		Boss player = Game.engine.player;
		Emu.press(Emu.RIGHT);
		Emu.press(Emu.RIGHT);
		Emu.waitFor("a tile driven", () -> player.col() == 2 && !player.moving());

		Emu.press(Emu.SOFT_LEFT);
		Maps.screen(8);
		assertStopped();

		// Restart is not allowed for a level that came from bytes: screen 12 says so and returns.
		Emu.press(Emu.DOWN);
		Emu.press(Emu.FIRE);
		Maps.screen(12);
		Emu.press(Emu.FIRE);
		Maps.screen(8);
		Emu.press(Emu.UP);
		Emu.press(Emu.FIRE);
		assertEquals(2, Game.screenMode);
		assertSame(player, Game.engine.player);
		assertEquals(2, player.col());
		Maps.ticks(5);
	}

	@Test
	public void anInterruptionSuspendsAndSavesAndStartAppShowsThePauseMenu() throws Exception {
		Game.deleteStore("saves");
		playQuietMap();
		Boss player = Game.engine.player;

		MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(Game.engine.suspended);
		assertStopped();
		RecordStore saves = RecordStore.openRecordStore("saves", false);
		assertEquals("the autosave slot holds five ints", 20, saves.getRecordSize(6));
		saves.closeRecordStore();

		MIDletBridge.getMIDletAccess().startApp();
		Maps.screen(8);
		Emu.press(Emu.FIRE);
		assertEquals(2, Game.screenMode);
		assertSame(player, Game.engine.player);
		Maps.ticks(5);
	}
}
