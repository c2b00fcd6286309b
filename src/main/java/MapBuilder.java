/*
 * An aircraft that crosses the map on a diagonal, from below left to above right, over a target
 * point. It starts altitude pixels before the target on both axes (MusicPlayer picks an altitude
 * that puts this start outside the map), x pixels along its way; over the target it drops a falling
 * shell, then flies on as far again and is gone. type picks its frame.
 */
import javax.microedition.lcdui.Image;

public final class MapBuilder extends GameObject {
	private static final int PACE = 4;

	/**
	 * Damage of the bomb.
	 */
	private static final int BOMB = 10;

	private int flown;

	private int altitude;

	private int targetX;

	private int targetY;

	private boolean bombed = false;

	public MapBuilder(Image image, int x, int altitude, int targetX, int targetY, int type) {
		super(image, targetX - altitude + x, targetY + altitude - x, -5, -5, false, 30, 30, 0);
		flown = x;
		this.altitude = altitude;
		this.targetX = targetX;
		this.targetY = targetY;
		setFrame(type);
		register();
	}

	public void update() {
		flown += PACE;
		posX += PACE;
		posY -= PACE;
		super.update();

		if (!bombed && flown >= altitude) {
			bombed = true;
			Shell bomb = new Shell(Game.shellImage, targetX, targetY, 0, 0, 20, 20, 0, this, false, true, false);
			bomb.tier = BOMB;
		}

		if (flown >= 2 * altitude) {
			onFinished();
		}
	}
}
