/*
 * The briefing of the pack whose maps New game plays: the fifth field of its line in /packs.txt.
 * The screen after New game shows it.
 */
public final class MapInfo {
	public static String description = "";

	public static void load() {
		String line = (String) Game.readLines("/packs.txt").elementAt(Game.currentPack);
		description = Game.split(line, '|')[4];
	}
}
