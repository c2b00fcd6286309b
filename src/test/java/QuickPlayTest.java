/*
 * Sets kept lives and score that differ from a fresh start, picks the fifth play-menu item, and
 * checks that the battle ignores them: level 0, a 12-column map, 3 lives and score 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Quick play opens a running battle on the first map with fresh stats. */
public class QuickPlayTest {

	@Test
	public void quickPlayStartsARunningBattleWithFreshStats() {
		Emu.toMenu();
		Game.keptLives = 1;
		Game.keptScore = 500;
		Emu.menu(Emu.FIRE);
		for (int i = 0; i < 4; i++) {
			Emu.menu(Emu.DOWN);
		}
		Emu.press(Emu.FIRE);
		Emu.waitFor("the battle", () -> Game.screenMode == 2);

		BattleScreen battle = Game.engine;
		assertEquals(0, battle.level);
		assertEquals(12, Game.mapCols);
		assertEquals(3, battle.player.lives);
		assertEquals(0, battle.player.score);
		long tick = BattleScreen.tick;
		// The tick rises while this thread only waits, so the battle runs on a thread of its own.
		Emu.waitFor("the battle to tick on its own thread", () -> BattleScreen.tick > tick + 3);
	}
}
