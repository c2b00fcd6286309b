/*
 * Runs one deferred action on its own thread. The constructor stores the action code, delay and
 * string argument, records the start time and starts the thread. run busy-waits with yields until
 * the delay has passed, then dispatches on the code. The actions send a text message through
 * RecordStore2, play a tune, save, reset the player focus, or spawn an aircraft flight over a
 * point. A failed send leaves RecordStore2.failed set, and each success path checks it after its
 * try block.
 */
import javax.microedition.lcdui.Image;

public final class MusicPlayer implements Runnable {

	private int actionType = 0;

	private long delayMs;

	private long startTime;

	private String argument;

	/**
	 * Starts at 2, but run sets it to 1 before dispatch; codes 11 and 12 then raise it to 2 and 3.
	 */
	private int stage = 2;

	public MusicPlayer(int type, long delay, String arg) {
		actionType = type;
		delayMs = delay;

		startTime = System.currentTimeMillis();

		argument = arg;
		new Thread(this).start();
	}

	public final void run() {

		// Yields rather than sleeping, so the thread keeps polling until delayMs milliseconds have
		// passed.
		while (System.currentTimeMillis() - startTime < delayMs) {
			Thread.yield();
		}

		stage = 1;

		switch (actionType) {

		case 6:
			Game.musicEnabled = false;
			if (argument.length() > 0) {
				try {
					Game.messageSender = new RecordStore2();
					if (!RecordStore2.failed) {
						RecordStore2.send(argument, Game.storeKey);
					}
				} catch (Exception ex) {
					Game.musicEnabled = false;
					RecordStore2.failed = true;
					ex.printStackTrace();
					Game.display.setCurrent(Game.errorScreen);
				}

				if (RecordStore2.failed) {
					Game.display.setCurrent(Game.errorScreen);
				}
			}

			break;

		case 1:
			Game.engine.focus = Game.engine.player;
			Game.engine.player.score = 0;
			break;

		case 5:
			Game.playMusic(argument, 5);
			break;

		case 4:
			try {
				if (Game.aircraftImage == null) {
					Game.aircraftImage = Image
							.createImage("/aircrafts.png");
				}

				// The flight height is the larger of the focus x and its distance from the bottom
				// edge, with a minimum of 150. With 15 rows, posX=100 and posY=200 give max(100, 100),
				// which is raised to 150.
				int altitude = Game.engine.focus.posX > Game.mapRows * 20
						- Game.engine.focus.posY ? Game.engine.focus.posX
						: Game.mapRows * 20 - Game.engine.focus.posY;

				if (altitude < 150) {
					altitude = 150;
				}

				int flyType = 0;

				if (argument != "") {
					flyType = Integer.parseInt(argument);
				}

				new MapBuilder(Game.aircraftImage, 0, altitude,
						Game.engine.focus.posX, Game.engine.focus.posY, flyType);

				Game.engine.focus.destroy();
				Game.engine.focus = Game.engine.player;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 9:
			try {
				if (Game.aircraftImage == null) {
					Game.aircraftImage = Image
							.createImage("/aircrafts.png");
				}

				int altitude = Game.focusX > Game.mapRows * 20 - Game.focusY ? Game.focusX
						: Game.mapRows * 20 - Game.focusY;
				if (altitude < 150) {
					altitude = 150;
				}

				int flyType = 0;
				if (argument != "") {
					flyType = Integer.parseInt(argument);
				}
				new MapBuilder(Game.aircraftImage, 0, altitude,
						Game.focusX, Game.focusY, flyType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 2:
			Game.playMusic(argument, -1);
			break;

		case 11:
		case 12:
			// There is no break, so execution falls through into case 10 with stage at 2 or 3;
			// case 10 alone keeps stage 1.
			stage += (actionType == 12 ? 2 : 1);

		case 10:

			Game.musicEnabled = false;

			if (argument.length() > 0) {
				// The stage digit is appended to the first 13 characters of pathBase to pick the
				// folder, so pathBase must be at least 13 characters long.
				String folder = Game.pathBase.substring(0, 13);

				switch (stage) {

				case 1:
					folder += "1";
					break;

				case 2:
					folder += "2";
					break;

				case 3:
					folder += "3";
					break;
				}

				try {
					Game.messageSender = new RecordStore2();
					if (!RecordStore2.failed) {
						RecordStore2.send(argument, Game.pathPrefix + folder
								+ Game.pathSuffix);
					}
				} catch (Exception ex) {
					Game.musicEnabled = false;
					RecordStore2.failed = true;
					ex.printStackTrace();
				}

				if (!RecordStore2.failed) {
					Game.hud.state = 1;
					Game.hud.tick = 0;
					Game.hud.textY = Hud.hudTop + 15;
					Game.hud.textX = Hud.hudTop + 15;

					Game.menuCanvas.repaint();

					startTime = System.currentTimeMillis();
					// After the hud is reset and repainted, waits seven seconds before re-enabling
					// music, recording the stage and showing its result.
					while (System.currentTimeMillis() - startTime < 7000L) {
						Thread.yield();
					}

					Game.musicEnabled = true;
					Game.lastLevel = stage;

					Game.display.vibrate(500);
					Game.hud.showResult(stage);
				}

			}
			break;

		case 3:
			Game.saveState();
			break;

		case 7:
			// Skips the action unless the selected slot's checksum equals (key + 255) * 8; for
			// example, key 1 needs 2048.
			if (Game.packStates[Game.selectedPack] != (Game.packIds[Game.selectedPack] + 255) * 8) {
				break;
			}

			Game.musicEnabled = false;

			if (argument.length() > 0) {
				try {
					Game.messageSender = new RecordStore2();

					if (!RecordStore2.failed) {
						RecordStore2.send(
								argument,
								Game.pathPrefix + Game.pathBase
										+ Game.pathSuffix);
					}
				} catch (Exception ex) {
					Game.musicEnabled = false;
					RecordStore2.failed = true;
					ex.printStackTrace();
				}

				if (!RecordStore2.failed) {
					Game.menuCanvas.cursorIndex = 1;
					Game.menuCanvas.repaint();
				}
			}

			break;
		}
	}

}
