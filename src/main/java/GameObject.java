/*
 * A sprite of the battle at the pixel position posX, posY on the 20-pixel tile grid. The two draw
 * offsets place the frame relative to that position through the sprite's reference pixel, and an
 * object that is not collidable gets an empty collision box. register puts it into the battle's
 * object list and the sprite layer, at the given depth counted from the top, above the tile map;
 * destroy takes it out of the sprite layer and of every list of the battle (objects, creeps,
 * traps). The battle updates every registered object once a tick and destroys those that are
 * finished.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameObject extends Sprite {
	public int posX;

	public int posY;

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

	public GameObject(Image image, int posX, int posY, int offsetX, int offsetY, boolean collidable,
			int frameWidth, int frameHeight, int layer) {
		super(image, frameWidth, frameHeight);
		this.posX = posX;
		this.posY = posY;
		this.layer = layer;
		defineReferencePixel(-offsetX, -offsetY);
		setRefPixelPosition(posX, posY);

		if (!collidable) {
			defineCollisionRectangle(0, 0, 0, 0);
		}
	}

	public int col() {
		return posX / 20;
	}

	public int row() {
		return posY / 20;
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
		setRefPixelPosition(posX, posY);
	}

	public void onAdded() {
	}

	public void onFinished() {
		finished = true;
	}
}
