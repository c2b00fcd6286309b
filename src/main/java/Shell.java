/*
 * A shell: skeleton to be completed.
 */
import javax.microedition.lcdui.Image;

public final class Shell extends GameObject {
	public int tier = 0;
	public int delayMs = 0;

	public Shell(Image image, int c, int d, int offsetX, int offsetY, int frameWidth, int frameHeight, int direction,
			GameObject owner, boolean blueTeam, boolean falling, boolean byPlayer) {
		super(image, c, d, offsetX, offsetY, false, frameWidth, frameHeight, 0);
		register();
	}
}
