/*
 * Sends a text message: skeleton to be completed.
 */
public final class RecordStore2 {
	public static boolean failed = false;

	public static void load(String address, String text) {
	}
}
