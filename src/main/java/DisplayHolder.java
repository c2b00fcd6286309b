/*
 * Keeps the display the MIDlet was given.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class DisplayHolder {
	public static Display display;

	public static void setup(Displayable screen, Display display) {
		DisplayHolder.display = display;
		if (screen != null) {
			display.setCurrent(screen);
		}
	}
}
