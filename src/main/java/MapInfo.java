/*
 * The briefing of the pack whose maps New game plays: the fifth field of its line in /packs.txt,
 * which Game read with the packs. The screen after New game shows it.
 */
public final class MapInfo {
	public static String description = "";

	public static void load() {
		description = Game.packBriefs[Game.currentPack];
	}
}
