/*
 * A moving unit: skeleton to be completed.
 */
import javax.microedition.lcdui.Image;

public class Entity extends GameObject {
	public int direction = 0;
	public int idle = 0;

	public Entity(Image image, int c, int d, int offsetX, int offsetY, boolean collidable, int frameWidth,
			int frameHeight, int layer) {
		super(image, c, d, offsetX, offsetY, collidable, frameWidth, frameHeight, layer);
		register();
	}

	public void turn(int dir) {
		direction = dir;
	}

	public void fire(int tier, int frame) {
	}

	public void setSpriteOffset(int x, int y, int z) {
	}
}
