/*
 * A unit that faces one of four directions and drives from tile to tile. Direction 0 is down (a
 * rising row), 1 left, 2 up and 3 right, the codes TankUnit's scan returns. The constructor
 * registers the unit. turn and fire keep it busy (idle) for a few updates, and update counts that
 * down and carries a move begun by walk on to the next tile.
 */
import javax.microedition.lcdui.Image;

public class Entity extends GameObject {
	/**
	 * The step in columns and rows of each direction.
	 */
	static final int[] DX = { 0, -1, 0, 1 };

	static final int[] DY = { 1, 0, -1, 0 };

	public int direction = 0;

	/**
	 * Updates left before the unit is ready for its next decision.
	 */
	public int idle = 0;

	/**
	 * Pixels driven per update.
	 */
	int pace = 2;

	/**
	 * Frames of the unit's look, one a direction.
	 */
	private int frames = 1;

	/**
	 * Pixels left to the tile the unit is driving to.
	 */
	private int stepsLeft = 0;

	public Entity(Image image, int posX, int posY, int offsetX, int offsetY, boolean collidable,
			int frameWidth, int frameHeight, int layer) {
		super(image, posX, posY, offsetX, offsetY, collidable, frameWidth, frameHeight, layer);
		register();
	}

	public void turn(int dir) {
		direction = dir;
		setFrame(dir % frames);
		idle = 3;
	}

	/**
	 * Launches a shell of damage tier from the unit's tile in the direction it faces; frame is the
	 * shell's look.
	 */
	public void fire(int tier, int frame) {
		Shell shell = new Shell(Game.shellImage, posX, posY, 0, 0, 20, 20, direction, this, blueTeam, false,
				this == Game.engine.player);
		shell.tier = tier;
		shell.setFrame(frame);
		idle = 2;
	}

	/**
	 * Draws the unit offsetX pixels right and offsetY pixels down of its tile, with a look of
	 * frameCount frames, one a direction.
	 */
	public void setSpriteOffset(int offsetX, int frameCount, int offsetY) {
		defineReferencePixel(-offsetX, -offsetY);
		frames = frameCount;
		setFrame(direction % frames);
		setRefPixelPosition(posX, posY);
	}

	boolean moving() {
		return stepsLeft > 0;
	}

	/**
	 * Starts a drive to the next tile in the direction the unit faces.
	 */
	void walk() {
		stepsLeft = 20;
	}

	/**
	 * Puts the unit on a tile at once, ending any drive.
	 */
	void place(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
		stepsLeft = 0;
	}

	public void update() {
		if (idle > 0) {
			idle--;
		}

		if (stepsLeft > 0) {
			int step = Math.min(pace, stepsLeft);
			posX += DX[direction] * step;
			posY += DY[direction] * step;
			stepsLeft -= step;
		}

		super.update();
	}
}
