import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Load game lists the slots of store "saves": an empty one does nothing, a filled one starts its level. */
public class LoadTest {

	@BeforeClass
	public static void start() {
		Emu.toMenu();
	}

	/** From the main menu or the play menu to the slot screen in load mode. */
	private static void openSlots() {
		MenuCanvas menu = Game.menuCanvas;
		if (menu.screenState == 0) {
			Emu.menu(Emu.FIRE);
		}
		while (menu.cursorIndex != 2) {
			Emu.menu(Emu.DOWN);
		}
		Emu.menu(Emu.FIRE);
		assertEquals(4, menu.screenState);
	}

	@Test
	public void aSlotScreenWithNoSavesDoesNothing() {
		Game.deleteStore("saves");
		openSlots();
		MenuCanvas menu = Game.menuCanvas;
		for (int i = 0; i < 6; i++) {
			assertEquals(Game.txtEmptySlot, menu.menuItems[i]);
		}
		Emu.menu(Emu.FIRE);
		assertEquals(3, Game.screenMode);
		assertEquals(4, menu.screenState);
		Emu.menu(Emu.SOFT_LEFT);
		assertEquals("back to the play menu", 1, menu.screenState);
	}

	@Test
	public void aFilledSlotStartsItsLevelWithItsStats() {
		Game.deleteStore("saves");
		Game.engine.level = 1;
		Game.engine.player.score = 77;
		Game.engine.player.lives = 2;
		Game.saveSlot(3);
		Game.engine.level = 0;

		openSlots();
		Emu.menu(Emu.DOWN);
		Emu.menu(Emu.DOWN);
		assertEquals("Level 2, Lives 2, Score 77", Game.menuCanvas.menuItems[2]);
		Emu.press(Emu.FIRE);
		Emu.waitFor("the level's number", () -> Game.screenMode == 4);
		Emu.waitFor("the battle", () -> Game.screenMode == 2);

		assertEquals(1, Game.engine.level);
		assertEquals("train2", 16, Game.mapCols);
		assertEquals(77, Game.engine.player.score);
		assertEquals(2, Game.engine.player.lives);
		Maps.ticks(3);
	}
}
