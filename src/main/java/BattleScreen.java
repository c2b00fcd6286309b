/*
 * The battle: skeleton to be completed.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleScreen implements Runnable {
	public static long tick = 0L;
	public int level = 0;
	public Boss player;
	public Creep focus;
	public Object selected;
	public boolean paused = false;
	public boolean frozen = false;
	public boolean suspended = true;
	public Object snapshot;
	public int shakeTimer = 0;
	public int screenMode = 0;
	public boolean bonusActive = false;
	public int bonusValue = 0;
	public String statusText = "";
	public int statusTimer = 0;
	public int tileX = 0;
	public int tileY = 0;

	public void run() {
	}

	public void start() {
	}

	public void resume() {
	}

	public void suspend(boolean a, boolean b) {
	}

	public void startGame(boolean a, boolean b, boolean c, boolean d, int level) {
	}

	public void loadOnlineLevel(byte[] data) {
	}

	public void draw(Graphics g) {
	}

	public void handleKeyPress(int keyCode) {
	}

	public void handleKeyRelease(int keyCode) {
	}

	public void pickSpawnTile() {
	}

	public static void explodeAt(int col, int row) {
	}
}
