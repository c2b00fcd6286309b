/*
 * A sprite of the battle at a pixel position c, d on the 20-pixel tile grid. The two draw offsets
 * place the frame relative to that position through the sprite's reference pixel, and an object
 * that is not collidable gets an empty collision box. register puts it into the battle's object
 * list and the sprite layer, at the given depth counted from the top, above the tile map; destroy
 * takes it out of the sprite layer and of every list of the battle (objects, creeps, traps). The
 * battle updates every registered object once a tick and destroys those that are finished.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameObject extends Sprite {
	public int c;

	public int d;

	public boolean blueTeam = false;

	/**
	 * True from register until destroy.
	 */
	public boolean active = false;

	/**
	 * Set when the object has done its part; the battle then destroys it.
	 */
	public boolean finished = false;

	private int layer;

	public GameObject(Image image, int c, int d, int offsetX, int offsetY, boolean collidable, int frameWidth,
			int frameHeight, int layer) {
		super(image, frameWidth, frameHeight);
		this.c = c;
		this.d = d;
		this.layer = layer;
		defineReferencePixel(-offsetX, -offsetY);
		setRefPixelPosition(c, d);

		if (!collidable) {
			defineCollisionRectangle(0, 0, 0, 0);
		}
	}

	public int col() {
		return c / 20;
	}

	public int row() {
		return d / 20;
	}

	public void register() {
		BattleScreen.objects.addElement(this);
		// The tile map stays the last layer, so the depth is capped just above it.
		Game.spriteLayer.insert(this, Math.min(layer, Math.max(Game.spriteLayer.getSize() - 1, 0)));
		active = true;
		onAdded();
	}

	public void destroy() {
		active = false;
		BattleScreen.objects.removeElement(this);
		Game.creeps.removeElement(this);
		Game.traps.removeElement(this);
		Game.spriteLayer.remove(this);
	}

	public void update() {
		setRefPixelPosition(c, d);
	}

	public void onAdded() {
	}

	public void onFinished() {
		finished = true;
	}
}
