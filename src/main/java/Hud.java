/*
 * The mode-4 screen: skeleton to be completed.
 */
import javax.microedition.lcdui.Graphics;

public final class Hud {
	public static int hudTop = 0;
	public int state = 0;
	public int tick = 0;
	public int textX = 0;
	public int textY = 0;

	public void start(int level, boolean restart, boolean fromSlot, boolean afterSave) {
	}

	public void draw(Graphics g) {
	}

	public void handleKeyPress(int keyCode) {
	}

	public void handleKeyRelease(int keyCode) {
	}

	public void showResult(int stage) {
	}
}
