/*
 * The battle. startGame builds a level from a map of the current pack, or from the map that
 * loadOnlineLevel read from bytes, and runs it on a thread of its own at a tick every 50 ms: every
 * registered object is updated and finished ones go, the player drives and fires with the bound
 * keys, creeps pick up the traps they touch, a random trap appears now and then, and the view
 * follows the focus. MenuCanvas draws it in screen mode 2. The back key suspends it and opens the
 * pause menu. The player is a Boss on the blue side; when its hp is gone it loses a life and starts
 * again. When the other side has no tank and no building left the level is won, and when the
 * player has no life left the game is lost; either way the battle stops and Game.hud shows it.
 *
 * A map is plain text, one statement a line; lines that start with '#' are comments:
 *   size COLS ROWS
 *   row T T T ...          ROWS lines of COLS tiles, top row first: 0 empty, 1 to 11 ground,
 *                          12 and more walls, which block sight and the way
 *   player COL ROW
 *   tank TYPE COL ROW b|r  a TankUnit of the blue side (b) or the other side (r)
 *   build KIND COL ROW b|r a BigBuild on the 2 by 2 tiles from COL, ROW
 *   trap KIND COL ROW
 *   enemy COL ROW          an Enemy, a moving unit of the other side
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

public final class BattleScreen implements Runnable {
	/**
	 * Every registered object. It is also the lock that keeps a tick, drawing and the building of a
	 * level apart.
	 */
	static final Vector objects = new Vector();

	public static long tick = 0L;

	public int level = 0;

	public Boss player;

	/**
	 * The creep the view follows.
	 */
	public Creep focus;

	/**
	 * The last tank the player hit, or the last building that was hit.
	 */
	public Object selected;

	/**
	 * The other team's units stop while a bonus runs.
	 */
	public boolean paused = false;

	/**
	 * Every unit stops once the level has ended.
	 */
	public boolean frozen = false;

	public boolean suspended = true;

	/**
	 * The last picture of a level that has ended, which the hud shows behind the result.
	 */
	public Image snapshot;

	public int shakeTimer = 0;

	/**
	 * 9 after a tank was destroyed: the screen flashes while it shakes.
	 */
	public int screenMode = 0;

	public boolean bonusActive = false;

	/**
	 * Updates the bonus has left.
	 */
	public int bonusValue = 0;

	public String statusText = "";

	public int statusTimer = 0;

	public int tileX = 0;

	public int tileY = 0;

	private static final int TICK_MS = 50;

	/**
	 * Updates between two random traps.
	 */
	private static final int TRAP_INTERVAL = 200;

	/**
	 * Updates between the end of a level and its result.
	 */
	private static final int END_DELAY = 30;

	/**
	 * The crater that explodeAt leaves on a ground tile.
	 */
	private static final int CRATER = 11;

	/**
	 * The player's hp, the damage of its shells and the updates its gun takes to reload.
	 */
	private static final int PLAYER_HP = 20;

	private static final int PLAYER_TIER = 2;

	private static final int PLAYER_RELOAD = 8;

	private static final int ENEMY_HP = 6;

	private Thread thread;

	private Image tiles;

	/**
	 * The lines of the map that loadOnlineLevel read, and whether the level was built from them.
	 */
	private Vector onlineLines;

	private boolean online = false;

	private int startCol;

	private int startRow;

	/**
	 * The player's stats at the start of the level, for a restart.
	 */
	private int[] startStats;

	private int heldDir = -1;

	private int pendingDir = -1;

	private boolean fireRequested = false;

	private int endTimer = 0;

	private boolean won;

	public BattleScreen() {
		try {
			Game.tankImage = Image.createImage("/tanks.png");
			Game.blueBarImage = Image.createImage("/bar_blue.png");
			Game.redBarImage = Image.createImage("/bar_red.png");
			Game.shellImage = Image.createImage("/shells.png");
			Game.trapImage = Image.createImage("/traps.png");
			tiles = Image.createImage("/tiles.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A player exists before any level, for Game.loadSlot to fill.
		Game.spriteLayer = new LayerManager();
		player = newPlayer(0, 0);
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (thread == me && !suspended) {
			long start = System.currentTimeMillis();
			synchronized (objects) {
				step();
			}
			Game.menuCanvas.repaint();

			long rest = TICK_MS - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the battle's thread; a thread started before stops.
	 */
	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	public void resume() {
		suspended = false;
		new MusicPlayer(2, 0L, Game.levelMusic(level));
	}

	/**
	 * Stops the battle and its music. With showPause the pause menu opens, with Restart allowed for
	 * a level of the pack; with takeSnapshot the battle's picture is kept in snapshot.
	 */
	public void suspend(boolean showPause, boolean takeSnapshot) {
		suspended = true;
		thread = null;
		heldDir = -1;
		pendingDir = -1;
		Game.stopMusic();

		if (takeSnapshot) {
			Image image = Image.createImage(Game.screenWidth, Game.screenHeight);
			draw(image.getGraphics());
			snapshot = image;
		}

		if (showPause) {
			Game.menuCanvas.showMenu(true, false, !online);
		}
	}

	/**
	 * Builds the given level and runs it. With packMap the map is the level's of the current pack,
	 * else the one loadOnlineLevel read. The player's stats are those it had at the start of the
	 * level on a restart; Game.kept* when the level comes from a save slot or follows another (or
	 * New game, which reset them); otherwise fresh ones.
	 */
	public void startGame(boolean restart, boolean packMap, boolean fromSlot, boolean keptStats, int level) {
		synchronized (objects) {
			thread = null;
			this.level = level;
			online = !packMap;
			build(packMap ? Game.readLines("/maps/" + Game.packMaps[Game.currentPack][level] + ".txt") : onlineLines);

			if (restart) {
				setKept(startStats);
			} else if (!fromSlot && !keptStats) {
				Game.resetProgress(level, null);
			}
			startStats = kept();
			setStats(player, startStats);

			focus = player;
			selected = null;
			snapshot = null;
			paused = false;
			frozen = false;
			bonusActive = false;
			bonusValue = 0;
			statusTimer = 0;
			shakeTimer = 0;
			screenMode = 0;
			endTimer = 0;
			heldDir = -1;
			pendingDir = -1;
			fireRequested = false;
		}

		// Ends the menu's loop thread, which may be the one calling.
		Game.menuCanvas.loopThread = null;
		Game.screenMode = 2;
		resume();
		start();
	}

	public void loadOnlineLevel(byte[] data) {
		onlineLines = Game.readLines(data);
		startGame(false, false, false, false, 0);
	}

	boolean hasNextLevel() {
		return !online && level + 1 < Game.packMaps[Game.currentPack].length;
	}

	public void draw(Graphics g) {
		synchronized (objects) {
			int w = Game.screenWidth;
			int h = Game.screenHeight;
			g.setColor(0);
			g.fillRect(0, 0, w, h);

			int x = view(focus.posX + 10, w, Game.mapCols * 20);
			int y = view(focus.posY + 10, h, Game.mapRows * 20);
			if (shakeTimer > 0) {
				x += Game.random(-3, 4);
				y += Game.random(-3, 4);
			}
			Game.spriteLayer.setViewWindow(x, y, w, h);
			Game.spriteLayer.paint(g, 0, 0);

			if (screenMode == 9) {
				g.setColor(255, 255, 255);
				g.drawRect(0, 0, w - 1, h - 1);
			}

			g.setFont(Game.font());
			int line = Game.font().getHeight();
			g.setColor(0);
			g.fillRect(0, 0, w, line + 2);
			g.setColor(50, 90, 230);
			g.fillRect(w - 34, 4, 30 * Math.max(player.hp, 0) / player.maxHp, line - 6);
			g.setColor(255, 255, 160);
			g.drawString(Game.txtLives + " " + player.lives + "  " + Game.txtScore + " " + player.score, 2, 1,
					Graphics.TOP | Graphics.LEFT);

			if (statusTimer > 0) {
				g.drawString(statusText, w / 2, h - line - 4, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Where the view starts on one axis: centred on the focus but inside the map, or centred on a
	 * map smaller than the screen.
	 */
	private static int view(int centre, int screen, int map) {
		if (map <= screen) {
			return (map - screen) / 2;
		}
		return Math.max(0, Math.min(centre - screen / 2, map - screen));
	}

	public void handleKeyPress(int keyCode) {
		if (keyCode == Game.bindBack || keyCode == Game.bindBackAlt || keyCode == Game.keyBackAlt2) {
			suspend(true, false);
			return;
		}

		int dir = direction(keyCode);
		if (dir >= 0) {
			heldDir = dir;
			pendingDir = dir;
		} else if (keyCode == Game.bindFire || keyCode == Game.bindFireAlt) {
			fireRequested = true;
		}
	}

	public void handleKeyRelease(int keyCode) {
		if (direction(keyCode) == heldDir) {
			heldDir = -1;
		}
	}

	private static int direction(int keyCode) {
		if (keyCode == Game.bindDown || keyCode == Game.bindDownAlt) {
			return 0;
		} else if (keyCode == Game.bindLeft || keyCode == Game.bindLeftAlt) {
			return 1;
		} else if (keyCode == Game.bindUp || keyCode == Game.bindUpAlt) {
			return 2;
		} else if (keyCode == Game.bindRight || keyCode == Game.bindRightAlt) {
			return 3;
		}
		return -1;
	}

	/**
	 * Sets tileX and tileY to a random ground tile that nothing stands on.
	 */
	public void pickSpawnTile() {
		for (int i = 0; i < 50; i++) {
			tileX = Game.random(0, Game.mapCols);
			tileY = Game.random(0, Game.mapRows);
			if (Game.tileMap.getCell(tileX, tileY) > 0 && open(tileX, tileY) && buildingAt(tileX, tileY) == null) {
				return;
			}
		}
	}

	/**
	 * Leaves a crater on a ground tile.
	 */
	public static void explodeAt(int col, int row) {
		if (col >= 0 && row >= 0 && col < Game.mapCols && row < Game.mapRows
				&& Game.tileMap.getCell(col, row) < 12) {
			Game.tileMap.setCell(col, row, CRATER);
		}
	}

	/**
	 * True for a tile of the map that is no wall and holds no tank and no creep.
	 */
	static boolean open(int col, int row) {
		if (col < 0 || row < 0 || col >= Game.mapCols || row >= Game.mapRows || Game.tileMap.getCell(col, row) >= 12
				|| Creep.creepGrid[col][row] != -1) {
			return false;
		}

		for (int i = 0; i < 40; i++) {
			if (Game.tankSlots[i] != null && Game.tankSlots[i].col() == col && Game.tankSlots[i].row() == row) {
				return false;
			}
		}
		return true;
	}

	static BigBuild buildingAt(int col, int row) {
		for (int i = 0; i < 20; i++) {
			if (Game.bigBuildSlots[i] != null && Game.bigBuildSlots[i].occupies(col, row)) {
				return Game.bigBuildSlots[i];
			}
		}
		return null;
	}

	private void step() {
		tick++;

		GameObject[] list = new GameObject[objects.size()];
		objects.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			if (list[i].active) {
				list[i].update();
			}
		}

		markCreeps();

		for (int i = Game.traps.size() - 1; i >= 0; i--) {
			Trap trap = (Trap) Game.traps.elementAt(i);
			for (int j = 0; j < Game.creeps.size() && !trap.finished; j++) {
				if (trap.collidesWith((Creep) Game.creeps.elementAt(j), false)) {
					trap.applyEffect((Creep) Game.creeps.elementAt(j));
				}
			}
		}

		// A trap that took hold goes from the map here; its countdown runs on in its creep.
		list = new GameObject[objects.size()];
		objects.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			if (list[i].finished) {
				list[i].destroy();
			}
		}

		if (endTimer == 0) {
			steer();
		}

		if (tick % TRAP_INTERVAL == 0) {
			Trap trap = Trap.spawnRandom();
			if (trap != null) {
				trap.register();
			}
		}

		if (bonusActive) {
			paused = true;
			if (--bonusValue <= 0) {
				bonusActive = false;
				paused = false;
			}
		}

		if (statusTimer > 0) {
			statusTimer--;
		}

		if (shakeTimer > 0) {
			shakeTimer--;
		} else if (screenMode == 9) {
			screenMode = 0;
		}

		Game.focusX = focus.posX;
		Game.focusY = focus.posY;

		if (endTimer > 0) {
			if (--endTimer == 0) {
				finish();
			}
		} else if (player.hp <= 0 || !player.active) {
			loseLife();
		} else if (TankUnit.redCount == 0 && BigBuild.redCount == 0) {
			end(true);
		}
	}

	/**
	 * Fires and drives the player as the keys ask. A direction first turns the player; pressed or
	 * held again it drives one tile after another while the way is free.
	 */
	private void steer() {
		if (fireRequested) {
			fireRequested = false;
			if (player.active && player.shoot(PLAYER_TIER, PLAYER_RELOAD)) {
				player.shots++;
			}
		}

		if (player.moving()) {
			return;
		}

		int dir = pendingDir >= 0 ? pendingDir : heldDir;
		pendingDir = -1;
		if (dir < 0) {
			return;
		}

		int col = player.col() + Entity.DX[dir];
		int row = player.row() + Entity.DY[dir];
		if (dir != player.direction) {
			player.turn(dir);
		} else if (open(col, row) && buildingAt(col, row) == null) {
			player.walk();
		}
	}

	private void loseLife() {
		player.lives--;
		if (Game.vibrationOn) {
			Game.display.vibrate(200);
		}

		if (player.lives <= 0) {
			end(false);
			return;
		}

		player.hp = player.maxHp;
		player.place(startCol * 20, startRow * 20);
		if (!player.active) {
			player.register();
		}
		focus = player;
	}

	private void end(boolean levelWon) {
		won = levelWon;
		frozen = true;
		endTimer = END_DELAY;
	}

	/**
	 * After a won level the player's stats go into Game.kept* for the next one; the battle stops and
	 * the hud shows the result.
	 */
	private void finish() {
		if (won) {
			setKept(stats(player));
		}
		suspend(false, true);
		Game.hud.showResult(level);
	}

	private static void markCreeps() {
		for (int i = 0; i < Game.mapCols; i++) {
			for (int j = 0; j < Game.mapRows; j++) {
				Creep.creepGrid[i][j] = -1;
			}
		}

		for (int i = 0; i < Game.creeps.size(); i++) {
			Creep creep = (Creep) Game.creeps.elementAt(i);
			Creep.creepGrid[creep.col()][creep.row()] = i;
		}
	}

	/**
	 * Empties the battle and builds the map's tiles and units.
	 */
	private void build(Vector lines) {
		objects.removeAllElements();
		Game.creeps.removeAllElements();
		Game.traps.removeAllElements();
		for (int i = 0; i < 40; i++) {
			Game.tankSlots[i] = null;
		}
		for (int i = 0; i < 20; i++) {
			Game.bigBuildSlots[i] = null;
		}
		TankUnit.occupancy = null;
		TankUnit.blueCount = 0;
		TankUnit.redCount = 0;
		BigBuild.blueCount = 0;
		BigBuild.redCount = 0;
		Game.unitCount = 0;
		Game.spriteLayer = new LayerManager();

		// The tiles first, so that the units may stand in any order around them.
		int row = 0;
		for (int i = 0; i < lines.size(); i++) {
			String[] w = words((String) lines.elementAt(i));
			if (w[0].equals("size")) {
				Game.mapCols = Integer.parseInt(w[1]);
				Game.mapRows = Integer.parseInt(w[2]);
				Game.tileMap = new TiledLayer(Game.mapCols, Game.mapRows, tiles, 20, 20);
			} else if (w[0].equals("row")) {
				for (int col = 0; col < Game.mapCols; col++) {
					Game.tileMap.setCell(col, row, Integer.parseInt(w[col + 1]));
				}
				row++;
			}
		}
		Game.spriteLayer.append(Game.tileMap);
		Creep.creepGrid = new int[Game.mapCols][Game.mapRows];

		for (int i = 0; i < lines.size(); i++) {
			String[] w = words((String) lines.elementAt(i));
			if (w[0].equals("player")) {
				startCol = Integer.parseInt(w[1]);
				startRow = Integer.parseInt(w[2]);
			} else if (w[0].equals("tank")) {
				boolean blue = w[4].equals("b");
				TankUnit.spawn(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), blue, -1, blue);
			} else if (w[0].equals("build")) {
				BigBuild.create(Integer.parseInt(w[1]), Integer.parseInt(w[2]) * 20, Integer.parseInt(w[3]) * 20,
						w[4].equals("b"));
			} else if (w[0].equals("trap")) {
				Trap.spawnAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[1])).register();
			} else if (w[0].equals("enemy")) {
				Enemy enemy = new Enemy(Game.tankImage, Integer.parseInt(w[1]) * 20, Integer.parseInt(w[2]) * 20, 0,
						-3, true, 22, 26, 16);
				enemy.setSpriteOffset(-1, 4, -3);
				enemy.hp = ENEMY_HP;
				enemy.maxHp = ENEMY_HP;
			}
		}

		player = newPlayer(startCol, startRow);
		markCreeps();
	}

	private static Boss newPlayer(int col, int row) {
		Boss p = new Boss(Game.tankImage, col * 20, row * 20, 0, -3, true, 22, 26, 16);
		p.setSpriteOffset(-1, 4, -3);
		p.blueTeam = true;
		p.hp = PLAYER_HP;
		p.maxHp = PLAYER_HP;
		p.pace = 4;
		return p;
	}

	/**
	 * The words of a map statement, however many spaces or tabs stand between them.
	 */
	private static String[] words(String line) {
		String[] parts = Game.split(line.replace('\t', ' '), ' ');
		Vector words = new Vector();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				words.addElement(parts[i]);
			}
		}
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
	}

	private static int[] kept() {
		return new int[] { Game.keptLives, Game.keptScore, Game.keptStars, Game.keptShieldTime, Game.keptSpeed,
				Game.keptFirePower, Game.keptAmmo, Game.keptWeapon, Game.keptBonusCount, Game.keptKills,
				Game.keptShots, Game.keptHits, Game.keptExperience, Game.keptMoney, Game.keptRank };
	}

	private static void setKept(int[] s) {
		Game.keptLives = s[0]; Game.keptScore = s[1]; Game.keptStars = s[2]; Game.keptShieldTime = s[3];
		Game.keptSpeed = s[4]; Game.keptFirePower = s[5]; Game.keptAmmo = s[6]; Game.keptWeapon = s[7];
		Game.keptBonusCount = s[8]; Game.keptKills = s[9]; Game.keptShots = s[10]; Game.keptHits = s[11];
		Game.keptExperience = s[12]; Game.keptMoney = s[13]; Game.keptRank = s[14];
	}

	private static int[] stats(Boss p) {
		return new int[] { p.lives, p.score, p.stars, p.shieldTime, p.speed, p.firePower, p.ammo, p.weapon,
				p.bonusCount, p.kills, p.shots, p.hits, p.experience, p.money, p.rank };
	}

	private static void setStats(Boss p, int[] s) {
		p.lives = s[0]; p.score = s[1]; p.stars = s[2]; p.shieldTime = s[3]; p.speed = s[4]; p.firePower = s[5];
		p.ammo = s[6]; p.weapon = s[7]; p.bonusCount = s[8]; p.kills = s[9]; p.shots = s[10]; p.hits = s[11];
		p.experience = s[12]; p.money = s[13]; p.rank = s[14];
	}
}
