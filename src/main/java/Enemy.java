/*
 * The other team's moving units: skeleton to be completed.
 */
import javax.microedition.lcdui.Image;

public class Enemy extends Boss {
	public boolean dying = false;

	public Enemy(Image image, int c, int d, int offsetX, int offsetY, boolean collidable, int frameWidth,
			int frameHeight, int layer) {
		super(image, c, d, offsetX, offsetY, collidable, frameWidth, frameHeight, layer);
	}
}
