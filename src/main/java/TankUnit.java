/*
 * Models an armed tank on the tile grid. A static factory builds each tank, with stats looked up
 * by unit type from the parallel tables. It marks the tank's tile in a shared occupancy grid and
 * attaches a team-coloured health bar sprite. Each update counts down the firing cooldown. Every
 * tenth tick, when the tank is idle, it scans straight lines of tiles for an enemy creep, then
 * turns toward it or fires. Damage lowers health and redraws the bar; at zero health the tank
 * awards points, explodes and shakes the screen, and leaves the 40-entry slot table and the team
 * counters.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TankUnit extends Entity {
	/**
	 * The tables are indexed by unitType, 1 to 10, and index 0 is a placeholder. frameTable
	 * supplies the second argument that fireWhenReady passes to fire.
	 */
	public static final int[] frameTable = { 0, 1, 1, 1, 1, 1, 1, 3, 4, 6, 8 };

	/**
	 * Number of updates a tank must wait between shots; for example, type 3 waits 20.
	 */
	public static final int[] cooldownTimes = { 0, 30, 30, 20, 20, 30, 24, 35,
			35, 30, 60 };

	public static final int[] healthByType = { 0, 8, 15, 8, 15, 15, 15, 20, 25,
			35, 50 };

	/**
	 * Used instead of healthByType when the tank is on the blue side, so blue tanks start with
	 * less health.
	 */
	public static final int[] healthByTypeAlt = { 0, 5, 10, 5, 10, 10, 10, 12,
			12, 15, 15 };

	/**
	 * Points added to the player who lands the killing blow on a tank of the other team.
	 */
	public static final int[] killScores = { 0, 20, 25, 25, 30, 35, 40, 45, 50,
			50, 70 };

	/**
	 * Counts down by one per unpaused update, and a shot is allowed only when it is zero.
	 */
	private long cooldown = 0L;

	public int unitType;

	public int tier;

	public int health = 5;

	public int maxHealth = 0;

	private Sprite healthDisplay;

	/**
	 * Per-tile team marker indexed [col][row]: -1 means empty, 1 blue and 0 the other side.
	 */
	public static int[][] occupancy = null;

	/**
	 * Count of blue-side tanks, while redCount counts the rest. destroy never lets either
	 * count drop below zero.
	 */
	public static int blueCount = 0;

	public static int redCount = 0;

	private static void resetOccupancy() {
		if (occupancy == null) {
			occupancy = new int[Game.mapCols][Game.mapRows];
		}

		for (int i = 0; i < Game.mapCols; i++) {
			for (int j = 0; j < Game.mapRows; j++) {
				occupancy[i][j] = -1;
			}
		}
	}

	private TankUnit(Image image, int posX, int posY, int offsetX, int offsetY,
			boolean collidable, int frameWidth, int frameHeight, int layer,
			int kind, boolean blueSide) {
		super(image, posX, posY, offsetX, offsetY, collidable, frameWidth, frameHeight,
				layer);
		unitType = kind;
		// This value becomes both the starting and the maximum health through setHealth below.
		health = (blueSide ? healthByTypeAlt : healthByType)[unitType];

		// Types 9 and 10 get tier 0, and so does any unlisted type, because the default case never
		// sets tier. tier is what fireWhenReady passes to fire.
		switch (unitType) {
		case 1:
		case 2:
			tier = 1;
			break;
		case 3:
		case 4:
			tier = 2;
			break;
		case 5:
			tier = 3;
			break;
		case 6:
			tier = 4;
			break;
		case 7:
			tier = 5;
			break;
		case 8:
			tier = 6;
			break;
		case 9:
		case 10:
			tier = 0;
			break;
		default:
			break;
		}

		blueTeam = blueSide;

		Game.unitCount++;

		if (blueSide)
			blueCount++;
		else
			redCount++;

		if (occupancy == null) {
			occupancy = new int[Game.mapCols][Game.mapRows];
			resetOccupancy();
		}

		// The pixel position is divided by the 20-pixel tile size, so posX=45 marks column 2.
		occupancy[posX / 20][posY / 20] = blueSide ? 1 : 0;

		healthDisplay = (blueSide) ? new Sprite(Game.blueBarImage, 24, 4)
				: new Sprite(Game.redBarImage, 24, 4);

		if (healthDisplay != null) {
			Game.spriteLayer.insert(healthDisplay, 0);
		}

		if (healthDisplay != null) {
			// The bar sits 2 pixels left of the tank and 7 pixels above it.
			healthDisplay.setPosition(posX - 2, posY - 7);
			setHealth(health, health);
		}
	}

	public final void setHealth(int value, int ceiling) {
		int step;
		health = value;
		maxHealth = ceiling;
		// Scales health to a bar frame from 0 to 11 using integer division: 8 health out of 15
		// gives 88/15 = 5. A zero ceiling divides by 100 instead of throwing, and the clamp covers
		// negative or overhealed values.
		step = health * 11 / (maxHealth == 0 ? 100 : maxHealth);
		if (step > 11) {
			step = 11;
		} else if (step < 0) {
			step = 0;
		}

		if (healthDisplay != null)
			healthDisplay.setFrame(step);
	}

	public final void takeDamage(int hitX, int hitY, int damage,
			boolean disableEffect, int effectType, boolean byPlayer) {
		// The last tank the player hits becomes Game.engine.selected.
		if (byPlayer)
			Game.engine.selected = this;
		setHealth(health - damage, maxHealth);

		if (health <= 0) {
			// Kill points go only to player hits on the opposite team.
			if (byPlayer && blueTeam != Game.engine.player.blueTeam) {
				Game.engine.player.score += killScores[unitType];
			}

			if (!disableEffect) {
				Effects.spawnEffect(posX, posY, 2);
			}

			BattleScreen.explodeAt(posX / 20, posY / 20);
			Game.engine.shakeTimer = 20;
			Game.engine.screenMode = 9;

			destroy();
		} else {
			if (byPlayer) {
				// A non-lethal hit by the player scores the damage dealt, capped at 3 points.
				if (damage > 2) {
					Game.engine.player.score += 3;
				} else {
					Game.engine.player.score += damage;
				}
			}

			if (!disableEffect) {
				Effects.spawnEffect(hitX, hitY, effectType);
			}
		}
	}

	public final void destroy() {
		super.destroy();

		if (healthDisplay != null) {
			Game.spriteLayer.remove(healthDisplay);
		}

		if (blueTeam) {
			if (blueCount > 0) {
				blueCount--;
			}
		} else if (redCount > 0) {
			redCount--;
		}

		// Clears the first slot that holds this tank, and the battle selection if it points here,
		// then stops scanning.
		for (int i = 0; i < 40; i++) {
			if (Game.tankSlots[i] == this) {
				Game.tankSlots[i] = null;

				if (Game.engine.selected == this) {
					Game.engine.selected = null;
				}
				return;
			}
		}
	}

	public final void register() {
		super.register();

		for (int i = 0; i < 40; i++) {
			if (Game.tankSlots[i] == null) {
				Game.tankSlots[i] = this;
				return;
			}
		}

		if (healthDisplay != null)
			Game.spriteLayer.insert(healthDisplay, 0);
	}

	private void fireWhenReady() {
		// A positive cooldown means the last shot is still recharging.
		if (cooldown > 0L) {
			return;
		}

		super.fire(tier, frameTable[unitType]);
		cooldown += cooldownTimes[unitType];
	}

	// Scans the four lines of tiles for an enemy creep in range; returns its direction or -1
	private int findTargetDirection() {
		int currentCol = col();
		int currentRow = row();

		// Each of the four scans walks outward up to Game.range-1 tiles. It stops at the map edge
		// or at a tile whose cell index is 12 or more, so such tiles block sight. A creepGrid
		// entry is an index into creeps and is checked against the vector's size before use.
		for (int step = 1; step < Game.range && currentCol + step < Game.mapCols
				&& Game.tileMap.getCell(currentCol + step, currentRow) < 12; step++) {
			if (Creep.creepGrid[currentCol + step][currentRow] > -1
					&& Creep.creepGrid[currentCol + step][currentRow] < Game.creeps
							.size()
					&& Game.creeps
							.elementAt(Creep.creepGrid[currentCol + step][currentRow]) != null
					&& ((Creep) Game.creeps.elementAt(Creep.creepGrid[currentCol
							+ step][currentRow])).blueTeam != blueTeam) {
				// The returned codes follow the scan order: rising column 3, falling column 1,
				// rising row 0, falling row 2. The first hit in that order wins.
				return 3;
			}
		}

		for (int step = 1; step < Game.range && currentCol - step >= 0
				&& Game.tileMap.getCell(currentCol - step, currentRow) < 12; step++) {
			if (Creep.creepGrid[currentCol - step][currentRow] > -1
					&& Creep.creepGrid[currentCol - step][currentRow] < Game.creeps
							.size()
					&& Game.creeps
							.elementAt(Creep.creepGrid[currentCol - step][currentRow]) != null
					&& ((Creep) Game.creeps.elementAt(Creep.creepGrid[currentCol
							- step][currentRow])).blueTeam != blueTeam) {
				return 1;
			}
		}

		for (int step = 1; step < Game.range && currentRow + step < Game.mapRows
				&& Game.tileMap.getCell(currentCol, currentRow + step) < 12; step++) {
			if (Creep.creepGrid[currentCol][currentRow + step] > -1
					&& Creep.creepGrid[currentCol][currentRow + step] < Game.creeps
							.size()
					&& Game.creeps
							.elementAt(Creep.creepGrid[currentCol][currentRow
									+ step]) != null
					&& ((Creep) Game.creeps.elementAt(Creep.creepGrid[currentCol][currentRow
							+ step])).blueTeam != blueTeam) {
				return 0;
			}
		}

		for (int step = 1; step < Game.range && currentRow - step >= 0
				&& Game.tileMap.getCell(currentCol, currentRow - step) < 12; step++) {
			if (Creep.creepGrid[currentCol][currentRow - step] > -1
					&& Creep.creepGrid[currentCol][currentRow - step] < Game.creeps
							.size()
					&& Game.creeps
							.elementAt(Creep.creepGrid[currentCol][currentRow
									- step]) != null
					&& ((Creep) Game.creeps.elementAt(Creep.creepGrid[currentCol][currentRow
							- step])).blueTeam != blueTeam) {
				return 2;
			}
		}

		return -1;
	}

	private void chooseAction() {
		int direction = findTargetDirection();
		if (direction >= 0) {
			// If the tank already faces the target it fires; otherwise this decision is spent
			// turning, and firing waits for a later one.
			if (direction == super.direction) {
				fireWhenReady();
			} else {
				turn(direction);
			}
			return;
		}

		// With no target in sight, the tank turns to a random direction only when Game.random(0,
		// 5) returns 0.
		if (Game.random(0, 5) != 0) {
			return;
		}

		turn(Game.random(0, 4));
	}

	public final void update() {
		// While paused only non-blue tanks stop; freezing stops every tank.
		if (Game.engine.paused && !blueTeam || Game.engine.frozen) {
			return;
		}

		cooldown = (cooldown > 0L) ? (cooldown - 1L) : 0L;

		super.update();

		// A decision runs only when tick % 10 is 8 and idle is 0, so at most once per 10 ticks.
		if (idle == 0 && BattleScreen.tick % 10L == 8L) {
			chooseAction();
		}
	}

	public static void spawn(int kind, int col, int row, boolean isBlue,
			int offsetX, boolean blueSide) {
		// Tile coordinates become pixels by multiplying by 20. isBlue only picks the sprite
		// offset, while blueSide sets the team.
		Entity tank = new TankUnit(Game.tankImage, col * 20, row * 20, 0, -3,
				false, 22, 26, 16, kind, blueSide);

		if (isBlue) {
			tank.setSpriteOffset(offsetX, 4, -10);
		} else {
			tank.setSpriteOffset(offsetX, 4, -2);
		}
	}
}
