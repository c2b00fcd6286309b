/*
 * The current pack's briefing: skeleton to be completed.
 */
public final class MapInfo {
	public static String description = "";

	public static void load() {
	}
}
