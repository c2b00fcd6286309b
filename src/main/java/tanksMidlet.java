/*
 * Acts as the MIDlet entry point, wiring the platform display into the shared Game state and
 * driving the app lifecycle. The constructor loads saved options and settings. startApp builds the
 * screens on the first call, or re-enters the menu after a pause that suspended a battle. pauseApp
 * suspends a running battle and saves, and destroyApp releases the music player and the screen
 * references.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class tanksMidlet extends MIDlet {

	private boolean paused = false;

	public tanksMidlet() {
		Game.midlet = this;
		Game.display = Display.getDisplay(Game.midlet);
		Game.alphaLevels = Game.display.numAlphaLevels();
		Game.init();

		Game.musicOn = Game.readOption("options", 2, true);
		Game.optionThree = Game.readOption("options", 3, 0);
		Game.vibrationOn = Game.readOption("options", 4, true);
		Game.altMode = Game.readOption("options", 6, true);
		Game.volume = Game.readOption("options", 7, 100);
		Game.selectedPack = Game.readOption("options", 8, -1);

		Game.loadControls();
		Game.selectPack(Game.selectedPack);

		DisplayHolder.setup(null, Game.display);
	}

	public void startApp() {
		// All screens being null marks the first start; a later call only resumes if pauseApp
		// suspended a battle.
		if (Game.menuCanvas == null && Game.engine == null && Game.hud == null
				&& Game.errorScreen == null && Game.pauseScreen == null) {
			// screenMode is 7 while the screens are built and becomes 3 once the menu is entered.
			Game.screenMode = 7;
			Game.menuCanvas = new MenuCanvas();
			Display.getDisplay(this);

			Game.introScreen = new IntroScreen();
			Game.introScreen = null;

			if (Game.introEnabled) {
				Game.loadIntroData();
			}

			Game.screenMode = 3;

			Game.menuCanvas.showMenu(false, false, false);

			Game.engine = new BattleScreen();
			Game.hud = new Hud();
			Game.errorScreen = new Alert(null, Game.sendErrorText, null, AlertType.ERROR);
		} else if (paused) {
			paused = false;
			Game.screenMode = 3;

			Game.menuCanvas.showMenu(true, false, false);
		}

		Game.appPaused = false;
	}

	public void pauseApp() {
		paused = false;
		Game.appPaused = true;

		// Suspends the battle only when screenMode is 2 and it is not already suspended, and
		// records that in paused so startApp knows to restore.
		if (Game.screenMode == 2 && !Game.engine.suspended) {
			Game.engine.suspend(false, false);
			paused = true;
		}

		Game.saveState();
	}

	public void destroyApp(boolean unconditional) {
		try {
			if (Game.music != null) {
				// The player is stopped and closed before its reference is dropped, and any
				// exception is printed and ignored.
				Game.music.stop();
				Game.music.close();
				Game.music = null;
			}

			Game.menuCanvas = null;
			Game.pauseScreen = null;
			Game.engine = null;
			Game.hud = null;
			Game.errorScreen = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void Exit() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
