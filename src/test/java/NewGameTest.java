import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** New game shows the pack's briefing and Start, which opens a running battle on the pack's first map. */
public class NewGameTest {

	@Test
	public void newGameStartsTheFirstMapOfThePack() {
		Emu.toMenu();
		Emu.menu(Emu.FIRE);
		Emu.menu(Emu.FIRE);
		assertEquals(11, Game.menuCanvas.screenState);
		Emu.press(Emu.FIRE);
		Emu.waitFor("the battle", () -> Game.screenMode == 2);

		BattleScreen battle = Game.engine;
		assertEquals(0, battle.level);
		assertEquals("train1 is 12 by 10", 12, Game.mapCols);
		assertEquals(10, Game.mapRows);
		assertEquals(2, battle.player.col());
		assertEquals(4, battle.player.row());
		assertEquals(3, battle.player.lives);
		assertEquals(1, TankUnit.redCount);
		assertEquals(1, BigBuild.blueCount);
		assertSame(battle.player, battle.focus);
		Maps.ticks(5);
	}
}
