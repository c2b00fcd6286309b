/*
 * The static hub every screen shares: the display and its screens, the options and key bindings
 * kept in record stores, the texts read from /texts.txt, the art, the battle's shared state, the
 * map packs, the music player and the drawing helpers of the menus.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Game {

	// ==================== Screens ====================

	public static MIDlet midlet;
	public static Display display;
	public static MenuCanvas menuCanvas;
	public static IntroScreen introScreen;
	public static BattleScreen engine;
	public static Hud hud;
	public static PinCanvas pinCanvas;
	public static DeviceInfoCanvas auxScreen;
	public static Alert errorScreen;
	public static Displayable pauseScreen;
	public static RecordStore2 messageSender;

	/**
	 * 1 intro, 2 battle, 3 menu, 4 hud, 5 pin entry, 6 auxiliary screen; 7 while tanksMidlet builds
	 * the screens.
	 */
	public static int screenMode = 0;
	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public static boolean appPaused = false;
	public static int alphaLevels = 0;

	// ==================== Options ====================

	public static boolean musicOn = true;
	public static boolean musicEnabled = true;
	public static boolean vibrationOn = true;
	public static boolean altMode = true;
	public static boolean effectsOn = true;
	public static boolean hasOptions = false;
	public static boolean introEnabled = false;
	public static boolean mapsDisabled = false;
	public static int optionThree = 0;
	public static int volume = 100;
	public static int introTrack = 0;

	public static int pinValue = 0;
	public static int pinMode = 0;
	public static boolean pinValid = false;

	public static int lineHeight = 0;
	public static int scrollStep = 12;
	public static int lineGap = 0;

	// ==================== Keys ====================

	public static int keyUp, keyDown, keyLeft, keyRight, keyFire;
	public static int keyUpAlt, keyDownAlt, keyLeftAlt, keyRightAlt, keyFireAlt;
	public static int keyBack, keyBackAlt, keyBackAlt2;

	public static int bindLeft, bindRight, bindUp, bindDown, bindFire, bindBack, bindSelect;
	public static int bindRow7, bindRow8, bindRow9, bindRow10, bindRow11, bindRow12, bindRow13, bindRow14, bindRow15;
	public static int bindLeftAlt, bindRightAlt, bindUpAlt, bindDownAlt, bindFireAlt, bindBackAlt, bindSelectAlt;
	public static int bindRow7Alt, bindRow8Alt, bindRow9Alt, bindRow10Alt, bindRow11Alt, bindRow12Alt, bindRow13Alt,
			bindRow14Alt, bindRow15Alt;

	// ==================== Player stats kept between levels ====================

	public static int keptLives, keptScore, keptStars, keptShieldTime, keptSpeed, keptFirePower, keptAmmo, keptWeapon,
			keptBonusCount, keptKills, keptShots, keptHits, keptExperience, keptMoney, keptRank;

	// ==================== Art ====================

	public static Image tankImage;
	public static Image blueBarImage;
	public static Image redBarImage;
	public static Image shellImage;
	public static Image trapImage;
	public static Image bigBuildImage;
	public static Image aircraftImage;
	public static Sprite iconSprite;
	private static Image menuBackground;
	private static Image logoImage;

	// ==================== Battle ====================

	public static LayerManager spriteLayer;
	public static TiledLayer tileMap;
	public static int mapCols = 0;
	public static int mapRows = 0;
	public static Vector creeps = new Vector();
	public static Vector traps = new Vector();
	public static TankUnit[] tankSlots = new TankUnit[40];
	public static BigBuild[] bigBuildSlots = new BigBuild[20];
	public static int range = 6;
	public static int unitCount = 0;
	public static int focusX = 0;
	public static int focusY = 0;
	public static int difficulty = 2;
	public static String[] itemNames;
	public static int defaultItemA = -1;
	public static int defaultItemB = -1;
	public static int defaultItemC = 0;
	public static String levelSuffix;
	public static int lastLevel = 0;

	// ==================== Packs ====================

	public static String[] packNames = new String[0];
	public static int packCount = 0;
	public static int[] packIds = new int[0];
	public static int[] packStates = new int[0];
	/** The pack chosen in the map list, -1 once the list has handed it on. */
	public static int selectedPack = -1;
	/** The pack whose maps New game plays, and the map names of each pack. */
	public static int currentPack = 0;
	public static boolean[] packPaid = new boolean[0];
	public static String[][] packMaps = new String[0][];
	/** The briefing of each pack, which MapInfo hands on. */
	public static String[] packBriefs = new String[0];

	// ==================== Music ====================

	public static Player music;

	// ==================== Texts ====================

	public static Hashtable resources;

	public static String txtPlay, txtCodeEntry, txtMaps, txtOptions, txtAbout, txtHelp, txtExit;
	public static String txtNewGame, txtOnline, txtLoadGame, txtHighScores, txtQuickPlay, txtBack;
	public static String txtVolume, txtVibration, txtEffects, txtModeOn, txtModeOff, txtControls, txtReset;
	public static String txtEmptySlot, txtResetConfirm, txtCancel, txtResume, txtRestart, txtQuitToMenu;
	public static String txtBuy, txtEnterCode, txtMapList, txtQuitYes, txtQuitNo, txtStart, txtActivate;
	public static String txtBindLeft, txtBindRight, txtBindUp, txtBindDown, txtBindFire, txtBindBack, txtBindSelect;
	public static String txtBindRow7, txtBindRow8, txtBindRow9, txtBindRow10, txtBindRow11, txtBindRow12,
			txtBindRow13, txtBindRow14, txtBindRow15;
	public static String txtSave, txtOn, txtOff, txtHighScoresTitle, txtResetQuestion, txtQuitQuestion;
	public static String txtBasicKeys, txtMoreKeys, txtOtherKeys, txtAddPack, txtLeaveOnline, txtAutoSave;
	public static String txtLevel, txtLevelShort, txtLives, txtLivesShort, txtScore, txtScoreShort;
	public static String txtLevelDone, txtGameOver;
	public static String aboutText, helpText, purchaseTemplate, purchaseText, restartText, wapText, codeEntryText;
	public static String mapListText, addPackText, onlineConnectingText, onlineTitle, onlinePageText;
	public static String offlineTitle, offlineNotice, offlineRetryItem, offlineExitItem;
	public static String pinPromptText, pinOkText, pinFailText, unlockCodePromptText;
	/** The text of errorScreen, the alert shown when a text message cannot be sent. */
	public static String sendErrorText;
	public static String smsNumber, smsPrefix, smsText, offerName, offerPrice;
	public static String pathPrefix, pathBase, pathSuffix, storeKey;
	public static String labelText, labelSuffix, labelTail, codeX, codeSuffix, webCode, webSuffix, wapCode, wapSuffix;
	public static String onlineTextParams, onlineDataParams, accentValue;

	private static final Random rnd = new Random();

	private Game() {
	}

	/**
	 * Sets the fixed key codes, as on a Nokia phone: arrows -1 to -4, centre -5, soft keys -6 and
	 * -7, clear -8 and end -11; the alternatives are the keypad digits 2, 8, 5. Reads the texts,
	 * which the menu's item lists take when it is built.
	 */
	public static void init() {
		loadResources();
		keyUp = -1;
		keyDown = -2;
		keyLeft = -6;
		keyRight = -7;
		keyFire = -5;
		keyUpAlt = '2';
		keyDownAlt = '8';
		keyLeftAlt = -3;
		keyRightAlt = -4;
		keyFireAlt = '5';
		keyBack = -6;
		keyBackAlt = -8;
		keyBackAlt2 = -11;
	}

	// ==================== Record stores ====================

	private static byte[] readRecord(String store, int record) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, false);
			if (record <= rs.getNumRecords() && rs.getRecordSize(record) > 0) {
				return rs.getRecord(record);
			}
		} catch (Exception e) {
			// a missing store or record gives the default
		} finally {
			close(rs);
		}
		return null;
	}

	private static void writeRecord(String store, int record, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, true);
			while (rs.getNumRecords() < record) {
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(record, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static DataInputStream input(String store, int record) {
		byte[] data = readRecord(store, record);
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Reads an int record; a missing, empty or shorter record gives the default. */
	public static int readOption(String store, int record, int defaultValue) {
		byte[] data = readRecord(store, record);
		if (data == null || data.length != 4) {
			return defaultValue;
		}
		return ((data[0] & 255) << 24) | ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | (data[3] & 255);
	}

	/** Reads a one-byte flag record; any other record gives the default. */
	public static boolean readOption(String store, int record, boolean defaultValue) {
		byte[] data = readRecord(store, record);
		if (data == null || data.length != 1) {
			return defaultValue;
		}
		return data[0] != 0;
	}

	public static void writeSetting(String store, int record, int value) {
		writeRecord(store, record, new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8),
				(byte) value });
	}

	public static void writeFlag(String store, int record, boolean value) {
		writeRecord(store, record, new byte[] { (byte) (value ? 1 : 0) });
	}

	public static void deleteStore(String store) {
		try {
			RecordStore.deleteRecordStore(store);
		} catch (Exception e) {
			// nothing to delete
		}
	}

	private static int[] bindings() {
		return new int[] { bindLeft, bindRight, bindUp, bindDown, bindFire, bindBack, bindSelect, bindRow7,
				bindRow8, bindRow9, bindRow10, bindRow11, bindRow12, bindRow13, bindRow14, bindRow15, bindLeftAlt,
				bindRightAlt, bindUpAlt, bindDownAlt, bindFireAlt, bindBackAlt, bindSelectAlt, bindRow7Alt,
				bindRow8Alt, bindRow9Alt, bindRow10Alt, bindRow11Alt, bindRow12Alt, bindRow13Alt, bindRow14Alt,
				bindRow15Alt };
	}

	/**
	 * Sets the default bindings, then those kept in record store "controls"; -10000 is unbound.
	 */
	public static void loadControls() {
		int[] b = { -3, -4, -1, -2, -5, -6, -7, '1', '3', '7', '9', '*', '#', '0', -10000, -10000, '4', '6', '2',
				'8', '5', -8, -10000, -10000, -10000, -10000, -10000, -10000, -10000, -10000, -10000, -10000 };
		DataInputStream in = input("controls", 1);
		try {
			for (int i = 0; in != null && i < b.length; i++) {
				b[i] = in.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bindLeft = b[0]; bindRight = b[1]; bindUp = b[2]; bindDown = b[3]; bindFire = b[4]; bindBack = b[5];
		bindSelect = b[6]; bindRow7 = b[7]; bindRow8 = b[8]; bindRow9 = b[9]; bindRow10 = b[10];
		bindRow11 = b[11]; bindRow12 = b[12]; bindRow13 = b[13]; bindRow14 = b[14]; bindRow15 = b[15];
		bindLeftAlt = b[16]; bindRightAlt = b[17]; bindUpAlt = b[18]; bindDownAlt = b[19]; bindFireAlt = b[20];
		bindBackAlt = b[21]; bindSelectAlt = b[22]; bindRow7Alt = b[23]; bindRow8Alt = b[24]; bindRow9Alt = b[25];
		bindRow10Alt = b[26]; bindRow11Alt = b[27]; bindRow12Alt = b[28]; bindRow13Alt = b[29];
		bindRow14Alt = b[30]; bindRow15Alt = b[31];
	}

	public static void saveControls() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			int[] b = bindings();
			for (int i = 0; i < b.length; i++) {
				out.writeInt(b[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeRecord("controls", 1, bytes.toByteArray());
	}

	// ==================== Saves ====================

	/** Autosave: slot 6 while a battle is in progress, and the options it keeps. */
	public static void saveState() {
		writeFlag("options", 2, musicOn);
		writeSetting("options", 7, volume);
		if (engine != null && engine.player != null && screenMode == 2) {
			saveSlot(6);
		}
	}

	/** Writes record n of store "saves": level, score, lives, stars and money. */
	public static void saveSlot(int slot) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			Boss p = engine.player;
			out.writeInt(engine.level);
			out.writeInt(p.score);
			out.writeInt(p.lives);
			out.writeInt(p.stars);
			out.writeInt(p.money);
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeRecord("saves", slot, bytes.toByteArray());
	}

	/** Puts the level and stats of record n of store "saves" into the battle. */
	public static void loadSlot(int slot) {
		DataInputStream in = input("saves", slot);
		if (in == null) {
			return;
		}
		try {
			engine.level = in.readInt();
			Boss p = engine.player;
			p.score = in.readInt();
			p.lives = in.readInt();
			p.stars = in.readInt();
			p.money = in.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Starts a new game from the given level of the current pack, with fresh stats. */
	public static void resetProgress(int level, Boss from) {
		if (engine != null) {
			engine.level = level;
		}
		keptLives = from == null ? 3 : from.lives;
		keptScore = from == null ? 0 : from.score;
		keptStars = keptShieldTime = keptSpeed = keptFirePower = keptAmmo = keptWeapon = 0;
		keptBonusCount = keptKills = keptShots = keptHits = keptExperience = keptMoney = keptRank = 0;
		lastLevel = 0;
		MapInfo.load();
	}

	// ==================== Packs ====================

	/**
	 * Makes pack i the one whose maps New game plays and keeps it in options record 8. A pack that
	 * must be bought stays locked while no valid code was entered: its state is then (id + 255) * 8
	 * and New game keeps the pack it had. -1 keeps the current pack.
	 */
	public static void selectPack(int pack) {
		if (packCount == 0) {
			loadPacks();
		}
		if (pack < 0 || pack >= packCount) {
			return;
		}
		selectedPack = pack;
		if (packPaid[pack] && !pinValid) {
			packStates[pack] = (packIds[pack] + 255) * 8;
			return;
		}
		packStates[pack] = packIds[pack];
		if (currentPack != pack) {
			currentPack = pack;
			writeSetting("options", 8, pack);
		}
	}

	/** Reads /packs.txt: one pack a line, "id|name|paid|map,map,...|briefing". */
	private static void loadPacks() {
		Vector lines = readLines("/packs.txt");
		packCount = lines.size();
		packNames = new String[packCount];
		packIds = new int[packCount];
		packStates = new int[packCount];
		packPaid = new boolean[packCount];
		packMaps = new String[packCount][];
		packBriefs = new String[packCount];
		for (int i = 0; i < packCount; i++) {
			String[] f = split((String) lines.elementAt(i), '|');
			packIds[i] = Integer.parseInt(f[0]);
			packNames[i] = f[1];
			packPaid[i] = f[2].equals("1");
			packMaps[i] = split(f[3], ',');
			packBriefs[i] = f[4];
			packStates[i] = packIds[i];
		}
	}

	// ==================== Resources ====================

	/** Reads a text resource into its lines, leaving out empty lines and lines that start with '#'. */
	public static Vector readLines(String name) {
		return readLines(readResource(name));
	}

	/** The lines of UTF-8 text, leaving out empty lines and lines that start with '#'. */
	public static Vector readLines(byte[] data) {
		Vector lines = new Vector();
		if (data == null) {
			return lines;
		}
		String[] all = split(utf8(data), '\n');
		for (int i = 0; i < all.length; i++) {
			String line = all[i].trim();
			if (line.length() > 0 && line.charAt(0) != '#') {
				lines.addElement(line);
			}
		}
		return lines;
	}

	/** UTF-8 bytes as text. */
	public static String utf8(byte[] data) {
		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return new String(data);
		}
	}

	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static byte[] readResource(String name) {
		try {
			InputStream in = Game.class.getResourceAsStream(name);
			if (in == null) {
				return null;
			}
			byte[] data = readAll(in);
			in.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Every byte left in a stream, a resource's or the portal's answer. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The low byte of the sum of a resource's bytes, -1 when it cannot be read. */
	public static int checksum(String name) {
		byte[] data = readResource(name);
		if (data == null) {
			return -1;
		}
		int sum = 0;
		for (int i = 0; i < data.length; i++) {
			sum += data[i];
		}
		return (byte) sum;
	}

	private static String text(String key) {
		String value = (String) resources.get(key);
		return value == null ? "" : value;
	}

	/** Reads every text from /texts.txt ("name=value", \n for a line break) and the menu art. */
	public static void loadResources() {
		resources = new Hashtable();
		Vector lines = readLines("/texts.txt");
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int eq = line.indexOf('=');
			if (eq > 0) {
				String value = line.substring(eq + 1);
				int br;
				while ((br = value.indexOf("\\n")) != -1) {
					value = value.substring(0, br) + "\n" + value.substring(br + 2);
				}
				resources.put(line.substring(0, eq), value);
			}
		}
		txtPlay = text("txtPlay"); txtCodeEntry = text("txtCodeEntry"); txtMaps = text("txtMaps");
		txtOptions = text("txtOptions"); txtAbout = text("txtAbout"); txtHelp = text("txtHelp");
		txtExit = text("txtExit"); txtNewGame = text("txtNewGame"); txtOnline = text("txtOnline");
		txtLoadGame = text("txtLoadGame"); txtHighScores = text("txtHighScores"); txtQuickPlay = text("txtQuickPlay");
		txtBack = text("txtBack"); txtVolume = text("txtVolume"); txtVibration = text("txtVibration");
		txtEffects = text("txtEffects"); txtModeOn = text("txtModeOn"); txtModeOff = text("txtModeOff");
		txtControls = text("txtControls"); txtReset = text("txtReset"); txtEmptySlot = text("txtEmptySlot");
		txtResetConfirm = text("txtResetConfirm"); txtCancel = text("txtCancel"); txtResume = text("txtResume");
		txtRestart = text("txtRestart"); txtQuitToMenu = text("txtQuitToMenu"); txtBuy = text("txtBuy");
		txtEnterCode = text("txtEnterCode"); txtMapList = text("txtMapList"); txtQuitYes = text("txtQuitYes");
		txtQuitNo = text("txtQuitNo"); txtStart = text("txtStart");
		txtActivate = text("txtActivate"); txtBindLeft = text("txtBindLeft"); txtBindRight = text("txtBindRight");
		txtBindUp = text("txtBindUp"); txtBindDown = text("txtBindDown"); txtBindFire = text("txtBindFire");
		txtBindBack = text("txtBindBack"); txtBindSelect = text("txtBindSelect"); txtBindRow7 = text("txtBindRow7");
		txtBindRow8 = text("txtBindRow8"); txtBindRow9 = text("txtBindRow9"); txtBindRow10 = text("txtBindRow10");
		txtBindRow11 = text("txtBindRow11"); txtBindRow12 = text("txtBindRow12");
		txtBindRow13 = text("txtBindRow13"); txtBindRow14 = text("txtBindRow14");
		txtBindRow15 = text("txtBindRow15"); txtSave = text("txtSave"); txtOn = text("txtOn"); txtOff = text("txtOff");
		txtHighScoresTitle = text("txtHighScoresTitle"); txtResetQuestion = text("txtResetQuestion");
		txtQuitQuestion = text("txtQuitQuestion"); txtBasicKeys = text("txtBasicKeys");
		txtMoreKeys = text("txtMoreKeys"); txtOtherKeys = text("txtOtherKeys"); txtAddPack = text("txtAddPack");
		txtLeaveOnline = text("txtLeaveOnline"); txtAutoSave = text("txtAutoSave"); txtLevel = text("txtLevel");
		txtLevelShort = text("txtLevelShort"); txtLives = text("txtLives"); txtLivesShort = text("txtLivesShort");
		txtScore = text("txtScore"); txtScoreShort = text("txtScoreShort");
		txtLevelDone = text("txtLevelDone"); txtGameOver = text("txtGameOver");
		aboutText = text("aboutText"); helpText = text("helpText"); purchaseTemplate = text("purchaseTemplate");
		restartText = text("restartText"); wapText = text("wapText"); codeEntryText = text("codeEntryText");
		mapListText = text("mapListText"); addPackText = text("addPackText");
		onlineConnectingText = text("onlineConnectingText"); offlineTitle = text("offlineTitle");
		offlineNotice = text("offlineNotice"); offlineRetryItem = text("offlineRetryItem");
		offlineExitItem = text("offlineExitItem"); pinPromptText = text("pinPromptText");
		pinOkText = text("pinOkText"); pinFailText = text("pinFailText");
		unlockCodePromptText = text("unlockCodePromptText"); smsNumber = text("smsNumber");
		sendErrorText = text("sendErrorText");
		smsPrefix = text("smsPrefix"); smsText = text("smsText"); offerName = text("offerName");
		offerPrice = text("offerPrice"); pathPrefix = text("pathPrefix"); pathBase = text("pathBase");
		pathSuffix = text("pathSuffix"); storeKey = text("storeKey"); onlineTextParams = text("onlineTextParams");
		onlineDataParams = text("onlineDataParams"); accentValue = text("accentValue");
		levelSuffix = text("levelSuffix"); itemNames = split(text("itemNames"), ',');
		onlineTitle = offlineTitle;
		onlinePageText = "";
		purchaseText = purchaseTemplate;
		resetLabels();
		try {
			iconSprite = new Sprite(Image.createImage("/icons.png"), 20, 20);
			menuBackground = Image.createImage("/menu_backgr.png");
			logoImage = Image.createImage("/intro_logo.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Restores the label pieces that IntroScreen joins with the install code. */
	public static void resetLabels() {
		labelText = "";
		labelSuffix = text("labelSuffix");
		labelTail = text("labelTail");
		codeX = text("codeX");
		codeSuffix = text("codeSuffix");
		webCode = text("webCode");
		webSuffix = text("webSuffix");
		wapCode = text("wapCode");
		wapSuffix = text("wapSuffix");
	}

	/** Replaces every occurrence of tag in text with value. */
	public static String replaceTag(String tag, String text, String value) {
		if (text == null) {
			return null;
		}
		int at;
		int from = 0;
		while ((at = text.indexOf(tag, from)) != -1) {
			text = text.substring(0, at) + value + text.substring(at + tag.length());
			from = at + value.length();
		}
		return text;
	}

	/** Never called while introEnabled stays false; the intro pictures are loaded by IntroScreen. */
	public static void loadIntroData() {
	}

	// ==================== Helpers ====================

	/** A random number from lo to hi - 1. */
	public static int random(int lo, int hi) {
		return lo + (rnd.nextInt() & Integer.MAX_VALUE) % (hi - lo);
	}

	/** Free heap in kilobytes. */
	public static long freeMemory() {
		return Runtime.getRuntime().freeMemory() / 1024L;
	}

	// ==================== Music ====================

	/**
	 * Plays the resource /name through the media player, looping loops times (-1 forever), after
	 * stopping the tune before. Nothing plays while music is off; a player error is printed.
	 */
	public static void playMusic(String name, int loops) {
		stopMusic();
		if (!musicOn || !musicEnabled) {
			return;
		}
		try {
			Player player = Manager.createPlayer(Game.class.getResourceAsStream("/" + name), "audio/midi");
			player.realize();
			player.setLoopCount(loops);
			music = player;
			setVolume(volume);
			player.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** Starts the current tune again when sound is on. */
	public static void startMusic(int track) {
		try {
			if (music != null && musicOn && musicEnabled) {
				music.start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void stopMusic() {
		Player player = music;
		music = null;
		if (player != null) {
			try {
				player.stop();
				player.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void setVolume(int level) {
		try {
			if (music != null) {
				VolumeControl control = (VolumeControl) music.getControl("VolumeControl");
				if (control != null) {
					control.setLevel(level);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** The tune of a level. */
	public static String levelMusic(int level) {
		return "level" + (level % 2 + 1) + ".mid";
	}

	// ==================== Drawing ====================

	public static Font font() {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * Draws the menu frame: with clear the black ground and the tiled background at the bottom,
	 * with logo the logo at the top, with bars the top and bottom bars that cover scrolled text.
	 * Returns the y where a box of the given height starts.
	 */
	public static int drawFrame(Graphics g, int boxHeight, int width, int height, boolean clear, boolean logo,
			boolean bars) {
		if (clear) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			if (menuBackground != null) {
				for (int x = 0; x < width; x += menuBackground.getWidth()) {
					g.drawImage(menuBackground, x, height, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
		}
		int top = (height - boxHeight) / 2;
		if (logo && logoImage != null) {
			g.drawImage(logoImage, width / 2, 4, Graphics.TOP | Graphics.HCENTER);
			if (top < logoImage.getHeight() + 8) {
				top = logoImage.getHeight() + 8;
			}
		}
		if (bars) {
			g.setColor(0);
			g.fillRect(0, 0, width, 12);
			g.fillRect(0, height - 24, width, 24);
			g.setColor(130, 30, 30);
			g.drawLine(0, 12, width, 12);
			g.drawLine(0, height - 24, width, height - 24);
		}
		return top;
	}

	/** Draws the highlight bar of the selected line; wide spans the screen. */
	public static void drawCursor(Graphics g, int x, int y, boolean wide) {
		g.setColor(100, 0, 0);
		if (wide) {
			g.fillRect(x, y, screenWidth, lineHeight + 2);
		} else {
			g.fillRect(x, y, 126, lineHeight + 2);
		}
	}

	/** The text of a menu item: what stands before a '|', without "^x" marks. */
	private static String plain(String text) {
		int bar = text.indexOf('|');
		if (bar != -1) {
			text = text.substring(0, bar);
		}
		int mark;
		while ((mark = text.indexOf('^')) != -1 && mark + 1 < text.length()) {
			text = text.substring(0, mark) + text.substring(mark + 2);
		}
		return text;
	}

	private static Vector wrap(String text, Font font, int width) {
		Vector lines = new Vector();
		String[] paragraphs = split(text, '\n');
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			while (width > 0 && font.stringWidth(rest) > width) {
				int cut = rest.length();
				while (cut > 0 && font.substringWidth(rest, 0, cut) > width) {
					cut = rest.lastIndexOf(' ', cut - 1);
					if (cut <= 0) {
						cut = rest.length();
						break;
					}
				}
				if (cut >= rest.length()) {
					break;
				}
				lines.addElement(rest.substring(0, cut));
				rest = rest.substring(cut + 1);
			}
			lines.addElement(rest);
		}
		return lines;
	}

	private static void setStyle(Graphics g, int style) {
		switch (style) {
		case 0:
			g.setColor(255, 255, 160);
			break;
		case 2:
			g.setColor(255, 140, 40);
			break;
		default:
			g.setColor(200, 170, 170);
		}
	}

	/**
	 * Draws text at y, centred on x or from x, wrapped to width when wrap is set; style 0 is the
	 * selected line, 1 plain, 2 a heading. Returns the y below the text.
	 */
	public static int drawText(String text, Graphics g, int width, int x, int y, int style, boolean wrap,
			boolean center) {
		Font font = font();
		g.setFont(font);
		setStyle(g, style);
		Vector lines = wrap ? wrap(plain(text), font, width - 10) : new Vector();
		if (!wrap) {
			lines.addElement(plain(text));
		}
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), x, y, Graphics.TOP | (center ? Graphics.HCENTER : Graphics.LEFT));
			y += lineHeight;
		}
		return y;
	}

	/**
	 * Draws a long text from y = scrollY, wrapped to the screen, centred on x or from x; lines
	 * above top are not drawn. Returns the y below the text.
	 */
	public static int drawScrollText(String text, Graphics g, int width, int height, int reserve, int scrollY, int x,
			int top, boolean wrap, boolean center, boolean clip) {
		Font font = font();
		g.setFont(font);
		setStyle(g, 1);
		Vector lines = wrap(text == null ? "" : text, font, wrap ? width - 14 : 0);
		int y = scrollY;
		for (int i = 0; i < lines.size(); i++) {
			if (!clip || (y + lineHeight > top && y < height)) {
				g.drawString((String) lines.elementAt(i), x, y, Graphics.TOP | (center ? Graphics.HCENTER : Graphics.LEFT));
			}
			y += lineHeight;
		}
		return y;
	}

	/** Draws typed digits from x at y, with a caret after them when caret is set. */
	public static void drawDigits(String digits, int width, Graphics g, int x, int y, boolean caret) {
		Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		g.setColor(255, 255, 255);
		g.drawString(digits, x, y - 2, Graphics.TOP | Graphics.LEFT);
		if (caret && (System.currentTimeMillis() / 400) % 2 == 0) {
			int cx = x + font.stringWidth(digits) + 1;
			g.fillRect(cx, y - 1, 2, font.getHeight() - 2);
		}
	}
}
