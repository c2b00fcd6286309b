/*
 * Represents a two-by-two tile building with a team, health and a health bar, kept in a 20-entry
 * slot table. create finds a free slot, loads the shared image on first use and sets health by
 * kind; the constructor then fills the slot and registers the object. hit resolves crashes with
 * Enemy objects and applies damage. At zero health the building is removed and explodes over all
 * four tiles, and a type 1 building also launches four delayed shells.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BigBuild extends GameObject {
	public int health = 0;

	public int maxHealth = 0;

	public int type = 0;

	public boolean attacked = false;

	private Sprite healthDisplay;

	public static int blueCount = 0;

	public static int redCount = 0;

	/**
	 * Frames are 40 by 40 pixels, with a 30 by 30 collision box inset by 5 on each side.
	 */
	private BigBuild(Image image, int posX, int posY, int slot) {
		super(image, posX, posY, 0, 0, true, 40, 40, 0);
		Game.bigBuildSlots[slot] = this;
		super.register();
		super.defineCollisionRectangle(5, 5, 30, 30);
	}

	public final void destroy() {
		super.destroy();

		if (super.blueTeam) {
			if (blueCount > 0)
				blueCount--;
		} else if (redCount > 0) {
			redCount--;
		}

		// Scans every slot without stopping, so all duplicate entries are cleared.
		for (int i = 0; i < 20; i++) {
			if (Game.bigBuildSlots[i] == this) {
				Game.bigBuildSlots[i] = null;
			}
		}

		if (healthDisplay != null) {
			Game.spriteLayer.remove(healthDisplay);
		}
	}

	public final void setHealth(int value) {
		int step;
		// Health is clamped at zero so the bar frame never goes negative.
		if (value < 0)
			value = 0;

		health = value;
		// Uses the same 0 to 11 scaling as the tanks: 2 health out of 3 gives 22/3 = 7.
		step = health * 11 / (maxHealth == 0 ? 100 : maxHealth);

		if (step > 11) {
			step = 11;
		} else if (step < 0) {
			step = 0;
		}

		if (healthDisplay != null) {
			healthDisplay.setFrame(step);
		}
	}

	public final boolean hit(GameObject attacker, int damage) {
		// Enemies on the building's own team pass through without damage, and false tells the
		// caller nothing was hit.
		if (attacker instanceof Enemy
				&& attacker.blueTeam == super.blueTeam) {
			return false;
		}

		attacked = true;

		if (attacker instanceof Enemy) {
			Enemy enemy = (Enemy) attacker;
			// A dying enemy with more health than the building survives the crash, with its health
			// set to minus the building's health. Otherwise the enemy is destroyed, with an effect
			// at its position.
			if (health < enemy.hp && enemy.dying) {
				enemy.hp = -health;
			} else {
				enemy.destroy();
				Effects.spawnEffect(attacker.posX, attacker.posY, 0);
			}
		}

		setHealth(health - damage);

		if (health <= 0) {
			destroy();

			Effects.spawnEffect(super.posX, super.posY, 2);
			Effects.spawnEffect(super.posX + 20, super.posY, 2);
			Effects.spawnEffect(super.posX, super.posY + 20, 2);
			Effects.spawnEffect(super.posX + 20, super.posY + 20, 2);

			// Adding 10 before dividing rounds the pixel position to the nearest 20-pixel tile.
			int col = (super.posX + 10) / 20;
			int row = (super.posY + 10) / 20;

			BattleScreen.explodeAt(col, row);
			BattleScreen.explodeAt(col + 1, row + 1);
			BattleScreen.explodeAt(col, row + 1);
			BattleScreen.explodeAt(col + 1, row);

			if (type == 1) {
				// offset picks one diagonal of the footprint. At 0 the shells land top-right and
				// bottom-left; at 20 they land top-left and bottom-right. Two tier 4 shells come
				// first, then two tier 16 shells, at rising delayMs.
				int offset = Game.random(0, 2) * 20;

				Shell shell = new Shell(Game.shellImage, super.posX + 20
						- offset, super.posY, 0, 0, 20, 20, 0, null, false, true,
						false);
				shell.tier = 4;
				shell.delayMs = 8;

				shell = new Shell(Game.shellImage, super.posX + offset,
						super.posY + 20, 0, 0, 20, 20, 0, null, false, true, false);
				shell.tier = 4;
				shell.delayMs = 20;

				shell = new Shell(Game.shellImage, super.posX + 20 - offset,
						super.posY, 0, 0, 20, 20, 0, null, false, true, false);
				shell.tier = 16;
				shell.delayMs = 31;

				shell = new Shell(Game.shellImage, super.posX + offset,
						super.posY + 20, 0, 0, 20, 20, 0, null, false, true, false);
				shell.tier = 16;
				shell.delayMs = 45;
			}
		}

		Game.engine.selected = this;
		return true;
	}

	public final boolean occupies(int col, int row) {
		// True for the anchor tile and for the tiles to its right, below it and diagonal to it.
		if (col() == col && row() == row || col() + 1 == col && row() == row
				|| col() == col && row() + 1 == row
				|| col() + 1 == col && row() + 1 == row) {
			return true;
		}

		return false;
	}

	private static int findFreeSlot() {
		for (int i = 0; i < 20; i++) {
			if (Game.bigBuildSlots[i] == null) {
				return i;
			}
		}

		return -1;
	}

	public static BigBuild create(int kind, int x, int y,
			boolean blueSide) {
		BigBuild build;
		int slot;
		int maxHp;
		int barX;
		int barY;

		// Returns null when all 20 slots are full, before any state is touched.
		if ((slot = findFreeSlot()) == -1) {
			return null;
		}

		if (Game.bigBuildImage == null)
			try {
				Game.bigBuildImage = Image.createImage("/big_builds.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

		maxHp = 5;
		barX = 0;
		barY = 0;

		// Kind 0 gets 10 health, kind 1 gets 3 and any other kind 5. For other kinds the bar stays
		// at position 0,0.
		switch (kind) {
		case 0:
			maxHp = 10;
			barX = x + 3;
			barY = y - 5;
			break;
		case 1:
			maxHp = 3;
			barX = x + 6;
			barY = y - 4;
			break;
		default:
			break;
		}

		// x and y are passed straight to the constructor as the pixel position.
		build = new BigBuild(Game.bigBuildImage, x, y, slot);
		build.health = maxHp;
		build.maxHealth = maxHp;
		build.blueTeam = blueSide;
		build.setFrame(kind);
		build.type = kind;

		build.healthDisplay = (blueSide) ? new Sprite(Game.blueBarImage, 24, 4)
				: new Sprite(Game.redBarImage, 24, 4);

		build.healthDisplay.setPosition(barX, barY);
		// Frame 11 is the full bar, matching health == maxHealth.
		build.healthDisplay.setFrame(11);
		Game.spriteLayer.insert(build.healthDisplay, 0);

		if (blueSide)
			blueCount++;
		else
			redCount++;
		return build;
	}
}
