/*
 * A unit with hit points. creepGrid holds, for every tile, the index in Game.creeps of the creep on
 * it (-1 none); the battle marks it every tick. The traps attached to a creep count down through
 * the creep's update. A creep held by a kind 0 trap is trapped: each time trapTimer runs out it
 * loses a point of hp, until the trap lets it go.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Creep extends Entity {
	public static int[][] creepGrid;

	/**
	 * Updates between two points of hp a trapped creep loses.
	 */
	private static final int TRAP_BITE = 100;

	public int hp;

	public int maxHp;

	public int[] strength = new int[4];

	public boolean trapped = false;

	public int trapTimer = 0;

	public Vector traps = new Vector();

	public int hits = 0;

	public int marks = 0;

	public int money = 0;

	public Creep(Image image, int posX, int posY, int offsetX, int offsetY, boolean collidable,
			int frameWidth, int frameHeight, int layer) {
		super(image, posX, posY, offsetX, offsetY, collidable, frameWidth, frameHeight, layer);
	}

	public void heal(int n) {
		hp = Math.min(maxHp, hp + n);
	}

	public void onAdded() {
		super.onAdded();
		Game.creeps.addElement(this);
	}

	public void update() {
		super.update();

		// Backwards, since a trap whose countdown ends leaves the list.
		for (int i = traps.size() - 1; i >= 0; i--) {
			((Trap) traps.elementAt(i)).update();
		}

		if (trapped && --trapTimer <= 0) {
			hp--;
			trapTimer = TRAP_BITE;
		}
	}
}
