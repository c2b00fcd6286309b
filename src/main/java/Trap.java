/*
 * Models a map pickup on a 20-pixel tile grid, spawned at random or at a given tile and registered
 * in the shared trap list when added. When a creep touches it, applyEffect gives the effect chosen
 * by kind and finishes the object; it stays in place if the effect does not apply to that creep.
 * Kind 0 instead attaches to the creep and counts down in update until detach releases it. Kinds 0
 * to 5 animate through three frames, and kinds 6 and up are static item pickups.
 */
import javax.microedition.lcdui.Image;

public final class Trap extends GameObject {

	private boolean attached = false;
	/**
	 * Remaining duration while attached, set by attachTo and counted down in update.
	 */
	public int ticks = -1;
	public int kind;
	private Creep owner;
	private int frame;
	public int frameDelay;
	private int frameTimer;

	@Override
	public final void onAdded() {
		super.onAdded();
		Game.traps.addElement(this);
	}

	@Override
	public final void onFinished() {
		super.onFinished();
		finished = true;
	}

	private Trap(Image image, int x, int y, int offsetX, int offsetY, int width, int height, int layer, int kind, int delay) {
		// For kinds 6 and up, both center offsets get a random shift from random(0, 4) minus 1.
		super(image, x,
				y, offsetX + (kind >= 6 ? (Game.random(0, 4) - 1) : 0), offsetY + (kind >= 6 ? (Game.random(0, 4) - 1) : 0),
				true, width, height, layer);
		this.kind = kind;
		// Kinds 0 to 5 start at the first of their three frames, so kind 2 starts at frame 6.
		this.frame = kind <= 5 ? kind * 3 : Game.random(18, 20);
		setFrame(frame);

		active = true;
		frameDelay = delay;
		frameTimer = 0;

		// hitbox is smaller than trap
		defineCollisionRectangle(9, 9, 2, 2);
	}

	/**
	 * On an untrapped creep it marks the creep trapped and links both ways. On a trapped creep it
	 * attaches nothing; it finds the first kind 0 trap in the creep's list and resets its duration
	 * to 1024 + strength[0] * 120.
	 */
	public final void attachTo(Creep creep, int duration) {
		if (!creep.trapped) {
			((Boss) creep).attachedCount++;
			creep.trapTimer = 5;
			owner = creep;
			attached = true;
			ticks = duration;
			creep.traps.addElement(this);
			creep.trapped = true;
		} else {
			int oldestTrapIndex = -1;
			for (int i = 0; i < creep.traps.size(); i++) {
				if (((Trap) creep.traps.elementAt(i)).kind == 0) {
					oldestTrapIndex = i;
					break;
				}
			}
			if (oldestTrapIndex != -1) {
				((Trap) creep.traps.elementAt(oldestTrapIndex)).ticks = 1024 + (creep.strength[0] * 120);
			}
		}
	}

	public final void applyEffect(Creep creep) {
		switch (kind) {
		case 0:
			// The player is let through even when already trapped, which reaches the refresh
			// branch of attachTo.
			if (!creep.trapped || creep == Game.engine.player) {
				attachTo(creep, 899 + (creep.strength[0] * 120));
			} else {
				return;
			}
			break;
		case 1:
			if (!(creep instanceof Enemy)) {
				creep.hits++;
			} else {
				return;
			}
			break;
		case 2:
			if (!(creep instanceof Enemy)) {
				Game.engine.bonusActive = true;
				// Equals 774 + strength[0] * 120; strength 2 gives 1014.
				Game.engine.bonusValue = 120 * 6 + 54 + (creep.strength[0] * 120);
			} else {
				return;
			}
			break;
		case 3:
			if (creep.hp < creep.maxHp) {
				creep.heal(creep.maxHp);
			} else {
				return;
			}
			break;
		case 4:
			if (!(creep instanceof Enemy)) {
				creep.marks++;
			} else {
				return;
			}
			break;
		case 5:
			if (creep == Game.engine.player) {
				// Difficulty 1 gives 15 money, difficulty 4 gives 25, and any other gives 20.
				creep.money += (Game.difficulty == 1 ? 15 : (Game.difficulty == 4 ? 25 : 20));
			} else {
				return;
			}
			break;
		case 6:
		case 7:
		case 8:
			// fall back to the next item slot while the preferred one is unset
			int spawnItem = -1;
			// Kind 6 tries slots A, B and C in order, kind 7 tries B then C, and kind 8 uses C.
			if (kind == 6) {
				spawnItem = Game.defaultItemA;
			}
			if (spawnItem == -1 && kind <= 7) {
				spawnItem = Game.defaultItemB;
			}
			if (spawnItem == -1) {
				spawnItem = Game.defaultItemC;
			}
			if (creep != Game.engine.player) {
				return;
			}
			Game.engine.statusTimer = 50;
			// An identity comparison: if the status already holds this same name object, the level
			// suffix is appended, otherwise the plain name is shown.
			Game.engine.statusText = (Game.engine.statusText == Game.itemNames[spawnItem])
					? new StringBuffer().append(Game.itemNames[spawnItem]).append(" ").append(Game.levelSuffix)
							.toString()
					: Game.itemNames[spawnItem];
			break;
		default:
			return;
		}

		// Reached only when an effect applied; every case that does not apply returns first, so
		// the pickup stays on the map.
		onFinished();
	}

	@Override
	public final void update() {
		// item pickups are not animated
		if (kind >= 6) {
			return;
		}
		frameTimer++;
		if (attached) {
			// While the owner's charge is negative, the countdown skips ticks where tick is a
			// multiple of 3, so it runs at two thirds speed.
			if (((Boss) owner).charge >= 0 || BattleScreen.tick % 3 != 0) {
				ticks--;
			}
			if (ticks <= 0) {
				detach(kind, owner);
			}
		} else {
			if (frameTimer >= frameDelay) {
				// Cycles within the kind's triple, for example 6, 7, 8, 6 for kind 2.
				frame = (frame % 3 == 2) ? frame - 2 : frame + 1;
				setFrame(frame);
				frameTimer = 0;
			}
		}
	}

	/**
	 * Only kind 0 clears the creep's trapped state, and only if it is still set; every kind leaves
	 * the creep's trap list.
	 */
	private void detach(int kind, Creep creep) {
		attached = false;
		switch (kind) {
		case 0:
			if (creep.trapped) {
				((Boss) creep).attachedCount--;
				creep.trapTimer = 0;
				creep.trapped = false;
			}
			break;
		default:
			break;
		}
		creep.traps.removeElement(this);
	}

	public static Trap spawnRandom() {
		int kind = 0;
		int trapRoll = Game.random(0, 1001);
		int spawnAmt = 100;
		if (Game.engine.player != null) {
			// Grows with the player's hits (2 hits gives 30) up to 110; with no player it is 100.
			spawnAmt = Game.engine.player.hits < 7 ? (Game.engine.player.hits * 15) : 110;
		}
		if (trapRoll <= 250) {
			kind = 0;
		} else if (trapRoll <= 450) {
			kind = 2;
		} else if (trapRoll <= 650) {
			kind = 3;
		} else if (trapRoll <= 750) {
			kind = 5;
		} else if (trapRoll <= 850) {
			kind = 4;
		} else {
			// Rolls above 1000 - spawnAmt spawn nothing, so with spawnAmt 30, a roll from 851 to
			// 970 gives kind 1 and a roll of 971 or more gives null.
			if (trapRoll > 1000 - spawnAmt)
				return null;
			kind = 1;
		}

		// Sets the battle's tileX and tileY, which are read on the next line.
		Game.engine.pickSpawnTile();
		return new Trap(Game.trapImage, Game.engine.tileX * 20, Game.engine.tileY * 20, 0, 0, 20, 20, 19, kind,
				Game.random(3, 6));
	}

	public static Trap spawnAt(int x, int y, int kind) {
		return  new Trap(Game.trapImage, x * 20, y * 20, 0, 0, 20, 20, 19, kind,
				Game.random(3, 6));
	}
}
