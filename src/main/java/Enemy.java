/*
 * One of the other team's moving units. It drives toward the nearest building of the player's side,
 * or toward the player when none is left, and fires at the player when it sees it along a line of
 * tiles within Game.range. Driving into a building is a crash (BigBuild.hit); a building of its own
 * team lets it pass. Once its hp is down to half it is dying: it no longer fires and only rams.
 * At zero hp it explodes. It stops while the battle is paused or frozen.
 */
import javax.microedition.lcdui.Image;

public class Enemy extends Boss {
	public boolean dying = false;

	/**
	 * Damage of its shells and the updates its gun takes to reload.
	 */
	private static final int TIER = 1;

	private static final int RELOAD = 30;

	public Enemy(Image image, int posX, int posY, int offsetX, int offsetY, boolean collidable,
			int frameWidth, int frameHeight, int layer) {
		super(image, posX, posY, offsetX, offsetY, collidable, frameWidth, frameHeight, layer);
	}

	public void update() {
		super.update();

		if (hp <= 0) {
			Effects.spawnEffect(posX, posY, 2);
			destroy();
			return;
		}

		if (Game.engine.paused || Game.engine.frozen || moving() || idle > 0) {
			return;
		}

		dying = hp * 2 <= maxHp;

		Boss player = Game.engine.player;
		int sight = sightOf(player);
		if (!dying && sight >= 0) {
			if (sight != direction) {
				turn(sight);
			} else {
				shoot(TIER, RELOAD);
			}
			return;
		}

		int col = player.col();
		int row = player.row();
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < 20; i++) {
			BigBuild b = Game.bigBuildSlots[i];
			if (b != null && b.blueTeam != blueTeam
					&& Math.abs(b.col() - col()) + Math.abs(b.row() - row()) < best) {
				best = Math.abs(b.col() - col()) + Math.abs(b.row() - row());
				col = b.col();
				row = b.row();
			}
		}

		// The longer way first, then the other, then any way at random.
		int dx = col - col();
		int dy = row - row();
		int across = dx > 0 ? 3 : 1;
		int along = dy > 0 ? 0 : 2;
		if (Math.abs(dx) < Math.abs(dy)) {
			int t = across;
			across = along;
			along = t;
		}

		if (!drive(across) && !drive(along)) {
			drive(Game.random(0, 4));
		}
	}

	/**
	 * The direction in which the unit sees the target along a line of tiles, -1 when walls, distance
	 * or a different line keep it out of sight.
	 */
	private int sightOf(Creep target) {
		int dx = target.col() - col();
		int dy = target.row() - row();
		if (!target.active || dx != 0 && dy != 0 || Math.abs(dx + dy) >= Game.range) {
			return -1;
		}

		int dir = dx > 0 ? 3 : dx < 0 ? 1 : dy > 0 ? 0 : 2;
		for (int step = 1; step < Math.abs(dx + dy); step++) {
			if (Game.tileMap.getCell(col() + DX[dir] * step, row() + DY[dir] * step) >= 12) {
				return -1;
			}
		}
		return dir;
	}

	/**
	 * Drives one tile in direction dir, or crashes into the building there; false when the tile is
	 * closed.
	 */
	private boolean drive(int dir) {
		int col = col() + DX[dir];
		int row = row() + DY[dir];
		if (!BattleScreen.open(col, row)) {
			return false;
		}

		BigBuild b = BattleScreen.buildingAt(col, row);
		if (b != null && b.hit(this, hp)) {
			return true;
		}

		turn(dir);
		walk();
		return true;
	}
}
