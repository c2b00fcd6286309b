/*
 * The player and every creep: skeleton to be completed.
 */
import javax.microedition.lcdui.Image;

public class Boss extends Creep {
	public int attachedCount = 0;
	public int charge = 0;
	public int lives, score, stars, shieldTime, speed, firePower, ammo, weapon, bonusCount, kills, shots, experience,
			rank;

	public Boss(Image image, int c, int d, int offsetX, int offsetY, boolean collidable, int frameWidth,
			int frameHeight, int layer) {
		super(image, c, d, offsetX, offsetY, collidable, frameWidth, frameHeight, layer);
	}
}
