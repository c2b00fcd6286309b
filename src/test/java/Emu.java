/*
 * Test helper: starts the real MIDlet in MicroEmulator's headless host inside the test JVM, sends
 * keys through the emulator's display as the phone's keypad does, and waits for the game.
 */
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

public final class Emu {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private Emu() {
	}

	/** Starts the MIDlet; returns once the intro's sound choice shows. */
	public static void start() {
		Thread host = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "tanksMidlet" }));
		host.setDaemon(true);
		host.start();
		waitFor("the intro", () -> Game.screenMode == 1 && Game.introScreen != null);
	}

	/** Starts the MIDlet, turns sound off, hurries the intro and waits for the settled main menu. */
	public static void toMenu() {
		start();
		press(SOFT_LEFT);
		waitFor("the main menu", () -> {
			if (Game.screenMode == 1) {
				press('0');
			}
			return Game.screenMode == 3 && Game.engine != null && Game.hud != null;
		});
		settle();
	}

	/** Sends the game's HTTP requests to the portal on this machine's port, as start.sh does. */
	public static void portalAt(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void press(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		pause(60);
		handled();
	}

	/** Presses two keys together, then lets both go. */
	public static void chord(int first, int second) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(first);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(second);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(first);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(second);
		pause(60);
		handled();
	}

	/** Waits until the display's event queue has handed on every key sent before, or the MIDlet has ended. */
	private static void handled() {
		Object game = Game.midlet;
		AtomicBoolean done = new AtomicBoolean();
		Game.display.callSerially(() -> done.set(true));
		waitFor("the keys to be handled", () -> done.get() || MIDletBridge.getCurrentMIDlet() != game);
	}

	/** Waits until the menu has finished sliding from one screen to the next. */
	public static void settle() {
		waitFor("the menu to settle", () -> (int) get(Game.menuCanvas, "panX") == (int) get(Game.menuCanvas, "panTarget")
				|| Game.screenMode != 3);
		pause(100);
	}

	/** Presses a key in the menu and waits for the menu to settle. */
	public static void menu(int key) {
		press(key);
		settle();
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			pause(50);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads a private field of the game's code. */
	public static Object get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
