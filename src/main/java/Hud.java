/*
 * The screen of mode 4 between battles. start shows the number of the level for a moment, or until
 * a key, and then starts it through Game.engine.startGame; showResult shows how a level ended over
 * the battle's last picture (BattleScreen.snapshot). A key then goes on: after a won level that has
 * a next one, to the save screen, which leads to start of the next level; after the last level, or
 * when the player has no life left, to the main menu, once a score among the five best has gone
 * into record store "high-scores".
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Hud implements Runnable {
	/**
	 * The top of the text box.
	 */
	public static int hudTop = 40;

	/**
	 * 0 the number of a level about to start, 1 a result, 2 once a key or the timer went on.
	 */
	public int state = 0;

	public int tick = 0;

	/**
	 * Where the text is drawn: its centre line and its top.
	 */
	public int textX = 0;

	public int textY = 0;

	/**
	 * Updates the number of a level shows before the level starts.
	 */
	private static final int INTRO_TICKS = 30;

	private int level;

	private boolean restart;

	private boolean fromSlot;

	private boolean afterSave;

	private Thread thread;

	public void start(int level, boolean restart, boolean fromSlot, boolean afterSave) {
		this.level = level;
		this.restart = restart;
		this.fromSlot = fromSlot;
		this.afterSave = afterSave;
		show(0);
	}

	public void showResult(int stage) {
		level = stage;
		show(1);
	}

	private void show(int newState) {
		state = newState;
		tick = 0;
		textX = Game.screenWidth / 2;
		textY = hudTop + 15;
		Game.screenMode = 4;
		thread = new Thread(this);
		thread.start();
		Game.menuCanvas.repaint();
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (thread == me && Game.screenMode == 4) {
			tick++;
			if (state == 0 && tick >= INTRO_TICKS) {
				goOn();
			}
			Game.menuCanvas.repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void draw(Graphics g) {
		int w = Game.screenWidth;
		g.setColor(0);
		g.fillRect(0, 0, w, Game.screenHeight);
		if (Game.engine.snapshot != null) {
			g.drawImage(Game.engine.snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		Boss player = Game.engine.player;
		String[] lines = state == 0 ? new String[] { Game.txtLevel + " " + (level + 1) }
				: new String[] { player.lives > 0 ? Game.txtLevelDone : Game.txtGameOver,
						Game.txtLevel + " " + (level + 1), Game.txtScore + " " + player.score,
						Game.txtLives + " " + player.lives };

		Font font = Game.font();
		g.setFont(font);
		g.setColor(0);
		g.fillRect(10, hudTop, w - 20, lines.length * font.getHeight() + 30);
		g.setColor(130, 30, 30);
		g.drawRect(10, hudTop, w - 21, lines.length * font.getHeight() + 29);
		g.setColor(255, 255, 160);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], textX, textY + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void handleKeyPress(int keyCode) {
		if (keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect
				|| keyCode == Game.bindSelectAlt) {
			goOn();
		}
	}

	public void handleKeyRelease(int keyCode) {
	}

	/**
	 * Leaves the screen once: into the level, to the save screen or to the main menu.
	 */
	private synchronized void goOn() {
		int was = state;
		if (was > 1) {
			return;
		}
		state = 2;
		thread = null;

		BattleScreen battle = Game.engine;
		if (was == 0) {
			battle.startGame(restart, true, fromSlot, afterSave, level);
		} else if (battle.player.lives > 0 && battle.hasNextLevel()) {
			battle.level++;
			Game.menuCanvas.showMenu(false, true, false);
		} else {
			keepScore(battle.player.score);
			Game.menuCanvas.showMenu(false, false, false);
		}
	}

	/**
	 * Puts the score among the five best of record store "high-scores", records 1 to 5, best first.
	 */
	private static void keepScore(int score) {
		int[] best = new int[5];
		for (int i = 0; i < 5; i++) {
			best[i] = Game.readOption("high-scores", i + 1, 0);
		}

		int at = 5;
		while (at > 0 && score > best[at - 1]) {
			at--;
		}
		if (at == 5) {
			return;
		}

		for (int i = 4; i > at; i--) {
			best[i] = best[i - 1];
		}
		best[at] = score;
		for (int i = 0; i < 5; i++) {
			Game.writeSetting("high-scores", i + 1, best[i]);
		}
	}
}
