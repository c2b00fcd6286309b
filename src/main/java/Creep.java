/*
 * A unit with hit points: skeleton to be completed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Creep extends Entity {
	public static int[][] creepGrid;
	public int hp;
	public int maxHp;
	public int[] strength = new int[4];
	public boolean trapped = false;
	public int trapTimer = 0;
	public Vector traps = new Vector();
	public int hits = 0;
	public int marks = 0;
	public int money = 0;

	public Creep(Image image, int c, int d, int offsetX, int offsetY, boolean collidable, int frameWidth,
			int frameHeight, int layer) {
		super(image, c, d, offsetX, offsetY, collidable, frameWidth, frameHeight, layer);
	}

	public void heal(int n) {
		hp = Math.min(maxHp, hp + n);
	}
}
