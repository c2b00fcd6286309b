/*
 * Fetches from the game portal: skeleton to be completed.
 */
public final class NetLoader {
	public static String[] fetchLines(String url, String params) {
		return null;
	}

	public static byte[] fetchBytes(String url, String params) {
		return null;
	}
}
