import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A won level shows its result, then the save screen; a save writes the slot, whose label then
 * shows it, and the next level starts with the stats the player won with.
 */
public class SaveTest {

	@Test
	public void aWonLevelIsSavedAndTheNextLevelStartsWithItsStats() {
		Emu.toMenu();
		Game.deleteStore("saves");
		Emu.menu(Emu.FIRE);
		Emu.menu(Emu.FIRE);
		Emu.press(Emu.FIRE);
		Emu.waitFor("the battle", () -> Game.screenMode == 2);

		// train1: the one tank of the other side stands five tiles to the right of the player.
		Emu.press(Emu.RIGHT);
		for (int shot = 0; shot < 4; shot++) {
			Emu.waitFor("the gun", () -> Game.engine.player.charge >= 0);
			Emu.press(Emu.FIRE);
		}
		Emu.waitFor("the result", () -> Game.screenMode == 4 && Game.hud.state == 1);
		assertEquals("three hits of 2 and 20 for the type 1 tank", 26, Game.keptScore);

		Emu.press(Emu.FIRE);
		Maps.screen(4);
		Emu.press(Emu.FIRE);
		Emu.waitFor("the next level", () -> Game.screenMode == 2);

		String[] labels = (String[]) Emu.get(Game.menuCanvas, "saveSlotLabels");
		assertEquals("Level 2, Lives 3, Score 26", labels[0]);
		assertEquals(Game.txtEmptySlot, labels[1]);
		assertEquals(1, Game.engine.level);
		assertEquals("train2", 16, Game.mapCols);
		assertEquals(26, Game.engine.player.score);
		assertEquals(3, Game.engine.player.lives);
	}
}
