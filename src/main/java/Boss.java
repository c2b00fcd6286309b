/*
 * The player and every creep. charge is the gun's reload: a shot sets it below zero and each update
 * brings it back, and the next shot waits for zero. attachedCount counts the traps holding the
 * unit. The player's stats, which the menus copy into Game.kept* and the saves keep, live here.
 */
import javax.microedition.lcdui.Image;

public class Boss extends Creep {
	public int attachedCount = 0;

	public int charge = 0;

	public int lives, score, stars, shieldTime, speed, firePower, ammo, weapon, bonusCount, kills, shots, experience,
			rank;

	public Boss(Image image, int posX, int posY, int offsetX, int offsetY, boolean collidable,
			int frameWidth, int frameHeight, int layer) {
		super(image, posX, posY, offsetX, offsetY, collidable, frameWidth, frameHeight, layer);
	}

	/**
	 * Fires a shell of damage tier when the gun is loaded and starts a reload of the given updates;
	 * false while it is still loading.
	 */
	boolean shoot(int tier, int reload) {
		if (charge < 0) {
			return false;
		}

		fire(tier, 1);
		charge = -reload;
		return true;
	}

	public void update() {
		super.update();

		if (charge < 0) {
			charge++;
		}
	}
}
