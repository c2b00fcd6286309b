/*
 * Explosion animations: skeleton to be completed.
 */
public final class Effects {
	public static void spawnEffect(int x, int y, int type) {
	}
}
