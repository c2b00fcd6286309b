/*
 * Test helper: plays a map of the game's text form, written as rows of '#' (a wall, tile 12) and
 * '.' (ground, tile 1) followed by its unit statements, through BattleScreen.loadOnlineLevel.
 */
public final class Maps {
	private Maps() {
	}

	public static void play(String units, String... rows) {
		StringBuilder map = new StringBuilder("size " + rows[0].length() + " " + rows.length + "\n");
		for (String row : rows) {
			map.append("row");
			for (char tile : row.toCharArray()) {
				map.append(tile == '#' ? " 12" : " 1");
			}
			map.append('\n');
		}
		Game.engine.loadOnlineLevel(map.append(units).toString().getBytes());
		Emu.waitFor("the battle", () -> Game.screenMode == 2 && !Game.engine.suspended);
	}

	/**
	 * Waits for the menu to show screen s, settled; unlike Emu.settle this also holds for a screen
	 * that showMenu opened directly.
	 */
	public static void screen(int s) {
		Emu.waitFor("screen " + s, () -> Game.screenMode == 3 && Game.menuCanvas.screenState == s
				&& (int) Emu.get(Game.menuCanvas, "panX") == (int) Emu.get(Game.menuCanvas, "panTarget"));
		Emu.pause(100);
	}

	/** Waits until the battle has run n more ticks. */
	public static void ticks(int n) {
		long end = BattleScreen.tick + n;
		Emu.waitFor(n + " ticks", () -> BattleScreen.tick >= end);
	}
}
