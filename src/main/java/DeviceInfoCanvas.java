/*
 * Gathers device facts once, when the screen is created, and draws them as text on two pages: page
 * 0 shows screen, Bluetooth and record store totals, and page 1 shows system properties. The
 * constructor makes the canvas current, fills the fields, then asks for a repaint. Key presses
 * move between the pages or return to the screen that opened it, and paint reads only the fields
 * and live display queries.
 */
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Shows device information: screen, Bluetooth, record store usage and system properties.
public final class DeviceInfoCanvas extends GameCanvas {

	/**
	 * Screen restored when a back key is pressed.
	 */
	private Displayable previousScreen;
	/**
	 * Keeps this text if the Bluetooth stack throws, so paint always has a string to show.
	 */
	private String btAddress = "Not enabled";
	private String[] recordStoreNames = null;
	/**
	 * Sums over every store that opened without error; a store that fails to open adds nothing to
	 * this total or the two below.
	 */
	private long rmsUsed = 0L;
	private long rmsAvailable = 0L;
	private int rmsRecordCount = 0;
	/**
	 * Current page, kept between 0 and 1 by keyPressed.
	 */
	private int page = 0;

	public DeviceInfoCanvas(Displayable previousScreen) {
		super(false);
		setFullScreenMode(true);
		this.previousScreen = previousScreen;
		// The canvas becomes visible before the Bluetooth and store queries run, and the repaint
		// at the end draws the gathered values.
		Game.display.setCurrent(this);
		
		try {
			btAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
		} catch (final BluetoothStateException e) {
			e.printStackTrace();
		}
		
		// A null result means no stores are listed, so the loop is skipped and the totals stay 0.
		recordStoreNames = RecordStore.listRecordStores();
		if (recordStoreNames != null) {
			for (int i = 0; i < recordStoreNames.length; i++) {
				RecordStore r;
				try {
					r = RecordStore.openRecordStore(recordStoreNames[i], false);
					try {
						rmsUsed += r.getSize();
						rmsAvailable += r.getSizeAvailable();
						rmsRecordCount += r.getNumRecords();
					} finally {
						r.closeRecordStore();
					}
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		repaint();
	}

	/**
	 * Joins the label with the shared on or off text chosen by the flag.
	 */
	private static String labelWithToggle(String label, boolean on) {
		if (on) {
			return new StringBuffer().append(label).append(Game.txtOn).toString();
		} else {
			return new StringBuffer().append(label).append(Game.txtOff).toString();
		}
	}

	private static String labelWithNumber(String label, int value) {
		return new StringBuffer().append(label).append(String.valueOf(value)).toString();
	}

	/**
	 * Clears to black, then draws white small system-font lines at x=5; the first line sits at y=1
	 * and each later line at n times the font height.
	 */
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());

		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setColor(255, 255, 255);

		switch (page) {
		case 0:
			g.drawString(new StringBuffer().append("Screen: ").append(String.valueOf(getWidth())).append("x")
					.append(String.valueOf(getHeight())).append("x").append(String.valueOf(Game.display.numColors()))
					.toString(), 5, 1, Graphics.LEFT | Graphics.TOP);
			g.drawString(labelWithNumber("Aplha: ", Game.display.numAlphaLevels()), 5, font.getHeight(),
					Graphics.LEFT | Graphics.TOP);
			// A vibrate(0) call asks for no vibration, and its boolean result shows whether
			// vibration can be controlled.
			g.drawString(labelWithToggle("Vibra Ctrl: ", Game.display.vibrate(0)), 5, font.getHeight() * 2,
					Graphics.LEFT | Graphics.TOP);
			g.drawString(labelWithToggle("Double Buffered: ", isDoubleBuffered()), 5, font.getHeight() * 3,
					Graphics.LEFT | Graphics.TOP);
			g.drawString(new StringBuffer().append("BT addr: ").append(btAddress).toString(), 5, font.getHeight() * 4,
					Graphics.LEFT | Graphics.TOP);
			g.drawString(new StringBuffer().append("RMS Used: ").append(String.valueOf(rmsUsed)).toString(), 5,
					font.getHeight() * 5, Graphics.LEFT | Graphics.TOP);
			g.drawString(new StringBuffer().append("RMS Available: ").append(String.valueOf(rmsAvailable)).toString(),
					5, font.getHeight() * 6, Graphics.LEFT | Graphics.TOP);
			g.drawString(
					new StringBuffer().append("RMS #Records: ").append(String.valueOf(rmsRecordCount)).toString(), 5,
					font.getHeight() * 7, Graphics.LEFT | Graphics.TOP);
			// Shows the listed store count plus one, counting a null list as zero.
			g.drawString(
					new StringBuffer().append("RMS #Storages: ")
							.append(String.valueOf((recordStoreNames != null ? recordStoreNames.length : 0) + 1))
							.toString(),
					5, font.getHeight() * 8, Graphics.LEFT | Graphics.TOP);
			break;

		case 1:
			// A property the device does not define is appended by StringBuffer as the text
			// "null".
			g.drawString(new StringBuffer().append("IMEI:").append(System.getProperty("com.nokia.mid.imei")).toString(),
					5, 1, Graphics.LEFT | Graphics.TOP);
			g.drawString(new StringBuffer().append("MIDP:").append(System.getProperty("microedition.profiles"))
					.toString(), 5, font.getHeight(), Graphics.LEFT | Graphics.TOP);
			g.drawString(new StringBuffer().append("CLDC:").append(System.getProperty("microedition.configuration"))
					.toString(), 5, font.getHeight() * 2, Graphics.LEFT | Graphics.TOP);
			g.drawString(new StringBuffer().append("Sound Mixing: ").append(System.getProperty("supports.mixing"))
					.toString(), 5, font.getHeight() * 3, Graphics.LEFT | Graphics.TOP);
			break;

		default:
			break;
		}
	}

	@Override
	public final void keyPressed(int keyCode) {
		// Up and down are tested separately and clamp the page, so up on page 0 or down on page 1
		// leaves it unchanged.
		if (keyCode == Game.keyUp || keyCode == Game.keyUpAlt) {
			page = page != 0 ? page - 1 : 0;
		}
		if (keyCode == Game.keyDown || keyCode == Game.keyDownAlt) {
			page = page != 1 ? page + 1 : 1;
		}
		// A back key switches screens without a repaint; every other key repaints, even if the
		// page did not move.
		if (keyCode == Game.keyBack || keyCode == Game.keyBackAlt || keyCode == Game.keyBackAlt2) {
			Game.display.setCurrent(previousScreen);
		} else {
			repaint();
		}
	}
}
