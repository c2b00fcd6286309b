/*
 * An aircraft that flies over a point and bombs it: skeleton to be completed.
 */
import javax.microedition.lcdui.Image;

public final class MapBuilder {
	public MapBuilder(Image image, int x, int altitude, int targetX, int targetY, int type) {
	}
}
