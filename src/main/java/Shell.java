/*
 * A shell; tier is its damage. A shell fired by a unit flies from the unit's tile in the unit's
 * direction, four pixels an update, for at most Game.range tiles. It bursts on a wall or the map's
 * edge, and on the first tile that holds something of the other team it hurts it: a tank through
 * takeDamage, a building through hit, a creep through its hp. A falling shell (an aircraft's bomb, a
 * building's delayed shells) stays where it was made, waits delayMs updates, then lands and hurts
 * everything on its tile, of either team. The constructor registers the shell.
 */
import javax.microedition.lcdui.Image;

public final class Shell extends GameObject {
	public int tier = 0;

	public int delayMs = 0;

	private static final int PACE = 4;

	private int direction;

	private GameObject owner;

	private boolean falling;

	private boolean byPlayer;

	private int travelled = 0;

	public Shell(Image image, int posX, int posY, int offsetX, int offsetY, int frameWidth, int frameHeight,
			int direction, GameObject owner, boolean blueTeam, boolean falling, boolean byPlayer) {
		super(image, posX, posY, offsetX, offsetY, false, frameWidth, frameHeight, 0);
		this.direction = direction;
		this.owner = owner;
		this.blueTeam = blueTeam;
		this.falling = falling;
		this.byPlayer = byPlayer;
		register();
	}

	public void update() {
		if (falling) {
			if (delayMs-- > 0) {
				return;
			}

			strike((posX + 10) / 20, (posY + 10) / 20, true);
			Effects.spawnEffect(posX, posY, 1);
			onFinished();
			return;
		}

		posX += Entity.DX[direction] * PACE;
		posY += Entity.DY[direction] * PACE;
		travelled += PACE;
		super.update();

		// The tile under the shell's centre.
		int col = (posX + 10) / 20;
		int row = (posY + 10) / 20;
		if (posX + 10 < 0 || posY + 10 < 0 || col >= Game.mapCols || row >= Game.mapRows
				|| Game.tileMap.getCell(col, row) >= 12) {
			Effects.spawnEffect(posX, posY, 0);
			onFinished();
		} else if (strike(col, row, false) || travelled >= Game.range * 20) {
			onFinished();
		}
	}

	/**
	 * Hurts what stands on the tile: everything when all is set, else only the other team's; the
	 * owner is spared. True when something was hit.
	 */
	private boolean strike(int col, int row, boolean all) {
		boolean hit = false;
		Boss player = Game.engine.player;

		for (int i = 0; i < 40; i++) {
			TankUnit tank = Game.tankSlots[i];
			if (tank != null && tank != owner && tank.col() == col && tank.row() == row
					&& (all || tank.blueTeam != blueTeam)) {
				tank.takeDamage(posX, posY, tier, false, 1, byPlayer);
				if (byPlayer && !tank.active) {
					player.kills++;
				}
				hit = true;
			}
		}

		for (int i = 0; i < 20; i++) {
			BigBuild build = Game.bigBuildSlots[i];
			if (build != null && build.occupies(col, row) && (all || build.blueTeam != blueTeam)) {
				build.hit(this, tier);
				hit = true;
			}
		}

		for (int i = Game.creeps.size() - 1; i >= 0; i--) {
			Creep creep = (Creep) Game.creeps.elementAt(i);
			if (creep != owner && creep.col() == col && creep.row() == row && (all || creep.blueTeam != blueTeam)) {
				creep.hp -= tier;
				if (byPlayer && creep.hp <= 0 && creep.hp + tier > 0) {
					player.kills++;
				}
				hit = true;
			}
		}

		return hit;
	}
}
