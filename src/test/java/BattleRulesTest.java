/*
 * Each test loads a small map through Maps.play, drives the player with Emu key presses and polls
 * with Emu.waitFor for an expected event before asserting on the player, the static slot tables
 * and the live object list. The MIDlet starts once for the class, so every test plays its own map
 * over whatever the test before left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of tanks, buildings, traps and the end of a game, each in a battle built from a map. */
public class BattleRulesTest {

	@BeforeClass
	public static void start() {
		Emu.toMenu();
	}

	/**
	 * Scans BattleScreen.objects while holding its monitor and returns a separate list that later
	 * ticks cannot change.
	 */
	private static List<Shell> shells() {
		List<Shell> found = new ArrayList<>();
		synchronized (BattleScreen.objects) {
			for (Object o : BattleScreen.objects) {
				if (o instanceof Shell) {
					found.add((Shell) o);
				}
			}
		}
		return found;
	}

	@Test
	public void aTankFiresAtThePlayerInSightAtItsCooldownAndNotThroughAWall() {
		// A type 3 tank (tier 2, cooldown 20) four tiles right of the player; a type 1 tank (tier 1)
		// below it behind a wall.
		Maps.play("player 1 1\ntank 3 5 1 r\ntank 1 1 4 r\n", "#######", "#.....#", "#.....#", "#######",
				"#.....#", "#######");
		Boss player = Game.engine.player;
		List<Long> hits = new ArrayList<>();
		// Each wait ends at the first change of the player's hp or at any tier 1 shell in flight;
		// the asserts then require the hp change, a drop of exactly 2.
		while (hits.size() < 4) {
			int hp = player.hp;
			Emu.waitFor("a hit", () -> player.hp != hp || tierOneShellFlies());
			assertFalse("the tank behind the wall fires", tierOneShellFlies());
			assertEquals("only the tier 2 tank hits", hp - 2, player.hp);
			hits.add(BattleScreen.tick);
		}
		assertEquals("the tank turned to face left", 1, Game.tankSlots[0].direction);
		// a poll may see a hit some ticks late, and the next one on time
		for (int i = 1; i < hits.size(); i++) {
			// 15 is the cooldown of 20 less five ticks of slack: shots at ticks 100 and 120, with
			// the first seen at 105, still give a gap of 15.
			assertTrue("shots " + hits, hits.get(i) - hits.get(i - 1) >= 15);
		}
	}

	private static boolean tierOneShellFlies() {
		for (Shell shell : shells()) {
			if (shell.tier == 1) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anEnemyPassesItsOwnBuildingAndCrashesIntoThePlayersSide() {
		// Both buildings are type 0; red, the enemy's own, keeps all 10 health and is never
		// attacked, while blue falls from the same 10 to 4.
		Maps.play("player 8 3\nenemy 1 1\nbuild 0 3 1 r\nbuild 0 6 1 b\n", "##########", "#........#",
				"#........#", "#........#", "##########");
		BigBuild red = Game.bigBuildSlots[0];
		BigBuild blue = Game.bigBuildSlots[1];
		Emu.waitFor("the crash", () -> blue.attacked);
		Maps.ticks(2);
		assertEquals("the enemy's 6 hp", 4, blue.health);
		assertEquals(10, red.health);
		assertFalse(red.attacked);
		assertEquals("only the player is left of the creeps", 1, Game.creeps.size());
	}

	@Test
	public void aTypeOneBuildingExplodesAndDropsFourDelayedShells() {
		Maps.play("player 1 1\nbuild 1 3 1 r\ntank 1 6 3 r\n", "########", "#......#", "#......#",
				"######.#", "########");
		Emu.press(Emu.RIGHT);
		List<Integer> delays = new ArrayList<>();
		List<Integer> tiers = new ArrayList<>();
		for (int shot = 0; shot < 2; shot++) {
			Emu.waitFor("the gun", () -> Game.engine.player.charge >= 0);
			Emu.press(Emu.FIRE);
		}
		Emu.waitFor("the explosion", () -> BigBuild.redCount == 0);
		// The outer lock, re-entered by shells(), puts the scan and the delayMs reads under one
		// hold of the list's monitor; skipping tier 2 leaves the building's four falling shells.
		synchronized (BattleScreen.objects) {
			for (Shell shell : shells()) {
				if (shell.tier != 2) {
					delays.add(shell.delayMs);
					tiers.add(shell.tier);
				}
			}
		}
		Collections.sort(delays);
		// Tiers are compared in list order, unsorted; sorted delays such as 3, 15, 26 and 40 give
		// the asserted gaps 12, 11 and 14.
		assertEquals("[4, 4, 16, 16]", tiers.toString());
		assertEquals("landing 12, 11 and 14 updates apart " + delays, "[12, 11, 14]",
				"[" + (delays.get(1) - delays.get(0)) + ", " + (delays.get(2) - delays.get(1)) + ", "
						+ (delays.get(3) - delays.get(2)) + "]");
		// Tile 11 on columns 3 to 4 and rows 1 to 2 marks the 2 by 2 block the building covered.
		for (int col = 3; col <= 4; col++) {
			for (int row = 1; row <= 2; row++) {
				assertEquals("a crater", 11, Game.tileMap.getCell(col, row));
			}
		}
		Maps.ticks(50);
		assertTrue("all four have landed", shells().isEmpty());
	}

	@Test
	public void trapsHoldHealAndPayAndASecondHoldRefreshesTheFirst() {
		Maps.play("player 1 1\ntrap 0 2 1\ntrap 0 3 1\ntrap 3 4 1\ntrap 5 5 1\ntank 1 6 2 r\n", "########",
				"#......#", "######.#", "########");
		Boss player = Game.engine.player;
		Emu.press(Emu.RIGHT);
		step(player, 2);
		assertTrue(player.trapped);
		assertEquals(1, player.attachedCount);
		Trap held = (Trap) player.traps.elementAt(0);
		assertTrue(held.ticks > 800 && held.ticks <= 899);
		Emu.waitFor("the trap's bite", () -> player.hp == 19);

		step(player, 3);
		assertEquals("the second trap refreshes the first", 1, player.traps.size());
		assertEquals(1, player.attachedCount);
		assertTrue(held.ticks > 950 && held.ticks <= 1024);
		// Game.traps falls from four to two: the first type 0 trap now sits in player.traps and
		// the second is used up.
		assertEquals("the second trap is gone from the map", 2, Game.traps.size());

		step(player, 4);
		assertEquals("healed", 20, player.hp);
		step(player, 5);
		assertEquals(20, player.money);
		assertEquals(0, Game.traps.size());
	}

	/** Drives the player right to column col. */
	private static void step(Boss player, int col) {
		Emu.press(Emu.RIGHT);
		Emu.waitFor("column " + col, () -> player.col() == col && !player.moving());
		// Two ticks after the move ends give the trap on the new tile time to act before the
		// caller asserts.
		Maps.ticks(2);
	}

	@Test
	public void thePlayerLosesItsLivesAndTheGameEndsWithItsScoreKept() {
		Game.deleteStore("high-scores");
		Maps.play("player 3 3\ntank 8 3 5 r\ntank 8 1 3 r\ntank 8 5 3 r\ntank 8 3 1 r\n", "#######",
				"#.....#", "#.#.#.#", "#.....#", "#.#.#.#", "#.....#", "#######");
		Boss player = Game.engine.player;
		for (int shot = 0; shot < 2; shot++) {
			Emu.waitFor("the gun", () -> player.charge >= 0);
			Emu.press(Emu.FIRE);
		}
		Emu.waitFor("a life lost", () -> player.lives == 2);
		assertEquals("starts again on its tile", 3, player.col());
		Emu.waitFor("the end", () -> Game.screenMode == 4 && Game.hud.state == 1);
		assertEquals(0, player.lives);
		assertEquals("two hits of 2 on the tank below", 4, player.score);

		Emu.press(Emu.FIRE);
		Emu.waitFor("the main menu", () -> Game.screenMode == 3 && Game.menuCanvas.screenState == 0);
		// Record 1 holds the score, and record 5 reads 0 rather than the default -1, so it was
		// written too.
		assertEquals(4, Game.readOption("high-scores", 1, -1));
		assertEquals(0, Game.readOption("high-scores", 5, -1));
	}
}
