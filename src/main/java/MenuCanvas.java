/*
 * Runs the menu system on a full-screen game canvas and also routes painting and key events to the
 * other screens that share the canvas, chosen by Game.screenMode. Each menu screen is a numbered
 * screenState with its own item array. Handlers reached from keyPressed pick the next screen by
 * setting nextScreen, activeItems, selectedItem and panTarget; the background run loop then slides
 * the current column off one edge, swaps in the pending screen at the off-screen point and slides
 * it back. drawMenu lays out the visible screen and writes back cursorY, contentHeight and
 * lastItemY, which the loop and the scroll navigation read to ease the cursor and the scroll
 * offset. Online screens queue a request through requestTimer that the loop thread performs later,
 * and save slots, high scores and options are read from and written to record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that one thread animates the menus; startLoop creates that thread, and
 * clearing loopThread makes it leave every loop and end.
 */
public final class MenuCanvas extends GameCanvas implements Runnable {
	/**
	 * Five scores read from the "high-scores" record store; handlePlayMenu fills this array just
	 * before it starts the slide to the high score screen, which reads all five entries.
	 */
	private int[] highScores;
	/**
	 * When set, the save-slot screen was opened between levels, so leaving it starts the next
	 * level through the HUD instead of returning to a menu.
	 */
	private boolean saveBetweenLevels;
	/**
	 * Decides on the pause menu whether Restart reloads the level at once or shows the restart
	 * text screen.
	 */
	private boolean canRestart;
	/**
	 * Auto-repeat state: keyPressed sets upHeld or downHeld and zeroes holdFrames, the run loop
	 * counts frames and repeats the move after 7, and keyReleased clears both.
	 */
	private boolean upHeld;
	private boolean downHeld;
	private int holdFrames;
	/**
	 * Static flag toggled in keyPressed; while it is set, Right on the options screen opens
	 * DeviceInfoCanvas. Because it is static, it keeps its value across canvas instances.
	 */
	private static boolean cheatActive = false;
	/**
	 * Number of keypad keys 7 and 9 currently held: raised on press up to 2 and lowered on
	 * release.
	 */
	private byte cheatStep;
	/**
	 * Option flags by index: 1 music, 2 vibration, 3 effects and 5 the alternate mode whose label
	 * sits in optionsMenuItems[3].
	 */
	private boolean[] optionToggles;
	/**
	 * True when the slot screen writes a save, false when it loads one.
	 */
	private boolean saveMode;
	/**
	 * Fixed item lists, one per screen; handlers put one into activeItems before a slide, and the
	 * run loop copies it into menuItems when the new screen arrives.
	 */
	private String[] mainMenuItems;
	private String[] playMenuItems;
	private String[] optionsMenuItems;
	/**
	 * Five save slots, then the autosave slot, then Back at index 6; loadSaveSlots overwrites the
	 * labels of non-empty records, and handleSaveSlots treats a label that contains the empty-slot
	 * text as an empty slot.
	 */
	private String[] saveSlotLabels;
	private String[] resetItems;
	private String[] pauseMenuItems;
	public String[] purchaseItems;
	private String[] quitItems;
	private String[] emptyItems;
	private String[] backItems;
	private String[] startItems;
	private String[] codeEntryItems;
	private String[] helpItems;
	private String[] addPackItems;
	/**
	 * Sixteen binding rows followed by Save and Cancel; drawMenu, handleControls and the binding
	 * capture in keyPressed all depend on this order.
	 */
	private String[] controlsItems;
	/**
	 * Index into menuItems of the highlighted entry; -1 means that no button is selected yet and
	 * the text above the buttons is still being scrolled.
	 */
	public int cursorIndex;
	/**
	 * Number of the screen now shown; drawMenu, keyPressed and goBack all switch on it. It never
	 * becomes 100, because the loop starts the game instead of switching to that value.
	 */
	public int screenState;
	/**
	 * Items of the screen now shown; they are replaced by activeItems at the swap point of a
	 * slide, or directly by handlers that switch screens without one.
	 */
	public String[] menuItems;
	/**
	 * Cursor index to apply once nextScreen is shown.
	 */
	public int selectedItem;
	/**
	 * Screen to show after the current slide; the value 100 makes the loop start a game when the
	 * slide leaves to the left.
	 */
	public int nextScreen;
	public String[] activeItems;
	/**
	 * Binding column that the controls screen edits, 0 for the primary key and 1 for the
	 * alternative; Left and Right set it in navigateList.
	 */
	public int cursorColumn;
	/**
	 * Screen to return to from options, help and the save slots, since each of them can be reached
	 * from more than one menu.
	 */
	private int previousScreen;
	/**
	 * Vertical offset passed to the text and list drawing; scrollTarget is the value the run loop
	 * eases it toward.
	 */
	public int scrollY;
	public int scrollTarget;
	/**
	 * Height of the drawn content as reported by drawMenu; 0 marks plain list screens, where held
	 * keys move the cursor instead of scrolling.
	 */
	private int contentHeight;
	/**
	 * Scroll offset that the run loop restores when the map list slides to any screen other than
	 * the add-pack screen.
	 */
	private int savedScroll;
	/**
	 * Y of the first button below the scrolled text; once it lies above the bottom edge, drawMenu
	 * selects the first button automatically.
	 */
	private int lastItemY;
	/**
	 * Y at which the cursor is actually drawn; it eases toward cursorY, the row that drawMenu
	 * found for cursorIndex. The value -100 marks that the main menu has not been drawn yet.
	 */
	private int cursorYTarget;
	private int cursorY;
	/**
	 * Horizontal position of the menu column; panTarget is where it slides to, and the centred
	 * rest position is width / 2 - 63.
	 */
	private int panX;
	private int panTarget;
	/**
	 * Top scroll limit, set in showMenu to 70 on screens taller than 210 pixels and to 7
	 * otherwise; scrolling toward the top clamps to it.
	 */
	public int maxScroll;
	/**
	 * Set on each key press so that the slower auto-scroll loop repaints on its next tick.
	 */
	private boolean repaintNeeded;
	/**
	 * 1 runs the 35 ms menu animation loop, 2 the 100 ms auto-scroll loop of the about screen; run
	 * checks it every frame, so modes switch without a new thread.
	 */
	private int loopMode;
	/**
	 * False while the about text scrolls by itself, true once the user has taken control of
	 * scrolling.
	 */
	private boolean autoScroll;
	/**
	 * Set after a binding row is chosen; the next key press is then stored as that binding instead
	 * of being handled as navigation.
	 */
	private boolean bindingPending;
	/**
	 * Frames left before the loop thread performs the queued online request; it counts down only
	 * while no slide is running.
	 */
	private int requestTimer;
	/**
	 * Makes the online screen show the waiting icon until the queued request has finished.
	 */
	private boolean requestPending;
	/**
	 * Makes the online screen show a second icon frame after a failed request or a level download.
	 */
	private boolean showLogo;
	/**
	 * Query part of the last chosen online entry, appended to the request address; it keeps its
	 * old value when an entry lacks that field.
	 */
	private String queryParam;
	/**
	 * Query of the last online page, or "main" or "emergency_exit"; goBack leaves the online
	 * screen for the play menu only in those last two cases.
	 */
	private String stateName;
	/**
	 * Action character of the chosen online entry: 97 ('a') fetches a new list, 98 ('b') a text
	 * page and 99 ('c') a level as bytes.
	 */
	private char actionType;
	/**
	 * Chooses how screen 19 is drawn: 97 as a titled list with a scrollbar, 98 as scrolled page
	 * text with the items below it.
	 */
	private char layoutMode;
	/**
	 * Entry to select in the fetched list; for a page, 0 is turned into -1 so that no item starts
	 * selected.
	 */
	private int indexParam;
	/**
	 * Thread that runs run(); setting it to null makes every loop condition fail, and startLoop
	 * creates a new thread only while this is null.
	 */
	public Thread loopThread;

	/**
	 * Animates the menu until loopThread is cleared. In mode 1 each 35 ms frame slides panX, swaps
	 * screens at the off-screen point, performs any queued online request, eases the cursor and
	 * the scroll offset, and repeats held keys. In mode 2 each 100 ms tick repaints and, on the
	 * about screen, moves the text by 2 pixels. The thread waits on this object's monitor for the
	 * rest of each frame.
	 */
	public final void run() {
		long frameStart = 0L;
		int frameDelay = 0;
		int scrollAnimMode = 0;
		while (loopMode > 0 && loopThread != null && loopThread.isAlive()) {
			// Lets other threads run between mode switches, and whenever loopMode matches neither
			// inner loop.
			Thread.yield();
			while (loopMode == 1 && loopThread != null && loopThread.isAlive()) {
				// Counts frames since the last up or down press or release; the repeat code
				// further down reads it.
				holdFrames++;
				boolean needRepaint = false;
				frameStart = System.currentTimeMillis();
				if (Math.abs(panX - panTarget) > 0) {
					// slide the current screen out and the next one in
					if (screenState == nextScreen) {
						// When the column slides out and back into the same screen, the cursor
						// jumps straight to its row instead of easing while the column moves.
						cursorYTarget = cursorY;
					}
					// panX moves half the remaining distance each frame and snaps once it is
					// within 1. Example at width 176: the rest position is 25, and with a target
					// of -176 panX goes 25, -75, -125, -150, which passes -146 and triggers the
					// swap below. Integer division truncates toward zero, so (-201) / 2 = -100.
					panX = Math.abs(panX - panTarget) >= 2 ? panX + (panTarget - panX) / 2 : panTarget;
					// The column is fully off screen left of -146 or right of the canvas width.
					if (panX > getWidth() || panX < -146) {
						// Leaving to the right (goBack sets panTarget to width + 50): the column
						// reappears from the left side and slides to the centre with the new
						// screen.
						if (panX > getWidth() && panTarget > panX) {
							panX = -146;
							panTarget = getWidth() / 2 - 63;
							// With nextScreen 100 this branch only moves the column; the game is
							// started only from the leftward branch.
							if (nextScreen != 100) {
								// Leaving the map list for any screen except add-pack restores the
								// list's saved scroll; the controls and online screens keep the
								// scroll their caller set (14); every other screen starts at
								// maxScroll.
								if (screenState == 16 && nextScreen != 17) {
									scrollTarget = savedScroll;
									scrollY = savedScroll;
								} else if (nextScreen != 15 && nextScreen != 19) {
									scrollTarget = maxScroll;
									scrollY = maxScroll;
								}
								// Cursor, screen number and items are swapped together at the
								// moment the column is off screen, so the switch is not visible in
								// the middle of a slide.
								cursorIndex = selectedItem;
								screenState = nextScreen;
								menuItems = activeItems;
							}
						} else if (panX < -146 && panTarget < panX) {
							panX = getWidth() + (getWidth() / 2 - 63);
							panTarget = getWidth() / 2 - 63;
							// The Start item sets nextScreen to 100; here the game starts and run
							// returns, which ends this thread.
							if (nextScreen == 100) {
								Game.engine.startGame(false, true, false, true, 0);
								return;
							}
							if (screenState == 16 && nextScreen != 17) {
								scrollTarget = savedScroll;
								scrollY = savedScroll;
							} else if (nextScreen != 15 && nextScreen != 19) {
								scrollTarget = maxScroll;
								scrollY = maxScroll;
							}
							cursorIndex = selectedItem;
							screenState = nextScreen;
							menuItems = activeItems;
						}
					}
					needRepaint = true;
				} else {
					// Because the timer counts only when no slide is running, the request waits
					// until the slide into the online or connecting screen has finished.
					if (requestTimer > 0) {
						requestTimer--;
						if (requestTimer == 0) {
							// the delayed online request runs once the timer expires
							String[] answerLines;
							switch (screenState) {
							case 19:
								answerLines = null;
								byte[] answerData = null;
								// The request follows the chosen entry's action: 97 and 98 expect
								// text lines, 99 expects raw bytes, and the entry's query part is
								// appended to the address.
								if (actionType == 97) {
									answerLines = NetLoader.fetchLines("http://www.game-portal.example/online/ver1/menu.php?q=" + queryParam, Game.onlineTextParams);
								} else if (actionType == 98) {
									answerLines = NetLoader.fetchLines("http://www.game-portal.example/online/ver1/menu.php?qt=b&q=" + queryParam, Game.onlineTextParams);
								} else if (actionType == 99) {
									answerData = NetLoader.fetchBytes("http://www.game-portal.example/online/ver1/menu.php?qt=c&q=" + queryParam, Game.onlineDataParams);
								}
								// Records the query so that goBack can tell whether the shown page
								// is the online main page.
								stateName = queryParam;
								// The answer is accepted when, for 97 or 98, lines came back and
								// the first line is empty or starts with '#', and, for 99, bytes
								// came back. Any other action character passes both tests and
								// changes nothing but stateName.
								if ((actionType != 97 && actionType != 98
										|| answerLines != null && answerLines.length != 0
												&& (answerLines.length <= 0 || answerLines[0].length() <= 0 || answerLines[0].charAt(0) == '#'))
										&& (actionType != 99 || answerData != null && answerData.length != 0)) {
									switch (actionType) {
									case 97:
										// The first line minus its '#' becomes the title and the
										// remaining lines become the new items; a reply of only a
										// header line is ignored. Example: "#News", "A|b|1|0",
										// "B|b|2|0" give the title "News" and two items.
										if (answerLines.length >= 2) {
											Game.onlineTitle = answerLines[0].substring(1);
											String[] newItems = new String[answerLines.length - 1];
											for (int li = 1; li < answerLines.length; li++) {
												newItems[li - 1] = answerLines[li];
											}
											activeItems = newItems;
											selectedItem = indexParam;
											scrollTarget = 14;
											scrollY = 14;
											nextScreen = 19;
											panTarget = -176;
											showLogo = false;
											layoutMode = 97;
										}
										break;
									case 98:
										if (answerLines.length >= 2) {
											Game.onlinePageText = answerLines[0].substring(1);
											String[] newItems = new String[answerLines.length - 1];
											for (int li = 1; li < answerLines.length; li++) {
												newItems[li - 1] = answerLines[li];
											}
											activeItems = newItems;
											// For a page, 0 becomes -1 so that nothing is selected
											// and the text can be scrolled before the items.
											if (indexParam == 0) {
												indexParam = -1;
											}
											selectedItem = indexParam;
											scrollTarget = 14;
											scrollY = 14;
											nextScreen = 19;
											panTarget = -176;
											showLogo = false;
											layoutMode = 98;
										}
										break;
									case 99:
										// A downloaded level goes straight to the engine; the menu
										// screen and its items stay as they are.
										Game.engine.loadOnlineLevel(answerData);
										showLogo = false;
										layoutMode = 98;
									}
								} else {
									// On failure the current list gains a blank line and a
									// leave-online entry, only once, because the check looks for
									// online_exit in the last item. Choosing that entry makes
									// handleOnlineMenu call goBack, which with this stateName
									// returns to the play menu.
									stateName = "emergency_exit";
									showLogo = true;
									if (menuItems.length > 0 && menuItems[menuItems.length - 1].indexOf("online_exit") == -1) {
										String[] newItems = new String[menuItems.length + 2];
										for (int li = 0; li < menuItems.length; li++) {
											newItems[li] = menuItems[li];
										}
										newItems[newItems.length - 1] = "^t" + Game.txtLeaveOnline + "|a|online_exit|0";
										newItems[newItems.length - 2] = "";
										menuItems = newItems;
										activeItems = newItems;
									}
								}
								break;
							// The connecting screen fetches the online main page without a query;
							// on success it slides to screen 19 in the list layout.
							case 18:
								answerLines = NetLoader.fetchLines("http://www.game-portal.example/online/ver1/menu.php", Game.onlineTextParams);
								stateName = "main";
								layoutMode = 97;
								if (answerLines != null && answerLines.length != 0
										&& (answerLines.length <= 0 || answerLines[0].length() <= 0 || answerLines[0].charAt(0) == '#')) {
									String[] menuLines = new String[answerLines.length - 1];
									Game.onlineTitle = answerLines[0].substring(1);
									for (int li = 1; li < answerLines.length; li++) {
										menuLines[li - 1] = answerLines[li];
									}
									activeItems = menuLines;
									nextScreen = 19;
									selectedItem = 0;
									cursorIndex = 0;
									scrollY = 14;
									scrollTarget = 14;
									panTarget = -176;
									showLogo = false;
									break;
								}
								// On failure screen 19 shows the offline notice and the two
								// Game.offline items, with the cursor on index 2; this stateName
								// lets Back reach the play menu.
								stateName = "emergency_exit";
								Game.onlineTitle = Game.offlineTitle;
								activeItems = new String[] { Game.offlineNotice, " ", Game.offlineRetryItem, Game.offlineExitItem };
								nextScreen = 19;
								selectedItem = 2;
								cursorIndex = 2;
								scrollY = 14;
								scrollTarget = 14;
								panTarget = -176;
								break;
							}
							// Cleared after either branch so that drawMenu stops showing the
							// waiting icon.
							requestPending = false;
							repaint();
						}
					}
					// The drawn cursor moves half the gap per frame toward the row that drawMenu
					// last found. Example: drawn at 100 with the row at 40, it goes 70, 55, 48,
					// 44, 42, 41, 40.
					int cy = cursorY;
					if (Math.abs(cursorYTarget - cy) > 0) {
						cursorYTarget = Math.abs(cursorYTarget - cy) >= 2 ? cursorYTarget + (cy - cursorYTarget) / 2 : cursorY;
						needRepaint = true;
					}
				}
				// The scroll offset eases by half while it is more than 2 pixels off, leaving a
				// rest of 1 or 2. This is allowed on list screens, on content taller than the
				// screen, or when the target lies below the offset, so short text cannot be pushed
				// up.
				if (Math.abs(scrollY - scrollTarget) > 2 && (contentHeight == 0 || contentHeight >= getHeight() || scrollTarget - scrollY >= 0)) {
					scrollY += (scrollTarget - scrollY) / 2;
					needRepaint = true;
				}
				if (needRepaint) {
					repaint();
				}
				// Auto-repeat is off on the map list, whose drawing adjusts the scroll by itself.
				if (screenState != 16) {
					if (upHeld) {
						// After 7 frames (about a quarter second at 35 ms) a held key repeats: on
						// list screens the cursor moves every second frame, and on scrolled
						// screens the target moves 10 pixels per frame, capped at maxScroll going
						// up.
						if (holdFrames > 7) {
							if (contentHeight == 0) {
								if (holdFrames % 2 == 1) {
									navigateList(Game.keyUp);
									repaint();
								}
							} else {
								scrollTarget += 10;
								if (scrollTarget > maxScroll) {
									scrollTarget = maxScroll;
								}
							}
						}
					} else if (downHeld && holdFrames > 7) {
						if (contentHeight == 0) {
							if (holdFrames % 2 == 1) {
								navigateList(Game.keyDown);
								repaint();
							}
						} else {
							scrollTarget -= 10;
							// Down-scrolling is undone when the content fits on screen, so short
							// text stays where it is.
							if (contentHeight < getHeight()) {
								scrollTarget += 10;
							}
						}
					}
				}
				// Each frame waits out the rest of its 35 ms, and a frame that ran over only
				// yields. Example: 12 ms of work waits 23 ms.
				long elapsed = System.currentTimeMillis() - frameStart;
				if (elapsed < 35L) {
					synchronized (this) {
						try {
							wait(35L - elapsed);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Thread.yield();
				}
			}
			// Auto-scroll loop used by the about screen.
			while (loopMode == 2 && loopThread != null && loopThread.isAlive()) {
				frameStart = System.currentTimeMillis();
				// Repaints every tick while the text scrolls by itself, otherwise only after a key
				// press.
				if (repaintNeeded || !autoScroll) {
					repaint();
					repaintNeeded = false;
				}
				// The about text rises 2 pixels per 100 ms; once its reported end has passed above
				// maxScroll, it restarts from the bottom edge.
				if (screenState == 6 && !autoScroll) {
					scrollY -= 2;
					if (contentHeight < maxScroll) {
						scrollY = getHeight();
					}
				}
				// Keeps the target equal to the offset, so a switch back to mode 1 does not ease
				// toward an old target.
				scrollTarget = scrollY;
				long elapsed = System.currentTimeMillis() - frameStart;
				if (elapsed < 100L) {
					synchronized (this) {
						try {
							wait(100L - elapsed);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Thread.yield();
				}
			}
		}
	}

	/**
	 * Selects the loop mode and starts a thread only if none exists; a running thread picks up the
	 * new mode on its next check. Mode 1 marks autoScroll true, mode 2 false, so that the about
	 * text moves by itself.
	 */
	private void startLoop(boolean menuLoop) {
		if (menuLoop) {
			loopMode = 1;
			autoScroll = true;
		} else {
			loopMode = 2;
			autoScroll = false;
		}
		if (loopThread != null) {
			return;
		}
		loopThread = new Thread(this);
		loopThread.start();
	}

	/**
	 * Sets every field, takes the full screen, loads Game resources if there are none yet, shows
	 * itself on Game.display when one exists, and publishes the canvas size to Game.
	 */
	public MenuCanvas() {
		super(false);
		this.saveBetweenLevels = false;
		this.canRestart = false;
		this.upHeld = false;
		this.downHeld = false;
		this.holdFrames = 0;
		this.cheatStep = 0;
		// Music, vibration and effects start on; the mode flag follows Game.altMode.
		this.optionToggles = new boolean[] { false, true, true, true, true, Game.altMode };
		this.saveMode = false;
		this.mainMenuItems = new String[] { Game.txtPlay, Game.txtCodeEntry, Game.txtMaps, Game.txtOptions, Game.txtAbout, Game.txtHelp, Game.txtExit };
		this.playMenuItems = new String[] { Game.txtNewGame, Game.txtOnline, Game.txtLoadGame, Game.txtHighScores, Game.txtQuickPlay, Game.txtBack };
		this.optionsMenuItems = new String[] { Game.txtVolume, Game.txtVibration, Game.txtEffects, Game.txtModeOn, Game.txtControls, Game.txtReset, Game.txtBack };
		this.saveSlotLabels = new String[] { Game.txtEmptySlot, Game.txtEmptySlot, Game.txtEmptySlot, Game.txtEmptySlot, Game.txtEmptySlot, Game.txtEmptySlot, Game.txtBack };
		this.resetItems = new String[] { Game.txtResetConfirm, Game.txtCancel };
		this.pauseMenuItems = new String[] { Game.txtResume, Game.txtRestart, Game.txtOptions, Game.txtHelp, Game.txtQuitToMenu };
		this.purchaseItems = new String[] { Game.txtBuy, Game.txtEnterCode, Game.txtMapList, Game.txtBack };
		this.quitItems = new String[] { Game.txtQuitYes, Game.txtQuitNo };
		this.emptyItems = new String[0];
		this.backItems = new String[] { Game.txtBack };
		this.startItems = new String[] { Game.txtStart };
		this.codeEntryItems = new String[] { Game.txtActivate, Game.txtBack };
		this.helpItems = new String[] { Game.txtBack };
		this.addPackItems = new String[] { Game.txtBack };
		this.controlsItems = new String[] { Game.txtBindLeft, Game.txtBindRight, Game.txtBindUp, Game.txtBindDown, Game.txtBindFire, Game.txtBindBack, Game.txtBindSelect,
				Game.txtBindRow7, Game.txtBindRow8, Game.txtBindRow9, Game.txtBindRow10, Game.txtBindRow11, Game.txtBindRow12, Game.txtBindRow13, Game.txtBindRow14,
				Game.txtBindRow15, Game.txtSave, Game.txtCancel };
		this.cursorIndex = 0;
		this.screenState = 0;
		this.menuItems = this.mainMenuItems;
		this.selectedItem = 0;
		this.nextScreen = 0;
		this.activeItems = this.mainMenuItems;
		this.cursorColumn = 0;
		this.previousScreen = 0;
		this.scrollY = 0;
		this.scrollTarget = 0;
		this.contentHeight = 0;
		this.savedScroll = 0;
		this.lastItemY = 0;
		// The -100 mark lets the first main-menu draw place the cursor straight at its row instead
		// of sliding it in from elsewhere.
		this.cursorYTarget = -100;
		this.cursorY = 0;
		this.panX = 0;
		this.panTarget = 0;
		this.maxScroll = 0;
		this.repaintNeeded = false;
		this.loopMode = 0;
		this.autoScroll = false;
		this.bindingPending = false;
		this.requestTimer = 0;
		this.requestPending = false;
		this.showLogo = false;
		this.queryParam = "";
		this.stateName = "";
		this.actionType = 97;
		this.layoutMode = 97;
		this.indexParam = 0;
		// Full-screen mode is set before the size is read, so Game receives the full-screen
		// dimensions.
		this.setFullScreenMode(true);
		if (Game.resources == null) {
			Game.loadResources();
		}
		if (Game.display != null) {
			Game.display.setCurrent(this);
		}
		Game.screenHeight = this.getHeight();
		Game.screenWidth = this.getWidth();
	}

	/**
	 * Enters the menu from anywhere. If there is an engine, it suspends it and stops the music,
	 * then opens the pause menu, the save slots in save mode between levels, or the main menu with
	 * intro music. Line metrics are chosen once, by screen height: above 210 pixels 16/14, from
	 * 160 to 210 pixels 14/12, and below that 12/12.
	 */
	public final void showMenu(boolean paused, boolean saveBetweenLevels, boolean canRestart) {
		this.saveBetweenLevels = saveBetweenLevels;
		this.canRestart = canRestart;
		Game.screenMode = 3;
		if (Game.engine != null) {
			Game.engine.suspended = true;
			Game.engine.snapshot = null;
			Game.stopMusic();
		}
		// Relabels the mode row to match the current setting each time the menu opens.
		if (Game.altMode) {
			this.optionsMenuItems[3] = Game.txtModeOn;
		} else {
			this.optionsMenuItems[3] = Game.txtModeOff;
		}
		if (Game.lineHeight == 0) {
			if (this.getHeight() > 210) {
				Game.lineHeight = 16;
				Game.scrollStep = 14;
			} else if (this.getHeight() >= 160) {
				Game.lineHeight = 14;
				Game.scrollStep = 12;
			} else {
				Game.lineHeight = 12;
				Game.scrollStep = 12;
			}
		}
		if (paused) {
			this.menuItems = this.pauseMenuItems;
			this.screenState = 8;
			this.cursorIndex = 0;
		} else if (saveBetweenLevels) {
			loadSaveSlots();
			// Keeps the screen shown before, which goBack uses when the slots were not opened
			// between levels.
			this.previousScreen = this.screenState;
			this.screenState = 4;
			this.cursorIndex = 0;
			this.menuItems = this.saveSlotLabels;
			this.saveMode = true;
		} else {
			new MusicPlayer(2, 0L, "intro.mid");
			this.menuItems = this.mainMenuItems;
			this.screenState = 0;
			this.cursorIndex = 0;
		}
		// Resets the layout and puts the column at its rest position, so the menu appears without
		// sliding before the loop starts in mode 1.
		this.contentHeight = 0;
		this.maxScroll = this.getHeight() > 210 ? 70 : 7;
		this.panTarget = this.getWidth() / 2 - 63;
		this.panX = this.getWidth() / 2 - 63;
		System.gc();
		this.startLoop(true);
		this.repaint();
	}

	/**
	 * Draws the frame, the cursor and the current screen's content, and records for the loop and
	 * the navigation where the selected item ended up (cursorY), how tall the content is
	 * (contentHeight) and, on text screens, where the first button lies (lastItemY). Setting
	 * cursorY to screenHeight + 5 hides the cursor below the screen.
	 */
	private void drawMenu(Graphics g) {
		int titleY = 0;
		int topMargin = 0;
		// The listed text screens draw the frame with its fifth flag false, and most of them draw
		// it again after their text with only the last flag set.
		switch (this.screenState) {
		case 6:
		case 7:
		case 9:
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 19:
			topMargin = Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), true, false, false);
			break;
		default:
			topMargin = Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), true, true, false);
		}

		// Screens 4, 15 and 19 draw the cursor relative to the rest position with the last flag
		// set; all other screens draw it at panX.
		if (this.screenState != 4 && this.screenState != 15 && this.screenState != 19) {
			Game.drawCursor(g, this.panX, this.cursorYTarget - 3, false);
		} else {
			Game.drawCursor(g, this.panX - (this.getWidth() / 2 - 63), this.cursorYTarget - 3, true);
		}
		int menuStartY;
		int itemY;
		int offsetY;
		switch (this.screenState) {
		case 0:
			if (Game.mapsDisabled) {
				this.menuItems[2] = "";
			}

			// Empty entries, such as the maps entry blanked when maps are disabled, take no row:
			// offsetY counts drawn rows while menuStartY indexes items, so cursorIndex stays an
			// item index.
			offsetY = 0;

			for (menuStartY = 0; menuStartY < this.menuItems.length; ++menuStartY) {
				// Reference comparison with the "" literal; the blanked entry is that literal, and
				// navigateList skips it the same way.
				if (this.menuItems[menuStartY] != "") {
					Game.drawText(this.menuItems[menuStartY], g, 0, this.panX + 63, topMargin + offsetY * Game.lineHeight, menuStartY == this.cursorIndex ? 0 : 1, false, true);
					if (menuStartY == this.cursorIndex) {
						this.cursorY = topMargin + offsetY * Game.lineHeight;
						// On the first draw after construction the cursor is placed one pixel
						// above its row directly.
						if (this.cursorYTarget == -100) {
							this.cursorYTarget = this.cursorY - 1;
						}
					}

					++offsetY;
				}
			}

			this.contentHeight = 0;
			break;
		case 1:
		case 4:
		case 8:
			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				itemY = topMargin + offsetY * Game.lineHeight;
				Game.drawText(this.menuItems[offsetY], g, 0, this.panX + 63, itemY, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = topMargin + offsetY * Game.lineHeight;
				}
			}

			this.contentHeight = 0;
			break;
		case 2:
			this.cursorY = Game.screenHeight + 5;
			menuStartY = topMargin;
			// Five scores are listed below the title, shifted left by half the width of the top
			// score plus three characters at 6 pixels each. Example: a top score of 12345 gives (5
			// + 3) * 6 / 2 = 24, so x = panX + 63 - 24 + 3.
			Game.drawText(Game.txtHighScoresTitle, g, 0, this.panX + 63, topMargin, 0, false, true);

			for (offsetY = 0; offsetY < 5; ++offsetY) {
				Game.drawText(String.valueOf(offsetY + 1) + ". " + String.valueOf(this.highScores[offsetY]), g, 500,
						(this.panX + 63 - (String.valueOf(this.highScores[0]).length() + 3) * 6 / 2 + 3), menuStartY + (offsetY + 1) * Game.lineHeight + 10, 1, false, false);
			}

			return;
		case 3:
			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				String itemText = this.menuItems[offsetY];
				switch (offsetY) {
				case 0:
					// Values are appended to the first three rows: the volume in tens (70 shows as
					// 7), or Off when music is off, then vibration and effects as On or Off.
					itemText = itemText + ": " + (this.optionToggles[1] ? String.valueOf(Game.volume / 10) : Game.txtOff);
					break;
				case 1:
					itemText = itemText + ": " + (this.optionToggles[2] ? Game.txtOn : Game.txtOff);
					break;
				case 2:
					itemText = itemText + ": " + (this.optionToggles[3] ? Game.txtOn : Game.txtOff);
					break;
				}

				Game.drawText(itemText, g, 0, this.panX + 63, topMargin + offsetY * Game.lineHeight, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = topMargin + offsetY * Game.lineHeight;
				}
			}

			this.contentHeight = 0;
			break;
		case 5:
			// The question wraps at no more than 200 pixels; drawText returns the y below it, and
			// the choices start 20 pixels lower.
			titleY = Game.drawText(Game.txtResetQuestion, g, this.getWidth() > 200 ? 200 : this.getWidth(), this.panX + 63, topMargin, 1, true, true);

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				Game.drawText(this.menuItems[offsetY], g, 0, this.panX + 63, titleY + offsetY * Game.lineHeight + 20, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = titleY + offsetY * Game.lineHeight + 20;
				}
			}
			break;
		case 6:
			this.cursorY = Game.screenHeight + 5;
			// contentHeight becomes the y returned below the about text, which the mode-2 loop
			// compares with maxScroll to restart the text.
			titleY = Game.drawScrollText(Game.aboutText, g, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.maxScroll, true, true, this.autoScroll);
			Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
			this.contentHeight = titleY;
			break;
		case 7:
			// Help text with its Back item 14 pixels below the text's end; contentHeight adds 30
			// pixels, so navigateScroll keeps scrolling until the item area has come into view.
			titleY = Game.drawScrollText(Game.helpText, g, this.getWidth(), this.getHeight(), 30, this.scrollY, 7, this.maxScroll, true, false, true);
			Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
			this.contentHeight = titleY + 30;
			if (this.cursorIndex == -1) {
				this.cursorY = Game.screenHeight + 5;
			}

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				Game.drawText(this.menuItems[offsetY], g, 0, this.getWidth() / 2, titleY + offsetY * Game.lineHeight + 14, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = titleY + offsetY * Game.lineHeight + 14;
				}
			}
			break;
		case 9:
			// Same scheme as the other text screens: the buttons start 14 pixels below the text,
			// the first button is selected automatically once lastItemY is above the bottom edge,
			// and while cursorIndex is -1 the cursor stays hidden. An extra 8 pixels separate the
			// first two buttons from the rest.
			titleY = Game.drawScrollText(Game.purchaseText, g, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.maxScroll, true, false, true);
			Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
			this.contentHeight = titleY + 90;
			this.lastItemY = titleY + Game.lineHeight + 14;
			if (this.cursorIndex == -1 && this.lastItemY < this.getHeight() - 5) {
				this.cursorIndex = 0;
			}

			if (this.cursorIndex == -1) {
				this.cursorY = Game.screenHeight + 5;
			}

			itemY = titleY + 14;

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				Game.drawText(this.menuItems[offsetY], g, 0, this.getWidth() / 2, itemY, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = itemY;
				}

				itemY += Game.lineHeight;
				if (offsetY == 1) {
					itemY += 8;
				}
			}
			break;
		case 10:
			// The quit question uses the same layout as the reset question.
			titleY = Game.drawText(Game.txtQuitQuestion, g, this.getWidth() > 200 ? 200 : this.getWidth(), this.panX + 63, topMargin, 1, true, true);

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				Game.drawText(this.menuItems[offsetY], g, 0, this.panX + 63, titleY + offsetY * Game.lineHeight + 20, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = titleY + offsetY * Game.lineHeight + 20;
				}
			}
			break;
		case 11:
			// Map information text followed by its Start button, 35 pixels of extra content height
			// allowed for scrolling.
			titleY = Game.drawScrollText(MapInfo.description, g, this.getWidth(), this.getHeight(), 35, this.scrollY, 7, this.maxScroll, true, false, true);
			Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
			this.contentHeight = titleY + 35;
			this.lastItemY = titleY + Game.lineHeight + 14;
			if (this.cursorIndex == -1 && this.lastItemY < this.getHeight() - 5) {
				this.cursorIndex = 0;
			}

			if (this.cursorIndex == -1) {
				this.cursorY = Game.screenHeight + 5;
			}

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				Game.drawText(this.menuItems[offsetY], g, 0, this.getWidth() / 2, titleY + offsetY * Game.lineHeight + 14, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = titleY + offsetY * Game.lineHeight + 14;
				}
			}

			return;
		case 12:
			// The restart text wraps at 200 pixels, or at width - 7 on narrower screens.
			titleY = Game.drawText(Game.restartText, g, this.getWidth() > 200 ? 200 : this.getWidth() - 7, this.panX + 63, topMargin, 1, true, true);

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				Game.drawText(this.menuItems[offsetY], g, 0, this.panX + 63, titleY + offsetY * Game.lineHeight + 20, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = titleY + offsetY * Game.lineHeight + 20;
				}
			}

			return;
		case 13:
			// Text screen with two buttons below the text, the first of which opens the web page
			// in keyPressed.
			titleY = Game.drawScrollText(Game.wapText, g, this.getWidth(), this.getHeight(), 55, this.scrollY, 7, this.maxScroll, true, false, true);
			Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
			this.contentHeight = titleY + 55;
			this.lastItemY = titleY + Game.lineHeight + 14;
			if (this.cursorIndex == -1 && this.lastItemY < this.getHeight() - 5) {
				this.cursorIndex = 0;
			}

			if (this.cursorIndex == -1) {
				this.cursorY = Game.screenHeight + 5;
			}

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				Game.drawText(this.menuItems[offsetY], g, 0, this.getWidth() / 2, titleY + offsetY * Game.lineHeight + 14, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = titleY + offsetY * Game.lineHeight + 14;
				}
			}

			return;
		case 14:
			// Code entry text with its Activate and Back buttons below it.
			titleY = Game.drawScrollText(Game.codeEntryText, g, this.getWidth(), this.getHeight(), 50, this.scrollY, 7, this.maxScroll, true, false, true);
			Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
			this.contentHeight = titleY + 50;
			this.lastItemY = titleY + Game.lineHeight + 14;
			if (this.cursorIndex == -1 && this.lastItemY < this.getHeight() - 5) {
				this.cursorIndex = 0;
			}

			if (this.cursorIndex == -1) {
				this.cursorY = Game.screenHeight + 5;
			}

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				Game.drawText(this.menuItems[offsetY], g, 0, this.getWidth() / 2, titleY + offsetY * Game.lineHeight + 14, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = titleY + offsetY * Game.lineHeight + 14;
				}
			}

			return;
		case 15:
			// The controls list scrolls with scrollY from 14 pixels down; headers after rows 6 and
			// 12 and a gap after row 15 mean that row positions are not simply index * lineHeight.
			offsetY = this.scrollY + 14;
			Game.drawText(Game.txtBasicKeys, g, this.getWidth(), 5, offsetY, 2, false, false);
			offsetY += Game.lineHeight;

			for (itemY = 0; itemY < this.menuItems.length; ++itemY) {
				Game.drawText(this.menuItems[itemY], g, this.getWidth(), 5, offsetY, itemY == this.cursorIndex ? 0 : 1, false, false);
				// The last two rows, Save and Cancel, have no key columns.
				if (itemY < this.menuItems.length - 2) {
					// primary and alternative key of the row; -10000 is unbound, -20000 waits for a key
					titleY = -10000;
					switch (itemY) {
					case 0:
						titleY = Game.bindLeft;
						break;
					case 1:
						titleY = Game.bindRight;
						break;
					case 2:
						titleY = Game.bindUp;
						break;
					case 3:
						titleY = Game.bindDown;
						break;
					case 4:
						titleY = Game.bindFire;
						break;
					case 5:
						titleY = Game.bindBack;
						break;
					case 6:
						titleY = Game.bindSelect;
						break;
					case 7:
						titleY = Game.bindRow7;
						break;
					case 8:
						titleY = Game.bindRow8;
						break;
					case 9:
						titleY = Game.bindRow9;
						break;
					case 10:
						titleY = Game.bindRow10;
						break;
					case 11:
						titleY = Game.bindRow11;
						break;
					case 12:
						titleY = Game.bindRow12;
						break;
					case 13:
						titleY = Game.bindRow13;
						break;
					case 14:
						titleY = Game.bindRow14;
						break;
					case 15:
						titleY = Game.bindRow15;
					}

					// Key codes are shown as absolute values, so negative device codes appear
					// without their sign; keypad digits, star and pound appear as '#' followed by
					// the key's symbol.
					String keyText = String.valueOf(Math.abs(titleY));
					switch (titleY) {
					case -10000:
						keyText = "-";
						break;
					case KEY_POUND:
						keyText = "##";
						break;
					case KEY_STAR:
						keyText = "#*";
						break;
					case KEY_NUM0:
						keyText = "#0";
						break;
					case KEY_NUM1:
						keyText = "#1";
						break;
					case KEY_NUM2:
						keyText = "#2";
						break;
					case KEY_NUM3:
						keyText = "#3";
						break;
					case KEY_NUM4:
						keyText = "#4";
						break;
					case KEY_NUM5:
						keyText = "#5";
						break;
					case KEY_NUM6:
						keyText = "#6";
						break;
					case KEY_NUM7:
						keyText = "#7";
						break;
					case KEY_NUM8:
						keyText = "#8";
						break;
					case KEY_NUM9:
						keyText = "#9";
					}

					// A binding waiting for a key (-20000) leaves its column blank; a column is
					// highlighted only when its row is selected and it matches cursorColumn.
					if (titleY != -20000) {
						Game.drawText(keyText, g, this.getWidth(), this.getWidth() - 42 - 5 + 12, offsetY, this.cursorColumn != 0 || itemY != this.cursorIndex ? 1 : 0, false, true);
					}

					switch (itemY) {
					case 0:
						titleY = Game.bindLeftAlt;
						break;
					case 1:
						titleY = Game.bindRightAlt;
						break;
					case 2:
						titleY = Game.bindUpAlt;
						break;
					case 3:
						titleY = Game.bindDownAlt;
						break;
					case 4:
						titleY = Game.bindFireAlt;
						break;
					case 5:
						titleY = Game.bindBackAlt;
						break;
					case 6:
						titleY = Game.bindSelectAlt;
						break;
					case 7:
						titleY = Game.bindRow7Alt;
						break;
					case 8:
						titleY = Game.bindRow8Alt;
						break;
					case 9:
						titleY = Game.bindRow9Alt;
						break;
					case 10:
						titleY = Game.bindRow10Alt;
						break;
					case 11:
						titleY = Game.bindRow11Alt;
						break;
					case 12:
						titleY = Game.bindRow12Alt;
						break;
					case 13:
						titleY = Game.bindRow13Alt;
						break;
					case 14:
						titleY = Game.bindRow14Alt;
						break;
					case 15:
						titleY = Game.bindRow15Alt;
					}

					keyText = String.valueOf(Math.abs(titleY));
					switch (titleY) {
					case -10000:
						keyText = "-";
						break;
					case KEY_POUND:
						keyText = "##";
						break;
					case KEY_STAR:
						keyText = "#*";
						break;
					case KEY_NUM0:
						keyText = "#0";
						break;
					case KEY_NUM1:
						keyText = "#1";
						break;
					case KEY_NUM2:
						keyText = "#2";
						break;
					case KEY_NUM3:
						keyText = "#3";
						break;
					case KEY_NUM4:
						keyText = "#4";
						break;
					case KEY_NUM5:
						keyText = "#5";
						break;
					case KEY_NUM6:
						keyText = "#6";
						break;
					case KEY_NUM7:
						keyText = "#7";
						break;
					case KEY_NUM8:
						keyText = "#8";
						break;
					case KEY_NUM9:
						keyText = "#9";
					}

					if (titleY != -20000) {
						Game.drawText(keyText, g, this.getWidth(), this.getWidth() - 18 - 5 + 12, offsetY, this.cursorColumn != 1 || itemY != this.cursorIndex ? 1 : 0, false, true);
					}
				}

				// Keeps the selected row between 30 pixels from the top and 40 pixels from the
				// bottom by shifting scrollTarget one line per draw; upward nudges stop at 0.
				if (itemY == this.cursorIndex) {
					this.cursorY = offsetY;
					if (offsetY < 30) {
						this.scrollTarget += Game.lineHeight;
						if (this.scrollTarget > 0) {
							this.scrollTarget = 0;
						}
					}

					if (offsetY > this.getHeight() - 40) {
						this.scrollTarget -= Game.lineHeight;
					}
				}

				offsetY += Game.lineHeight;
				// After rows 6 and 12 come a blank line and a section header, and after row 15 a
				// blank line before Save and Cancel; all other rows follow directly.
				if (itemY == 6) {
					offsetY += Game.lineHeight;
					Game.drawText(Game.txtMoreKeys, g, this.getWidth(), 5, offsetY, 2, false, false);
				} else if (itemY == 12) {
					offsetY += Game.lineHeight;
					Game.drawText(Game.txtOtherKeys, g, this.getWidth(), 5, offsetY, 2, false, false);
				} else if (itemY != 15) {
					continue;
				}

				offsetY += Game.lineHeight;
			}

			this.contentHeight = 0;
			break;
		case 16:
			// contentHeight counts the text plus one row per pack entry, so navigateScroll keeps
			// scrolling while the list is longer than the screen.
			titleY = Game.drawScrollText(Game.mapListText, g, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.maxScroll, true, false, true);
			this.contentHeight = titleY + 30 + Game.lineHeight * this.menuItems.length;
			this.lastItemY = titleY + Game.lineHeight + 14;
			if (this.cursorIndex == -1 && this.lastItemY < this.getHeight() - 5) {
				this.cursorIndex = 0;
			}

			if (this.cursorIndex == -1) {
				this.cursorY = Game.screenHeight + 5;
			}

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				itemY = titleY + offsetY * Game.lineHeight + 14;
				// Rows that would land at or above maxScroll are not drawn, keeping them out of
				// the top area.
				if (itemY > this.maxScroll) {
					Game.drawText(this.menuItems[offsetY], g, 0, this.getWidth() / 2, titleY + offsetY * Game.lineHeight + 14, offsetY == this.cursorIndex ? 0 : 1, false, true);
				}

				if (offsetY == this.cursorIndex) {
					this.cursorY = titleY + offsetY * Game.lineHeight + 14;
				}
			}

			// Here the frame is drawn after the rows.
			Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
			// cursorY is recomputed from the index alone; an index beyond the item count hides the
			// cursor.
			this.cursorY = this.cursorIndex <= this.menuItems.length ? titleY + Game.lineHeight * this.cursorIndex + 14 : Game.screenHeight + 5;
			// Scrolling follows the cursor while drawing: near the bottom (within 20 pixels, past
			// the second row) the target moves up two scroll steps per draw, and near the top it
			// moves down three steps, up to maxScroll. With scrollStep 14 that is 28 pixels up or
			// 42 down per repaint.
			if (this.cursorY > this.getHeight() - 20 && this.cursorIndex > 1) {
				this.scrollTarget -= Game.scrollStep * 2;
			} else if (this.cursorY < this.maxScroll + 20) {
				this.scrollTarget += Game.scrollStep * 3;
				if (this.scrollTarget > this.maxScroll) {
					this.scrollTarget = this.maxScroll;
				}
			}
			break;
		case 17:
			// Add-pack text with its Back button below it.
			titleY = Game.drawScrollText(Game.addPackText, g, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.maxScroll, true, false, true);
			Game.drawFrame(g, 7 * Game.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
			this.contentHeight = titleY + 30;
			this.lastItemY = titleY + Game.lineHeight + 14;
			if (this.cursorIndex == -1 && this.lastItemY < this.getHeight() - 5) {
				this.cursorIndex = 0;
			}

			if (this.cursorIndex == -1) {
				this.cursorY = Game.screenHeight + 5;
			}

			for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
				Game.drawText(this.menuItems[offsetY], g, 0, this.getWidth() / 2, titleY + offsetY * Game.lineHeight + 14, offsetY == this.cursorIndex ? 0 : 1, false, true);
				if (offsetY == this.cursorIndex) {
					this.cursorY = titleY + offsetY * Game.lineHeight + 14;
				}
			}
			break;
		case 18:
			// Connecting text with [C] replaced by Game.accentValue; the cursor stays hidden while
			// the loop's timer runs.
			titleY = Game.drawText(Game.replaceTag("[C]", Game.onlineConnectingText, Game.accentValue), g, this.getWidth(), this.panX + 63, topMargin + 15, 1, true, true);
			this.contentHeight = titleY + 30;
			this.cursorY = Game.screenHeight + 5;
			break;
		case 19:
			// List layout: the title sits at scrollY + 14, then the items every lineHeight + 3
			// pixels, plus lineGap extra lines after the title and after each item when lineGap is
			// positive. The last five items have [C] replaced by Game.accentValue.
			if (this.layoutMode == 97) {
				offsetY = this.scrollY + 14;
				Game.drawText(Game.onlineTitle, g, this.getWidth(), 5, offsetY, 2, false, false);
				if (Game.lineGap > 0) {
					offsetY += Game.lineHeight * Game.lineGap;
				}

				offsetY += Game.lineHeight * 2;

				for (itemY = 0; itemY < this.menuItems.length; ++itemY) {
					if (itemY < this.menuItems.length - 5) {
						Game.drawText(this.menuItems[itemY], g, this.getWidth(), 5, offsetY, itemY == this.cursorIndex ? 0 : 1, false, false);
					} else {
						Game.drawText(Game.replaceTag("[C]", this.menuItems[itemY], Game.accentValue), g, this.getWidth(), 5, offsetY, itemY == this.cursorIndex ? 0 : 1, false, false);
					}

					// As on the controls screen, the selected row is kept on screen by nudging
					// scrollTarget one line per draw.
					if (itemY == this.cursorIndex) {
						this.cursorY = offsetY;
						if (offsetY < 30) {
							this.scrollTarget += Game.lineHeight;
							if (this.scrollTarget > 0) {
								this.scrollTarget = 0;
							}
						}

						if (offsetY > this.getHeight() - 40) {
							this.scrollTarget -= Game.lineHeight;
						}
					}

					if (Game.lineGap > 0) {
						offsetY += Game.lineHeight * Game.lineGap;
					}

					offsetY += Game.lineHeight + 3;
				}

				this.contentHeight = 0;
				// Scrollbar: itemY is the y just below the last item, the thumb is one eighth of
				// the height less 9, and its offset is -scrollY * track / (itemY - scrollY -
				// height). Example: at height 208 the thumb is 24 and the track 175; with scrollY
				// -100 and itemY 400 that gives 100 * 175 / 292 = 59, drawn at 68.
				itemY = offsetY;
				int listStartY = 0;
				int scrollBarHeight = (this.getHeight() - 9) / 8;

				int scrollBarY;
				if (itemY <= this.getHeight()) {
					scrollBarY = this.getHeight() - 9 - scrollBarHeight;
				} else {
					scrollBarY = -this.scrollY * (this.getHeight() - 9 - scrollBarHeight) / (itemY - this.scrollY - this.getHeight());
				}

				// The bar is drawn only when the list is taller than the screen or already
				// scrolled up.
				if (itemY > this.getHeight() || this.scrollY < 0) {
					g.setColor(50, 0, 0);
					g.fillRect(this.getWidth() - 3, 0, 3, this.getHeight());
					g.setColor(255, 255, 255);
					g.fillRect(this.getWidth() - 3, scrollBarY + 9, 2, scrollBarHeight);
				}
			} else if (this.layoutMode == 98) {
				// Page layout: the items sit 25 pixels below the page text at lineHeight + 3
				// spacing; contentHeight includes every item row plus 40 pixels for
				// navigateScroll.
				titleY = Game.drawScrollText(Game.onlinePageText, g, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, 0, true, false, true);
				this.contentHeight = titleY + 40 + Game.lineHeight * this.menuItems.length;
				this.lastItemY = titleY + Game.lineHeight + 25;
				if (this.cursorIndex == -1 && this.lastItemY < this.getHeight() - 5) {
					this.cursorIndex = 0;
				}

				if (this.cursorIndex == -1) {
					this.cursorY = Game.screenHeight + 5;
				}

				for (offsetY = 0; offsetY < this.menuItems.length; ++offsetY) {
					Game.drawText(this.menuItems[offsetY], g, this.getWidth(), 5, titleY + offsetY * (Game.lineHeight + 3) + 25, offsetY == this.cursorIndex ? 0 : 1, false, false);
					if (offsetY == this.cursorIndex) {
						this.cursorY = titleY + offsetY * (Game.lineHeight + 3) + 25;
					}
				}
			}

			// Shows sprite frame 12 while a request is queued, otherwise frame 21 while showLogo
			// is set, in the lower right corner.
			if (this.requestPending) {
				Game.iconSprite.setFrame(12);
				Game.iconSprite.setPosition(this.getWidth() - 20, this.getHeight() - 20);
				Game.iconSprite.paint(g);
			} else if (this.showLogo) {
				Game.iconSprite.setFrame(21);
				Game.iconSprite.setPosition(this.getWidth() - 20, this.getHeight() - 20);
				Game.iconSprite.paint(g);
			}
		}

	}

	/**
	 * Several screens share this canvas; Game.screenMode chooses which of them paints, and mode 3
	 * is the menu drawn here.
	 */
	public final void paint(Graphics g) {
		switch (Game.screenMode) {
		case 1:
			Game.introScreen.paint(g);
			break;
		case 2:
			Game.engine.draw(g);
			break;
		case 3:
			this.drawMenu(g);
			break;
		case 4:
			Game.hud.draw(g);
			break;
		case 5:
			Game.pinCanvas.paint(g);
			break;
		case 6:
			Game.auxScreen.paint(g);
		}

	}

	// moves the cursor up or down with wrap-around, skipping blank and indented entries
	private void navigateList(int keyCode) {
		int gameAction;
		// Up searches from the entry above the cursor, and from index 0 it wraps to the last
		// entry. Entries that are the "" literal, empty, or start with ' ' or '_' are skipped.
		// Example: with entry 2 of the main menu blanked, Up from 3 lands on 1.
		if ((gameAction = this.getGameAction(keyCode)) == UP || keyCode == Game.keyUp || keyCode == Game.bindUp || keyCode == Game.bindUpAlt) {
			boolean moved = false;
			int startIndex = 0;
			if (this.cursorIndex != 0) {
				moved = true;
				startIndex = this.cursorIndex;
			}

			while (true) {
				if (moved) {
					this.cursorIndex = startIndex - 1;

					do {
						if (this.menuItems[this.cursorIndex] != "" && this.menuItems[this.cursorIndex].length() != 0
								&& (this.menuItems[this.cursorIndex].length() <= 0
										|| this.menuItems[this.cursorIndex].charAt(0) != ' ' && this.menuItems[this.cursorIndex].charAt(0) != '_')) {
							return;
						}
						--this.cursorIndex;
					} while (this.cursorIndex >= 0);
					moved = false;
					continue;
				}
				moved = true;
				startIndex = this.menuItems.length;
			}
		} else if (gameAction == DOWN || keyCode == Game.keyDown || keyCode == Game.bindDown || keyCode == Game.bindDownAlt) {
			boolean moved = false;
			int startIndex = 0;
			if (this.cursorIndex != this.menuItems.length - 1) {
				moved = true;
				startIndex = this.cursorIndex + 1;
			}

			while (true) {
				if (moved) {
					this.cursorIndex = startIndex;
					do {
						if (this.menuItems[this.cursorIndex] != "" && this.menuItems[this.cursorIndex].length() != 0
								&& (this.menuItems[this.cursorIndex].length() <= 0
										|| this.menuItems[this.cursorIndex].charAt(0) != ' ' && this.menuItems[this.cursorIndex].charAt(0) != '_')) {
							return;
						}
						++this.cursorIndex;
					} while (this.cursorIndex <= this.menuItems.length - 1);
					moved = false;
					continue;
				}
				moved = true;
				startIndex = 0;
			}
		} else if (gameAction == LEFT || keyCode == Game.keyLeft || keyCode == Game.bindLeft || keyCode == Game.bindLeftAlt) {
			this.cursorColumn = 0;
		} else if (gameAction == RIGHT || keyCode == Game.keyRight || keyCode == Game.bindRight || keyCode == Game.bindRightAlt) {
			this.cursorColumn = 1;
		}

	}

	/**
	 * On text screens with buttons, Up and Down move between buttons when the content fits on
	 * screen (and on the map list), skipping blank or indented entries without wrapping; otherwise
	 * they scroll by two scroll steps, and Up is capped at maxScroll.
	 */
	private void navigateScroll(int keyCode) {
		int gameAction;
		if ((gameAction = this.getGameAction(keyCode)) == UP || keyCode == Game.keyUp || keyCode == Game.bindUp || keyCode == Game.bindUpAlt) {
			if (this.contentHeight < this.getHeight() && this.cursorIndex > 0 || this.screenState == 16 && this.cursorIndex > 0) {
				--this.cursorIndex;
				if (this.cursorIndex != -1) {
					while (this.cursorIndex > 0 && (this.menuItems[this.cursorIndex] == "" || this.menuItems[this.cursorIndex].length() == 0
							|| this.menuItems[this.cursorIndex].length() > 0
									&& (this.menuItems[this.cursorIndex].charAt(0) == ' ' || this.menuItems[this.cursorIndex].charAt(0) == '_'))) {
						--this.cursorIndex;
					}
				}
			} else {
				this.scrollTarget += Game.scrollStep * 2;
				if (this.scrollTarget > this.maxScroll) {
					this.scrollTarget = this.maxScroll;
				}
			}
		} else if (gameAction == DOWN || keyCode == Game.keyDown || keyCode == Game.bindDown || keyCode == Game.bindDownAlt) {
			// Down on tall content scrolls the text up with no lower limit here; drawMenu selects
			// the first button once it comes into view. On the map list the cursor moves instead
			// while its row lies above the last 20 pixels.
			if (this.contentHeight > this.getHeight()) {
				if (this.screenState == 16 && this.cursorY < this.getHeight() - 20 && this.cursorIndex < this.menuItems.length - 1) {
					++this.cursorIndex;
					if (this.cursorIndex != -1) {
						while (this.cursorIndex < this.menuItems.length - 1 && (this.menuItems[this.cursorIndex] == "" || this.menuItems[this.cursorIndex].length() == 0
								|| this.menuItems[this.cursorIndex].length() > 0
										&& (this.menuItems[this.cursorIndex].charAt(0) == ' ' || this.menuItems[this.cursorIndex].charAt(0) == '_'))) {
							++this.cursorIndex;
						}
					}
				} else {
					this.scrollTarget -= Game.scrollStep * 2;
				}
			} else if (this.cursorIndex < this.menuItems.length - 1) {
				++this.cursorIndex;
				if (this.cursorIndex != -1) {
					while (this.cursorIndex < this.menuItems.length - 1 && (this.menuItems[this.cursorIndex] == "" || this.menuItems[this.cursorIndex].length() == 0
							|| this.menuItems[this.cursorIndex].length() > 0
									&& (this.menuItems[this.cursorIndex].charAt(0) == ' ' || this.menuItems[this.cursorIndex].charAt(0) == '_'))) {
						++this.cursorIndex;
					}
				}
			}
		}

	}

	/**
	 * Moves the cursor, then on a fire or select key prepares the slide to the chosen screen;
	 * About switches at once and starts the auto-scroll loop, and Exit stops the music and ends
	 * the MIDlet.
	 */
	private void handleMainMenu(int keyCode) {
		int gameAction = this.getGameAction(keyCode);
		System.gc();
		this.navigateList(keyCode);
		if (gameAction != FIRE && keyCode != Game.keyFire && keyCode != Game.bindFire && keyCode != Game.bindFireAlt && keyCode != Game.bindSelect && keyCode != Game.bindSelectAlt) {
			return;
		}

		switch (this.cursorIndex) {
		case 0:
			this.nextScreen = 1;
			this.selectedItem = 0;
			this.activeItems = this.playMenuItems;
			this.panTarget = -176;
			break;
		case 1:
			// Code entry starts with no button selected (-1), so its text is scrolled first.
			this.nextScreen = 14;
			this.selectedItem = -1;
			this.activeItems = this.codeEntryItems;
			this.panTarget = -176;
			this.scrollY = this.maxScroll;
			this.scrollTarget = this.maxScroll;
			break;
		case 2:
			Game.selectPack(Game.selectedPack);
			this.activeItems = null;
			// a pack in this state opens the purchase screen instead of the map list
			if (Game.selectedPack == -1 || Game.packStates[Game.selectedPack] != (Game.packIds[Game.selectedPack] + 255) * 8) {
				// The map-list branch clears selectedPack first, so the check below yields
				// selectedItem 0. The list holds every pack name, then the add-pack entry at index
				// packCount and Back last.
				Game.selectedPack = -1;
				this.savedScroll = this.maxScroll;
				MapInfo.load();
				this.activeItems = null;
				this.activeItems = new String[Game.packCount + 2];

				for (int a = 0; a < Game.packCount; ++a) {
					this.activeItems[a] = Game.packNames[a];
				}

				this.activeItems[Game.packCount] = Game.txtAddPack;
				this.activeItems[Game.packCount + 1] = Game.txtBack;
				this.nextScreen = 16;
				if (Game.selectedPack > -1) {
					this.selectedItem = Game.selectedPack;
				} else {
					this.selectedItem = 0;
				}
			} else {
				formatPurchaseText();
				this.nextScreen = 9;
				this.selectedItem = -1;
				this.activeItems = this.purchaseItems;
			}

			this.panTarget = -176;
			this.scrollY = this.maxScroll;
			this.scrollTarget = this.maxScroll;
			break;
		case 3:
			this.optionToggles[1] = Game.musicOn;
			this.optionToggles[2] = Game.readOption("options", 3, this.optionToggles[2]);
			this.optionToggles[3] = Game.readOption("options", 4, this.optionToggles[3]);
			Game.effectsOn = this.optionToggles[3];
			this.previousScreen = this.screenState;
			this.nextScreen = 3;
			this.selectedItem = 0;
			this.activeItems = this.optionsMenuItems;
			this.panTarget = -176;
			break;
		case 4:
			// About: the cursor is hidden, the column stays at rest and the text starts at the
			// bottom edge, with no slide; loop mode 2 then scrolls it.
			this.cursorY = this.getHeight() + 5;
			this.cursorYTarget = this.cursorY;
			this.panX = this.panTarget = this.getWidth() / 2 - 63;
			this.screenState = 6;
			this.cursorIndex = 0;
			this.menuItems = this.emptyItems;
			this.scrollY = this.getHeight();
			this.scrollTarget = this.getHeight();
			this.autoScroll = false;
			new MusicPlayer(2, 0L, "about.mid");
			this.startLoop(false);
			break;
		case 5:
			this.previousScreen = this.screenState;
			this.selectedItem = 0;
			this.activeItems = this.helpItems;
			this.nextScreen = 7;
			this.panTarget = -176;
			this.scrollY = this.maxScroll;
			this.scrollTarget = this.maxScroll;
			break;
		case 6:
			Game.stopMusic();
			Game.midlet.notifyDestroyed();
		}

	}

	/**
	 * Moves the cursor, then on a fire or select key starts a new game, the online connection, the
	 * load slots, the high scores, a quick game, or goes back.
	 */
	private void handlePlayMenu(int keyCode) {
		this.navigateList(keyCode);
		if (this.getGameAction(keyCode) == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect
				|| keyCode == Game.bindSelectAlt) {
			switch (this.cursorIndex) {
			case 0:
				// A new game resets progress and shows the map information screen with its Start
				// button.
				Game.resetProgress(0, null);
				this.nextScreen = 11;
				this.selectedItem = -1;
				this.activeItems = this.startItems;
				this.panTarget = -176;
				this.scrollY = this.maxScroll;
				this.scrollTarget = this.maxScroll;
				break;
			case 1:
				this.nextScreen = 18;
				this.selectedItem = 0;
				this.scrollY = this.maxScroll;
				this.scrollTarget = this.maxScroll;
				this.panTarget = -176;
				// 50 frames, about 1.75 s at 35 ms, counted after the slide ends, before the
				// connecting screen fetches the online main page.
				this.requestTimer = 50;
				break;
			case 2:
				loadSaveSlots();
				this.previousScreen = this.screenState;
				this.nextScreen = 4;
				this.selectedItem = 0;
				this.activeItems = this.saveSlotLabels;
				this.saveMode = false;
				this.panTarget = -176;
				break;
			case 3:
				// Record i (counting from 1) holds an int score for rank i, and empty records stay
				// 0. If the store cannot be opened, the screen does not change.
				this.highScores = new int[5];

				RecordStore rs;
				try {
					rs = RecordStore.openRecordStore("high-scores", true);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				try {
					for (int i = 1; i <= rs.getNumRecords(); ++i) {
						if (rs.getRecordSize(i) > 0) {
							ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(i));
							DataInputStream dis = new DataInputStream(bais);
							this.highScores[i - 1] = dis.readInt();
							dis.close();
						}
					}

					rs.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}

				this.nextScreen = 2;
				// The high score screen keeps the play items and the cursor, so both Back and any
				// other key return to this menu.
				this.selectedItem = this.cursorIndex;
				this.activeItems = this.menuItems;
				this.panTarget = -176;
				break;
			case 4:
				// Quick play starts the game at once, without a slide.
				Game.engine.startGame(false, true, false, false, 0);
				break;
			case 5:
				this.goBack();
			}
		}

	}

	/**
	 * Flips music and mirrors it in Game.musicOn; turning it on restarts the level's music in game
	 * mode 2 and the intro music otherwise.
	 */
	private void toggleSound() {
		this.optionToggles[1] = !this.optionToggles[1];
		Game.musicOn = this.optionToggles[1];
		if (this.optionToggles[1]) {
			if (Game.screenMode == 2) {
				String music = Game.levelMusic(Game.engine.level);
				new MusicPlayer(2, 0L, music);
			} else {
				new MusicPlayer(2, 0L, "intro.mid");
			}
		} else {
			Game.stopMusic();
		}

	}

	/**
	 * Flips vibration, stores it as option 3 in "options", and vibrates for 500 ms as feedback
	 * when it is turned on.
	 */
	private void toggleVibration() {
		this.optionToggles[2] = !this.optionToggles[2];
		Game.writeFlag("options", 3, this.optionToggles[2]);
		Game.vibrationOn = this.optionToggles[2];
		if (this.optionToggles[2]) {
			Game.display.vibrate(500);
		}

	}

	/**
	 * Fire toggles the selected option or opens the controls, the reset question or the previous
	 * screen; other keys adjust the volume on the first row.
	 */
	private void handleOptions(int keyCode) {
		this.navigateList(keyCode);
		if (this.getGameAction(keyCode) == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect
				|| keyCode == Game.bindSelectAlt) {
			switch (this.cursorIndex) {
			case 0:
				this.toggleSound();
				break;
			case 1:
				this.toggleVibration();
				break;
			case 2:
				this.optionToggles[3] = !this.optionToggles[3];
				Game.writeFlag("options", 4, this.optionToggles[3]);
				Game.effectsOn = this.optionToggles[3];
				break;
			case 3:
				// The mode toggle is stored as option 6, and its row is relabelled.
				this.optionToggles[5] = !this.optionToggles[5];
				Game.altMode = this.optionToggles[5];
				Game.writeFlag("options", 6, this.optionToggles[5]);
				if (this.optionToggles[5]) {
					this.optionsMenuItems[3] = Game.txtModeOn;
				} else {
					this.optionsMenuItems[3] = Game.txtModeOff;
				}
				break;
			case 4:
				this.nextScreen = 15;
				this.selectedItem = 0;
				this.activeItems = this.controlsItems;
				this.scrollY = 14;
				this.scrollTarget = 14;
				this.panTarget = -176;
				break;
			case 5:
				this.nextScreen = 5;
				this.selectedItem = 1;
				this.activeItems = this.resetItems;
				this.panTarget = -176;
				break;
			case 6:
				this.goBack();
			}
		} else {
			// While cheatActive is set, Right opens DeviceInfoCanvas from any row before the
			// volume code runs.
			if ((keyCode == Game.bindRight || keyCode == Game.bindRightAlt) && cheatActive) {
				new DeviceInfoCanvas(this);
				return;
			}

			// Volume moves in steps of 10 within 0–100; dropping to 0 turns music off and raising
			// it above 0 turns music on. Example: Left at 10 gives 0 and calls toggleSound.
			if (this.cursorIndex == 0) {
				if (keyCode != Game.bindLeft && keyCode != Game.bindLeftAlt) {
					if (keyCode == Game.bindRight || keyCode == Game.bindRightAlt) {
						Game.volume += 10;
						if (Game.volume > 100) {
							Game.volume = 100;
						}

						if (Game.volume > 0 && !this.optionToggles[1]) {
							this.toggleSound();
						}

						Game.setVolume(Game.volume);
					}
				} else {
					Game.volume -= 10;
					if (Game.volume < 0) {
						Game.volume = 0;
					}

					if (Game.volume == 0 && this.optionToggles[1]) {
						this.toggleSound();
					} else {
						Game.setVolume(Game.volume);
					}
				}

				// Only levels above 20 are written, so lowering the volume to 20 or below leaves
				// the store at its last value above 20.
				if (Game.volume > 20) {
					Game.writeSetting("options", 7, Game.volume);
				}
			}
		}

	}

	/**
	 * Fire on a binding row marks the selected column as waiting (-20000) and sets bindingPending,
	 * so keyPressed stores the next key there; Save stores the bindings and leaves, and Cancel
	 * reloads the stored bindings and leaves.
	 */
	private void handleControls(int keyCode) {
		this.navigateList(keyCode);
		if (this.getGameAction(keyCode) == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect
				|| keyCode == Game.bindSelectAlt) {
			if (this.cursorIndex <= 15) {
				this.bindingPending = true;
			}

			switch (this.cursorIndex) {
			case 0:
				if (this.cursorColumn == 0) {
					Game.bindLeft = -20000;
				} else {
					Game.bindLeftAlt = -20000;
				}
				break;
			case 1:
				if (this.cursorColumn == 0) {
					Game.bindRight = -20000;
				} else {
					Game.bindRightAlt = -20000;
				}
				break;
			case 2:
				if (this.cursorColumn == 0) {
					Game.bindUp = -20000;
				} else {
					Game.bindUpAlt = -20000;
				}
				break;
			case 3:
				if (this.cursorColumn == 0) {
					Game.bindDown = -20000;
				} else {
					Game.bindDownAlt = -20000;
				}
				break;
			case 4:
				if (this.cursorColumn == 0) {
					Game.bindFire = -20000;
				} else {
					Game.bindFireAlt = -20000;
				}
				break;
			case 5:
				if (this.cursorColumn == 0) {
					Game.bindBack = -20000;
				} else {
					Game.bindBackAlt = -20000;
				}
				break;
			case 6:
				if (this.cursorColumn == 0) {
					Game.bindSelect = -20000;
				} else {
					Game.bindSelectAlt = -20000;
				}
				break;
			case 7:
				if (this.cursorColumn == 0) {
					Game.bindRow7 = -20000;
				} else {
					Game.bindRow7Alt = -20000;
				}
				break;
			case 8:
				if (this.cursorColumn == 0) {
					Game.bindRow8 = -20000;
				} else {
					Game.bindRow8Alt = -20000;
				}
				break;
			case 9:
				if (this.cursorColumn == 0) {
					Game.bindRow9 = -20000;
				} else {
					Game.bindRow9Alt = -20000;
				}
				break;
			case 10:
				if (this.cursorColumn == 0) {
					Game.bindRow10 = -20000;
				} else {
					Game.bindRow10Alt = -20000;
				}
				break;
			case 11:
				if (this.cursorColumn == 0) {
					Game.bindRow11 = -20000;
				} else {
					Game.bindRow11Alt = -20000;
				}
				break;
			case 12:
				if (this.cursorColumn == 0) {
					Game.bindRow12 = -20000;
				} else {
					Game.bindRow12Alt = -20000;
				}
				break;
			case 13:
				if (this.cursorColumn == 0) {
					Game.bindRow13 = -20000;
				} else {
					Game.bindRow13Alt = -20000;
				}
				break;
			case 14:
				if (this.cursorColumn == 0) {
					Game.bindRow14 = -20000;
				} else {
					Game.bindRow14Alt = -20000;
				}
				break;
			case 15:
				if (this.cursorColumn == 0) {
					Game.bindRow15 = -20000;
				} else {
					Game.bindRow15Alt = -20000;
				}
				break;
			case 16:
				Game.saveControls();
				this.goBack();
				break;
			case 17:
				Game.loadControls();
				this.goBack();
			}
		}

	}

	/**
	 * The list layout with a selection uses wrapping list moves, while the page layout or no
	 * selection uses scroll moves. Fire on a valid entry parses it and queues a request.
	 */
	private void handleOnlineMenu(int keyCode) {
		if (this.layoutMode != 98 && this.cursorIndex != -1) {
			this.navigateList(keyCode);
		} else {
			this.navigateScroll(keyCode);
		}

		if ((this.getGameAction(keyCode) == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect
				|| keyCode == Game.bindSelectAlt) && this.cursorIndex >= 0 && this.cursorIndex < this.menuItems.length) {
			// item format: text|action|query|selected index
			int pipePos = this.menuItems[this.cursorIndex].indexOf("|");
			// Example: "News|b|42|3" gives actionType 98, queryParam "42" and indexParam 3, and
			// the request runs after 3 frames. An entry without a '|' after its first character
			// does nothing, missing trailing fields keep the values of the previous selection, and
			// a non-numeric index leaves indexParam unchanged.
			if (pipePos > 0) {
				int pipePos2 = this.menuItems[this.cursorIndex].indexOf("|", pipePos + 1);
				if (pipePos2 > 0) {
					String typeStr = this.menuItems[this.cursorIndex].substring(pipePos + 1, pipePos2);
					if (typeStr.length() > 0) {
						this.actionType = typeStr.charAt(0);
					}

					int pipePos3 = this.menuItems[this.cursorIndex].indexOf("|", pipePos2 + 1);
					if (pipePos3 > 0) {
						this.queryParam = this.menuItems[this.cursorIndex].substring(pipePos2 + 1, pipePos3);
						int pipePos4 = this.menuItems[this.cursorIndex].indexOf("|", pipePos3 + 1);

						try {
							if (pipePos4 > 0) {
								this.indexParam = Integer.parseInt(this.menuItems[this.cursorIndex].substring(pipePos3 + 1, pipePos4));
							} else {
								this.indexParam = Integer.parseInt(this.menuItems[this.cursorIndex].substring(pipePos3 + 1));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// The leave-online entry goes back instead of fetching anything.
				if (this.queryParam.indexOf("online_exit") > -1) {
					this.goBack();
					return;
				}

				this.requestPending = true;
				this.requestTimer = 3;
			}
		}

	}

	/**
	 * Opens "saves" and pads it with empty records until there are six; records 1–5 are the slots
	 * and record 6 the autosave. Each non-empty record is labelled from its first three ints
	 * (level, score, lives), and two more ints are read and ignored. Empty records keep their
	 * previous label. Levels are shown counting from 1, so a stored level 2 reads as level 3.
	 */
	private void loadSaveSlots() {
		RecordStore rs;
		try {
			rs = RecordStore.openRecordStore("saves", true);

			while (rs.getNumRecords() < 6) {
				rs.addRecord(null, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			int i = rs.getNumRecords();

			for (int j = 1; j <= i; ++j) {
				if (rs.getRecordSize(j) > 0) {
					ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(j));
					DataInputStream dis;
					int level = (dis = new DataInputStream(bais)).readInt();
					int score = dis.readInt();
					int lives = dis.readInt();
					dis.readInt();
					dis.readInt();
					if (j != 6) {
						// Screens 144 pixels wide or less use the short texts.
						if (this.getWidth() <= 144) {
							this.saveSlotLabels[j - 1] = Game.txtLevelShort + "." + (level + 1) + ", " + Game.txtLivesShort + "." + lives + ", " + Game.txtScoreShort + "." + score;
						} else {
							this.saveSlotLabels[j - 1] = Game.txtLevel + " " + (level + 1) + ", " + Game.txtLives + " " + lives + ", " + Game.txtScore + " " + score;
						}
					} else {
						this.saveSlotLabels[j - 1] = Game.txtAutoSave + ": " + Game.txtLevelShort + ". " + (level + 1);
					}

					dis.close();
					bais.close();
				}
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Returns -1 when control has left the menu (a load started the HUD, or goBack did so between
	 * levels), telling keyPressed not to repaint the menu.
	 */
	private int handleSaveSlots(int keyCode, boolean saving) {
		this.navigateList(keyCode);
		if (this.getGameAction(keyCode) == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect
				|| keyCode == Game.bindSelectAlt) {
			// Index 6 is Back.
			if (this.cursorIndex == 6) {
				if (this.goBack() == -1) {
					return -1;
				}
			} else if (!saving) {
				// Empty slots are recognised by their label text and cannot be loaded.
				if (this.saveSlotLabels[this.cursorIndex].indexOf(Game.txtEmptySlot) != -1) {
					return 0;
				}

				// After the slot is loaded, the player's stats are copied into Game's kept fields
				// before the HUD starts the saved level.
				Game.loadSlot(this.cursorIndex + 1);
				Game.engine.suspended = true;
				Game.keptLives = Game.engine.player.lives;
				Game.keptScore = Game.engine.player.score;
				Game.keptStars = Game.engine.player.stars;
				Game.keptShieldTime = Game.engine.player.shieldTime;
				Game.keptSpeed = Game.engine.player.speed;
				Game.keptFirePower = Game.engine.player.firePower;
				Game.keptAmmo = Game.engine.player.ammo;
				Game.keptWeapon = Game.engine.player.weapon;
				Game.keptBonusCount = Game.engine.player.bonusCount;
				Game.keptKills = Game.engine.player.kills;
				Game.keptShots = Game.engine.player.shots;
				Game.keptHits = Game.engine.player.hits;
				Game.keptExperience = Game.engine.player.experience;
				Game.keptMoney = Game.engine.player.money;
				Game.keptRank = Game.engine.player.rank;
				Game.hud.start(Game.engine.level, false, true, false);
				return -1;
			} else if (Game.engine != null) {
				// Saving writes slot n + 1, refreshes the labels and leaves the screen.
				Game.saveSlot(this.cursorIndex + 1);
				loadSaveSlots();
				if (this.goBack() == -1) {
					return -1;
				}
			}
		}

		return 0;
	}

	/**
	 * Resume clears loopThread, which ends the menu loop, and resumes the engine. Restart either
	 * restarts at once with the player's stats kept (when canRestart) or shows the restart text.
	 * Options and Help record the pause menu as previousScreen, and Quit asks for confirmation. A
	 * return of -1 means the HUD has taken over.
	 */
	private int handlePauseMenu(int keyCode) {
		this.navigateList(keyCode);
		if (this.getGameAction(keyCode) == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect
				|| keyCode == Game.bindSelectAlt) {
			switch (this.cursorIndex) {
			case 0:
				this.loopThread = null;
				Game.screenMode = 2;
				Game.engine.resume();
				Game.engine.start();
				return 0;
			case 1:
				if (this.canRestart) {
					Game.keptLives = Game.engine.player.lives;
					Game.keptScore = Game.engine.player.score;
					Game.keptStars = Game.engine.player.stars;
					Game.keptShieldTime = Game.engine.player.shieldTime;
					Game.keptSpeed = Game.engine.player.speed;
					Game.keptFirePower = Game.engine.player.firePower;
					Game.keptAmmo = Game.engine.player.ammo;
					Game.keptWeapon = Game.engine.player.weapon;
					Game.keptBonusCount = Game.engine.player.bonusCount;
					Game.keptKills = Game.engine.player.kills;
					Game.keptShots = Game.engine.player.shots;
					Game.keptHits = Game.engine.player.hits;
					Game.keptExperience = Game.engine.player.experience;
					Game.keptMoney = Game.engine.player.money;
					Game.keptRank = Game.engine.player.rank;
					this.loopThread = null;
					Game.hud.start(Game.engine.level, true, false, false);
					return -1;
				}

				this.nextScreen = 12;
				this.selectedItem = 0;
				this.activeItems = this.backItems;
				this.panTarget = -176;
				this.scrollY = this.maxScroll;
				this.scrollTarget = this.maxScroll;
				return 0;
			case 2:
				this.optionToggles[1] = Game.musicOn;
				this.optionToggles[2] = Game.readOption("options", 3, this.optionToggles[2]);
				this.optionToggles[3] = Game.readOption("options", 4, this.optionToggles[3]);
				this.previousScreen = this.screenState;
				this.nextScreen = 3;
				this.selectedItem = 0;
				this.activeItems = this.optionsMenuItems;
				// The cases that break here slide via the panTarget set below; the others set it
				// themselves or return.
				break;
			case 3:
				this.previousScreen = this.screenState;
				this.selectedItem = 0;
				this.activeItems = this.helpItems;
				this.nextScreen = 7;
				this.panTarget = -176;
				this.scrollY = this.maxScroll;
				this.scrollTarget = this.maxScroll;
				return 0;
			case 4:
				this.activeItems = this.quitItems;
				this.nextScreen = 10;
				this.selectedItem = 0;
				break;
			default:
				return 0;
			}

			this.panTarget = -176;
		}

		return 0;
	}

	/**
	 * Index 0 passes Game.smsNumber to a MusicPlayer in mode 7, 1 opens PinCanvas with true, 2
	 * opens the map list while saving the scroll offset, and 3 goes back.
	 */
	private void handlePurchaseMenu(int keyCode) {
		this.navigateScroll(keyCode);
		if (this.getGameAction(keyCode) == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect
				|| keyCode == Game.bindSelectAlt) {
			switch (this.cursorIndex) {
			case 0:
				new MusicPlayer(7, 0L, Game.smsNumber);
				break;
			case 1:
				Game.pinCanvas = new PinCanvas(this, true);
				break;
			case 2:
				// The run loop restores this offset when the map list later slides to a screen
				// other than add-pack.
				this.savedScroll = this.scrollY;
				Game.selectPack(Game.selectedPack);
				MapInfo.load();
				this.activeItems = null;
				this.activeItems = new String[Game.packCount + 2];

				for (int a = 0; a < Game.packCount; ++a) {
					this.activeItems[a] = Game.packNames[a];
				}

				this.activeItems[Game.packCount] = Game.txtAddPack;
				this.activeItems[Game.packCount + 1] = Game.txtBack;
				this.nextScreen = 16;
				if (Game.selectedPack > -1) {
					this.selectedItem = Game.selectedPack;
				} else {
					this.selectedItem = 0;
				}

				this.panTarget = -176;
				break;
			case 3:
				this.goBack();
			}
		}

	}

	/**
	 * Prepares a slide to the parent of the current screen, with the cursor on the entry that led
	 * here, by setting nextScreen, selectedItem and activeItems and sending the column off the
	 * right edge. Returns -1 only when the between-levels slot screen hands over to the HUD;
	 * screens without a case do nothing.
	 */
	public final int goBack() {
		boolean needPan = true;
		switch (this.screenState) {
		case 1:
			this.nextScreen = 0;
			this.selectedItem = 0;
			this.activeItems = this.mainMenuItems;
			break;
		// The high score screen keeps the play items from handlePlayMenu, so only nextScreen
		// changes.
		case 2:
			this.nextScreen = 1;
			break;
		case 3:
			this.nextScreen = this.previousScreen;
			if (this.previousScreen == 0) {
				this.selectedItem = 3;
				this.activeItems = this.mainMenuItems;
			} else {
				this.selectedItem = 2;
				this.activeItems = this.pauseMenuItems;
			}
			break;
		case 4:
			if (this.saveBetweenLevels) {
				Game.hud.start(Game.engine.level, false, false, true);
				return -1;
			}

			this.nextScreen = this.previousScreen;
			if (this.previousScreen == 1) {
				this.activeItems = this.playMenuItems;
				this.selectedItem = 2;
			} else {
				this.activeItems = this.pauseMenuItems;
				this.selectedItem = 2;
			}
			break;
		case 5:
			this.selectedItem = 5;
			this.nextScreen = 3;
			this.activeItems = this.optionsMenuItems;
			break;
		case 6:
			// Leaving About switches the loop back to mode 1 so that the slide can run.
			this.loopMode = 1;
			this.autoScroll = true;
			this.nextScreen = 0;
			this.selectedItem = 4;
			this.activeItems = this.mainMenuItems;
			new MusicPlayer(2, 0L, "intro.mid");
			break;
		case 7:
			this.nextScreen = this.previousScreen;
			if (this.previousScreen == 0) {
				this.selectedItem = 5;
				this.activeItems = this.mainMenuItems;
			} else {
				this.selectedItem = 3;
				this.activeItems = this.pauseMenuItems;
			}
			break;
		case 8:
			// Back on the pause menu resumes the game like Resume; with loopThread cleared the
			// menu loop stops, so no slide runs.
			this.loopThread = null;
			Game.screenMode = 2;
			Game.engine.resume();
			Game.engine.start();
			break;
		case 9:
			// Returns to the maps entry (2), or to the first entry when maps are disabled.
			if (Game.mapsDisabled) {
				this.selectedItem = 0;
			} else {
				this.selectedItem = 2;
			}

			this.nextScreen = 0;
			this.activeItems = this.mainMenuItems;
			break;
		case 10:
			this.selectedItem = 4;
			this.nextScreen = 8;
			this.activeItems = this.pauseMenuItems;
			break;
		case 11:
			this.selectedItem = 0;
			this.nextScreen = 1;
			this.activeItems = this.playMenuItems;
			break;
		case 12:
			this.nextScreen = 8;
			this.selectedItem = 1;
			this.activeItems = this.pauseMenuItems;
			break;
		case 13:
			this.nextScreen = 1;
			this.selectedItem = 2;
			this.activeItems = this.playMenuItems;
			break;
		case 14:
			this.nextScreen = 0;
			this.selectedItem = 1;
			this.activeItems = this.mainMenuItems;
			break;
		case 15:
			this.nextScreen = 3;
			this.selectedItem = 4;
			this.activeItems = this.optionsMenuItems;
			Game.saveControls();
			break;
		case 16:
			// From the map list: back to the purchase screen when a pack is still selected,
			// otherwise to the main menu with the saved scroll reset for the next visit.
			if (Game.selectedPack != -1) {
				this.nextScreen = 9;
				this.selectedItem = -1;
				this.activeItems = this.purchaseItems;
			} else {
				this.nextScreen = 0;
				this.selectedItem = 2;
				this.activeItems = this.mainMenuItems;
				this.savedScroll = this.maxScroll;
			}
			break;
		case 17:
			this.nextScreen = 16;
			// The add-pack screen returns to a rebuilt map list with the cursor on the add-pack
			// entry.
			this.selectedItem = Game.packCount;
			this.activeItems = null;
			this.activeItems = new String[Game.packCount + 2];

			for (int a = 0; a < Game.packCount; ++a) {
				this.activeItems[a] = Game.packNames[a];
			}

			this.activeItems[Game.packCount] = Game.txtAddPack;
			this.activeItems[Game.packCount + 1] = Game.txtBack;
			break;
		case 19:
			// Only the online main page and the failure states lead back to the play menu; other
			// online pages leave nextScreen and activeItems as they are, and the slide re-enters
			// whatever those name.
			if (this.stateName.equals("main") || this.stateName.equals("emergency_exit")) {
				this.nextScreen = 1;
				this.selectedItem = 1;
				this.activeItems = this.playMenuItems;
			}
			break;
		default:
			needPan = false;
			break;
		}

		if (needPan) {
			// width + 50 lies past the right edge, so the run loop's rightward branch performs the
			// swap.
			this.panTarget = this.getWidth() + 50;
		}

		return 0;
	}

	/**
	 * Fills the [N], [P], [X] and [Y] tags of the template with the offer name, the price, the
	 * number, and the prefix plus text; a one-character prefix is joined without a space. Example:
	 * prefix "AB" and text "X1" give "AB X1", while prefix "A" gives "AX1".
	 */
	public static void formatPurchaseText() {
		Game.purchaseText = Game.replaceTag("[N]", Game.purchaseTemplate, Game.offerName);
		Game.purchaseText = Game.replaceTag("[P]", Game.purchaseText, Game.offerPrice);
		Game.purchaseText = Game.replaceTag("[X]", Game.purchaseText, Game.smsNumber);
		String spaceChar = Game.smsPrefix.length() == 1 ? "" : " ";
		Game.purchaseText = Game.replaceTag("[Y]", Game.purchaseText, Game.smsPrefix + spaceChar + Game.smsText);
	}

	/**
	 * Screen modes 1, 2, 4, 5 and 6 forward the key to their screen. The menu, and any other mode,
	 * first checks for a pending key binding; otherwise it handles back keys, the repeat flags,
	 * the 7 and 9 toggle and the per-screen action, then repaints.
	 */
	public final void keyPressed(int keyCode) {
		switch (Game.screenMode) {
		case 1:
			Game.introScreen.handleKey(keyCode);
			return;
		case 2:
			Game.engine.handleKeyPress(keyCode);
			return;
		default:
			if (this.bindingPending) {
				// the pressed key replaces the selected binding and is removed from rows of the same group
				this.bindingPending = false;
				// Rows 0–6, 7–12 and 13–15 form separate groups. Example: binding to Up a key that
				// Fire already uses sets Fire to -10000, shown as "-"; a key bound in another
				// group is left alone.
				if (this.cursorIndex >= 0 && this.cursorIndex <= 6) {
					if (Game.bindLeft == keyCode) {
						Game.bindLeft = -10000;
					}

					if (Game.bindRight == keyCode) {
						Game.bindRight = -10000;
					}

					if (Game.bindUp == keyCode) {
						Game.bindUp = -10000;
					}

					if (Game.bindDown == keyCode) {
						Game.bindDown = -10000;
					}

					if (Game.bindFire == keyCode) {
						Game.bindFire = -10000;
					}

					if (Game.bindBack == keyCode) {
						Game.bindBack = -10000;
					}

					if (Game.bindSelect == keyCode) {
						Game.bindSelect = -10000;
					}

					if (Game.bindLeftAlt == keyCode) {
						Game.bindLeftAlt = -10000;
					}

					if (Game.bindRightAlt == keyCode) {
						Game.bindRightAlt = -10000;
					}

					if (Game.bindUpAlt == keyCode) {
						Game.bindUpAlt = -10000;
					}

					if (Game.bindDownAlt == keyCode) {
						Game.bindDownAlt = -10000;
					}

					if (Game.bindFireAlt == keyCode) {
						Game.bindFireAlt = -10000;
					}

					if (Game.bindBackAlt == keyCode) {
						Game.bindBackAlt = -10000;
					}

					if (Game.bindSelectAlt == keyCode) {
						Game.bindSelectAlt = -10000;
					}
				} else if (this.cursorIndex >= 7 && this.cursorIndex <= 12) {
					if (Game.bindRow7 == keyCode) {
						Game.bindRow7 = -10000;
					}

					if (Game.bindRow8 == keyCode) {
						Game.bindRow8 = -10000;
					}

					if (Game.bindRow9 == keyCode) {
						Game.bindRow9 = -10000;
					}

					if (Game.bindRow10 == keyCode) {
						Game.bindRow10 = -10000;
					}

					if (Game.bindRow11 == keyCode) {
						Game.bindRow11 = -10000;
					}

					if (Game.bindRow12 == keyCode) {
						Game.bindRow12 = -10000;
					}

					if (Game.bindRow7Alt == keyCode) {
						Game.bindRow7Alt = -10000;
					}

					if (Game.bindRow8Alt == keyCode) {
						Game.bindRow8Alt = -10000;
					}

					if (Game.bindRow9Alt == keyCode) {
						Game.bindRow9Alt = -10000;
					}

					if (Game.bindRow10Alt == keyCode) {
						Game.bindRow10Alt = -10000;
					}

					if (Game.bindRow11Alt == keyCode) {
						Game.bindRow11Alt = -10000;
					}

					if (Game.bindRow12Alt == keyCode) {
						Game.bindRow12Alt = -10000;
					}
				} else if (this.cursorIndex >= 13 && this.cursorIndex <= 15) {
					if (Game.bindRow13 == keyCode) {
						Game.bindRow13 = -10000;
					}

					if (Game.bindRow14 == keyCode) {
						Game.bindRow14 = -10000;
					}

					if (Game.bindRow15 == keyCode) {
						Game.bindRow15 = -10000;
					}

					if (Game.bindRow13Alt == keyCode) {
						Game.bindRow13Alt = -10000;
					}

					if (Game.bindRow14Alt == keyCode) {
						Game.bindRow14Alt = -10000;
					}

					if (Game.bindRow15Alt == keyCode) {
						Game.bindRow15Alt = -10000;
					}
				}

				// The key then goes into the chosen row and column, replacing the -20000 mark.
				if (this.cursorColumn == 0) {
					switch (this.cursorIndex) {
					case 0:
						Game.bindLeft = keyCode;
						break;
					case 1:
						Game.bindRight = keyCode;
						break;
					case 2:
						Game.bindUp = keyCode;
						break;
					case 3:
						Game.bindDown = keyCode;
						break;
					case 4:
						Game.bindFire = keyCode;
						break;
					case 5:
						Game.bindBack = keyCode;
						break;
					case 6:
						Game.bindSelect = keyCode;
						break;
					case 7:
						Game.bindRow7 = keyCode;
						break;
					case 8:
						Game.bindRow8 = keyCode;
						break;
					case 9:
						Game.bindRow9 = keyCode;
						break;
					case 10:
						Game.bindRow10 = keyCode;
						break;
					case 11:
						Game.bindRow11 = keyCode;
						break;
					case 12:
						Game.bindRow12 = keyCode;
						break;
					case 13:
						Game.bindRow13 = keyCode;
						break;
					case 14:
						Game.bindRow14 = keyCode;
						break;
					case 15:
						Game.bindRow15 = keyCode;
					}
				} else {
					switch (this.cursorIndex) {
					case 0:
						Game.bindLeftAlt = keyCode;
						break;
					case 1:
						Game.bindRightAlt = keyCode;
						break;
					case 2:
						Game.bindUpAlt = keyCode;
						break;
					case 3:
						Game.bindDownAlt = keyCode;
						break;
					case 4:
						Game.bindFireAlt = keyCode;
						break;
					case 5:
						Game.bindBackAlt = keyCode;
						break;
					case 6:
						Game.bindSelectAlt = keyCode;
						break;
					case 7:
						Game.bindRow7Alt = keyCode;
						break;
					case 8:
						Game.bindRow8Alt = keyCode;
						break;
					case 9:
						Game.bindRow9Alt = keyCode;
						break;
					case 10:
						Game.bindRow10Alt = keyCode;
						break;
					case 11:
						Game.bindRow11Alt = keyCode;
						break;
					case 12:
						Game.bindRow12Alt = keyCode;
						break;
					case 13:
						Game.bindRow13Alt = keyCode;
						break;
					case 14:
						Game.bindRow14Alt = keyCode;
						break;
					case 15:
						Game.bindRow15Alt = keyCode;
					}
				}

				this.repaint();
				return;
			}
			break;
		case 4:
			Game.hud.handleKeyPress(keyCode);
			return;
		case 5:
			Game.pinCanvas.keyPressed(keyCode);
			return;
		case 6:
			Game.auxScreen.keyPressed(keyCode);
			return;
		}

		// Back keys return to the parent screen; -1 from goBack means the menu has handed over and
		// must not repaint.
		int gameAction = this.getGameAction(keyCode);
		this.repaintNeeded = true;
		if (keyCode == Game.bindBack || keyCode == Game.bindBackAlt || keyCode == Game.keyBackAlt2) {
			if (this.goBack() == -1) {
				return;
			}

			this.repaint();
			return;
		} else {
			// Pressing 7 or 9 raises cheatStep toward 2, and each press that reaches 2 flips
			// cheatActive, so pressing one of the two keys while the other is held toggles it.
			if (keyCode == KEY_NUM7 || keyCode == KEY_NUM9) {
				if (this.cheatStep < 2) {
					++this.cheatStep;
				}

				if (this.cheatStep == 2) {
					cheatActive = !cheatActive;
				}
			}

			// Starts the hold count so that the run loop can repeat this direction.
			if (gameAction == UP || keyCode == Game.keyUp || keyCode == Game.bindUp || keyCode == Game.bindUpAlt) {
				this.upHeld = true;
				this.holdFrames = 0;
			} else if (gameAction == DOWN || keyCode == Game.keyDown || keyCode == Game.bindDown || keyCode == Game.bindDownAlt) {
				this.downHeld = true;
				this.holdFrames = 0;
			}

			switch (this.screenState) {
			case 0:
				this.handleMainMenu(keyCode);
				break;
			case 1:
				this.handlePlayMenu(keyCode);
				break;
			case 2:
				// Any key on the high score screen returns to the play menu at once, without a
				// slide.
				this.screenState = 1;
				break;
			case 3:
				this.handleOptions(keyCode);
				break;
			case 4:
				if (this.handleSaveSlots(keyCode, this.saveMode) == -1) {
					return;
				}
				break;
			case 5:
				this.navigateList(keyCode);
				if (gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt) {
					// Reset deletes the stored controls and options and reloads the controls
					// before returning to the options screen.
					if (this.cursorIndex == 0) {
						Game.deleteStore("controls");
						Game.deleteStore("options");
						Game.loadControls();
					}

					this.goBack();
				}
				break;
			case 6:
				// When autoScroll is true the user already controls the about text, so keys scroll
				// it and Fire leaves. Otherwise Fire or Back marks autoScroll true and switches to
				// mode 1, which eases the text back to maxScroll when it is below the top, or
				// lifts short text so that its end sits at the bottom edge.
				if (this.autoScroll) {
					this.navigateScroll(keyCode);
					if (gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt) {
						this.loopMode = 1;
						this.goBack();
					}
				} else if (gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt
						|| keyCode == Game.bindBack || keyCode == Game.bindBackAlt) {
					this.autoScroll = true;
					if (this.scrollY > 0) {
						this.scrollTarget = this.maxScroll;
						this.startLoop(true);
					}

					if (this.contentHeight < this.getHeight()) {
						this.scrollTarget = this.scrollY + this.getHeight() - this.contentHeight;
						this.startLoop(true);
					}
				}
				break;
			case 7:
				this.navigateScroll(keyCode);
				if ((gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt)
						&& this.cursorIndex == 0) {
					this.goBack();
				}
				break;
			case 8:
				if (this.handlePauseMenu(keyCode) == -1) {
					return;
				}
				break;
			case 9:
				this.handlePurchaseMenu(keyCode);
				break;
			case 10:
				this.navigateList(keyCode);
				if (gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt) {
					// Confirmed quit returns to the main menu with the intro music.
					if (this.cursorIndex == 0) {
						System.gc();
						new MusicPlayer(2, 0L, "intro.mid");
						this.activeItems = this.mainMenuItems;
						this.nextScreen = 0;
						this.selectedItem = 0;
						this.panTarget = -176;
					} else {
						this.goBack();
					}
				}
				break;
			case 11:
				this.navigateScroll(keyCode);
				if ((gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt)
						&& this.cursorIndex == 0) {
					// Start slides left with nextScreen 100 and returns without repainting; the
					// run loop starts the game once the slide leaves the screen.
					this.panTarget = -176;
					this.nextScreen = 100;
					return;
				}
				break;
			case 12:
				this.navigateList(keyCode);
				if (gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt) {
					this.goBack();
				}
				break;
			case 13:
				this.navigateScroll(keyCode);
				if (gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt) {
					switch (this.cursorIndex) {
					case 0:
						try {
							// Opens the web address through the platform, then goes back whether
							// or not that succeeded.
							Game.midlet.platformRequest("http://wap.game-portal.example");
						} catch (Exception e) {
							e.printStackTrace();
						}

						this.goBack();
						break;
					case 1:
						this.goBack();
					}
				}
				break;
			case 14:
				this.navigateScroll(keyCode);
				if (gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt) {
					switch (this.cursorIndex) {
					case 0:
						Game.pinCanvas = new PinCanvas(this, false);
						break;
					case 1:
						this.goBack();
					}
				}
				break;
			case 15:
				this.handleControls(keyCode);
				break;
			case 16:
				this.navigateScroll(keyCode);
				if (gameAction != FIRE && keyCode != Game.keyFire && keyCode != Game.bindFire && keyCode != Game.bindFireAlt && keyCode != Game.bindSelect && keyCode != Game.bindSelectAlt) {
					break;
				}
				// Choosing a pack selects it, formats its purchase text and loads its map
				// information. A pack that fails the same state test as in handleMainMenu is
				// deselected, so goBack goes to the main menu instead of the purchase screen.
				if (this.cursorIndex < Game.packCount) {
					Game.selectPack(this.cursorIndex);
					formatPurchaseText();
					MapInfo.load();
					if (Game.packStates[Game.selectedPack] != (Game.packIds[Game.selectedPack] + 255) * 8) {
						Game.selectedPack = -1;
					}

					this.goBack();
				} else if (this.cursorIndex == Game.packCount) {
					this.activeItems = this.addPackItems;
					this.nextScreen = 17;
					this.selectedItem = -1;
					this.panTarget = -176;
				} else {
					this.goBack();
				}
				break;
			case 17:
				this.navigateScroll(keyCode);
				if ((gameAction == FIRE || keyCode == Game.keyFire || keyCode == Game.bindFire || keyCode == Game.bindFireAlt || keyCode == Game.bindSelect || keyCode == Game.bindSelectAlt)
						&& this.cursorIndex == 0) {
					this.goBack();
				}
				break;
			case 19:
				this.handleOnlineMenu(keyCode);
			}

			this.repaint();
			return;
		}
	}

	/**
	 * Ends auto-repeat for Up or Down and lowers cheatStep for 7 or 9; keys that are neither Up
	 * nor Down leave holdFrames unchanged.
	 */
	public final void keyReleased(int keyCode) {
		switch (Game.screenMode) {
		case 1:
			Game.introScreen.resetKey();
			return;
		case 2:
			Game.engine.handleKeyRelease(keyCode);
			return;
		case 4:
			Game.hud.handleKeyRelease(keyCode);
			return;
		default:
			int gameAction = this.getGameAction(keyCode);
			if ((keyCode == KEY_NUM7 || keyCode == KEY_NUM9) && this.cheatStep > 0) {
				--this.cheatStep;
			}

			if (gameAction == UP || keyCode == Game.keyUp || keyCode == Game.bindUp || keyCode == Game.bindUpAlt) {
				this.upHeld = false;
			} else if (gameAction == DOWN || keyCode == Game.keyDown || keyCode == Game.bindDown || keyCode == Game.bindDownAlt) {
				this.downHeld = false;
			} else {
				return;
			}

			this.holdFrames = 0;
		}
	}
}
