/*
 * A sprite of the battle: skeleton to be completed.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameObject extends Sprite {
	public int c;
	public int d;
	public boolean blueTeam = false;
	public boolean active = false;
	public boolean finished = false;

	public GameObject(Image image, int c, int d, int offsetX, int offsetY, boolean collidable, int frameWidth,
			int frameHeight, int layer) {
		super(image, frameWidth, frameHeight);
		this.c = c;
		this.d = d;
	}

	public int col() {
		return c / 20;
	}

	public int row() {
		return d / 20;
	}

	public void register() {
		onAdded();
	}

	public void destroy() {
	}

	public void update() {
	}

	public void onAdded() {
	}

	public void onFinished() {
	}
}
