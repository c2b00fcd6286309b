/*
 * Plays the startup sequence: a sound on/off choice, then timed strip-fade stages over three
 * splash images, then install-code and unlock-code setup. The constructor loads the images and
 * calls run() directly, so it blocks until the whole sequence ends. run() asks Game.menuCanvas to
 * repaint about every 50 ms. After run() sets its starting values, stage and frame change only
 * inside paint(), so the loop ends once paint() has stepped past stage 14. handleKey() and
 * resetKey() supply the key state that paint() reads to choose the sound setting and to speed up
 * the intro.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class IntroScreen implements Runnable {
    // Key input tracking
    private int keyAction = 0;       // 0=none, 1=left-side key, 2=right-side key
    /**
     * Any nonzero value, from any key, lets paint() skip stages after stage 2. Only resetKey()
     * clears it.
     */
    private int keyCode = 0;         // Last key code received

    // Display images for each stage
    private Image introImage;        // First intro screen
    private Image introRusImage;     // Russian intro screen
    private Image logoImage;         // Game logo
    private Image pictImage;         // Intro picture
    private Image soundImage;        // Sound choice icons
    private Image menuBackground;    // Menu background pattern
    private Image fadeoutImage;      // Fade strip frames

    // Animation sprites
    private Sprite fadeoutSprite;    // Fade animation sprite
    private Sprite soundSprite;      // Sound choice sprite

    // Animation state
    private int stage = 0;         // Current display stage
    /**
     * Counts paints within the current stage. It is compared against each stage's limit at the end
     * of paint() and reset to 0 on every stage change.
     */
    private int frame = 0;         // Animation frame within stage
    /**
     * Once true it is never cleared here. Frames then advance by 4 per paint, the blank stages 6
     * and 10 jump straight to 11, and stage 14 ends at once.
     */
    private boolean skipped = false; // Set once a key press speeds up the intro

    /**
     * Each pass times the repaint request and waits out the rest of 50 ms on this object's
     * monitor, or only yields if the request took 50 ms or more. Starting at stage -1 puts the
     * sound choice first.
     */
    public final void run() {
        stage = -1;
        frame = 0;
        long renderTime = 0L;

        // Ends when paint() moves stage to 15 after stage 14 runs out of frames.
        while (stage <= 14) {
            long renderStart = System.currentTimeMillis();
            Game.menuCanvas.repaint();
            if ((renderTime = System.currentTimeMillis() - renderStart) < 50L) {
                synchronized (this) {
                    try {
                        wait(50L - renderTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Thread.yield();
            }
        }

        // Load the install code, creating it on first start
        int installCode = Game.readOption("temp", 1, 0);
        // A stored value of 0 means there is no code yet. The new code adds 40000000 to a random
        // number and is saved under index 1 of "temp", so later starts reuse it.
        if (installCode == 0) {
            installCode = 40000000 + Game.random(1001003, 9999999);
            Game.writeSetting("temp", 1, installCode);
        }
        // Keeps the lowest seven decimal digits, so 41234567 becomes 1234567. The unlock check
        // below reads exactly seven digits from this value.
        Game.pinValue = installCode % 10000000;
        Game.pinMode = 3;
        String installCodeText = String.valueOf(installCode);
        // Splits the code into two groups of four for display, so 41234567 becomes "4123 4567".
        // The code needs at least eight digits or substring throws.
        installCodeText = installCodeText.substring(0, 4) + " " + installCodeText.substring(4, 8);
        // Screen height maps to a tier: up to 128 gives 0, 129-200 gives 1, 201-300 gives 2 and
        // above 300 gives 3.
        int heightTier = Game.screenHeight > 128 ? Game.screenHeight > 200 ? Game.screenHeight > 300 ? 3 : 2 : 1 : 0;
        int heightTier2 = Game.screenHeight > 128 ? Game.screenHeight > 200 ? Game.screenHeight > 300 ? 3 : 2 : 1 : 0;
        // numAlphaLevels maps to a tier: 1 or fewer gives 0, 2 gives 1, 4 gives 2 and any other
        // count gives 3.
        int alphaTier = Game.display.numAlphaLevels() > 1 ? Game.display.numAlphaLevels() == 2 ? 1 : Game.display.numAlphaLevels() == 4 ? 2 : 3 : 0;
        long freeMem = Game.freeMemory();
        int infoValue = 0;
        // Packs each tier into one number by its own multiplier: memory tier ×32, alpha tier ×128,
        // height tiers ×512 and ×2048. For example, 2500 bytes free (tier 2), 256 alpha levels
        // (tier 3) and a 220-pixel screen (tier 2) give 64 + 384 + 1024 + 4096 = 5568.
        infoValue = infoValue + (freeMem < 1024L ? 0 : freeMem < 2048L ? 1 : freeMem < 3072L ? 2 : 3) * 0x20;
        infoValue = infoValue + alphaTier * 0x80;
        infoValue = infoValue + heightTier2 * 0x200;
        infoValue = infoValue + heightTier * 0x800;
        String infoText = String.valueOf(infoValue);
        // Left-pads with zeros to at least four digits, so 64 becomes "0064".
        while (infoText.length() < 4) {
            infoText = "0" + infoText;
        }
        Game.resetLabels();
        // Drops the first character of labelSuffix before it is spliced into labelText after the
        // spaced install code.
        Game.labelSuffix = Game.labelSuffix.substring(1);
        Game.labelText = installCodeText + " " + Game.labelSuffix + "5" + Game.labelTail;
        Game.codeX = Game.replaceTag("X", Game.codeX, Game.codeSuffix);
        Game.codeX = Game.replaceTag("X", Game.codeX, Game.codeSuffix);
        Game.webCode = Game.replaceTag("[WEB]", Game.webCode, Game.webSuffix);
        Game.wapCode = Game.replaceTag("[WAP]", Game.wapCode, Game.wapSuffix);
        // Reads the stored unlock code from index 2 of "temp". A value of 0 means none was
        // entered, so pinValid stays false.
        int unlockCode = Game.readOption("temp", 2, 0);
        Game.pinValid = false;
        if (unlockCode != 0 && Game.pinMode == 3) {
            // Derives the value a correct unlock code must contain from pinValue, with the same
            // steps as PinCanvas.submitPin(). It sums the seven digits, keeps the low 8 bits of
            // digitSum*321+213 as a mask, XORs the seed with a constant and with the mask at three
            // byte positions, shifts left by 3, then multiplies by 3 and adds 2129.
            long seed = Game.pinValue;
            String seedText = String.valueOf(seed);
            long digitSum = Integer.parseInt(seedText.substring(0, 1))
                    + Integer.parseInt(seedText.substring(1, 2))
                    + Integer.parseInt(seedText.substring(2, 3))
                    + Integer.parseInt(seedText.substring(3, 4))
                    + Integer.parseInt(seedText.substring(4, 5))
                    + Integer.parseInt(seedText.substring(5, 6))
                    + Integer.parseInt(seedText.substring(6, 7));
            long mask = ((digitSum * 321L + 213L) * 1L & 255L);
            long mixed = (seed ^ 0x1c91bfL) ^ mask;
            long mixed8 = mixed ^ (mask << 8);
            long mixed16 = mixed8 ^ (mask << 16);
            long shifted = mixed16 << 3;
            long expected = shifted * 3L + 2129L;
            String expectedText = String.valueOf(expected);
            // Only the first four digits of the derived value are compared, against the second to
            // fifth characters of the stored code. substring(0, 7) needs the derived number to
            // have at least seven digits.
            String expectedDigits = expectedText.substring(0, 7);
            String expectedPrefix = expectedDigits.substring(0, 4);
            if (expectedPrefix.compareTo(String.valueOf(unlockCode).substring(1, 5)) == 0) {
                Game.pinValid = true;
            }
        }
        // Stores false under index 2 of "options", then reads it back with a default of true. When
        // hasOptions is true, paint() does not let key presses skip the intro.
        Game.writeFlag("options", 2, false);
        Game.hasOptions = Game.readOption("options", 2, true);
        // Releases every image and sprite now that the sequence is over. paint() draws from these,
        // so it must not be driven again after run() returns.
        introImage = null;
        introRusImage = null;
        pictImage = null;
        logoImage = null;
        soundImage = null;
        menuBackground = null;
        fadeoutImage = null;
        fadeoutSprite = null;
        soundSprite = null;
    }

    // Intro Screen constructor
    // Loads all images and sprites for the splash screen
    public IntroScreen() {
        // If any image or sprite fails to load, the constructor returns before registering this
        // screen or calling run(), so no intro plays.
        try {
            introImage = Image.createImage("/intro1.png");
            introRusImage = Image.createImage("/intro2_rus.png");
            logoImage = Image.createImage("/intro_logo.png");
            pictImage = Image.createImage("/intro_pict.png");
            fadeoutImage = Image.createImage("/intro_fadeout.png");
            soundImage = Image.createImage("/intro_sound.png");
            menuBackground = Image.createImage("/menu_backgr.png");

            // Initialize fade sprite (123x10 frames)
            fadeoutSprite = new Sprite(fadeoutImage, 123, 10);

            // Initialize sound choice sprite (38x29 frames)
            soundSprite = new Sprite(soundImage, 38, 29);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Verify asset integrity via checksum
        // If checksums don't match, clear the core images
        if (Game.checksum("/intro1.png") != 98 ||
                Game.checksum("/intro2_rus.png") != -36 ||
                Game.checksum("/intro_logo.png") != 97 ||
                Game.checksum("/menu_backgr.png") != 115 ||
                Game.checksum("/intro_pict.png") != 12) {
            // Only the intro, Russian intro and menu background images are cleared. The logo and
            // picture stay loaded even when their own check fails.
            introImage = null;
            introRusImage = null;
            menuBackground = null;
        }

        // Set as current screen and start intro sequence
        Game.introScreen = this;
        // Registers this instance and switches screenMode before run(). run() then blocks the
        // calling thread until the sequence and the code setup are done.
        Game.screenMode = 1;
        run();
    }

    // Key press handler for intro screen
    // Called when a key is pressed during intro animation
    public final void handleKey(int key) {
        // Every key is recorded here, so keys outside both groups still count toward skipping in
        // paint().
        keyCode = key;

        // Map keys to actions: left-side keys = 1, right-side keys = 2
        if (key == Game.keyLeft || key == Game.keyLeftAlt || key == '1' || key == '4' || key == '7' || key == '*' ||
                key == Game.keyUp || key == Game.keyUpAlt) {
            keyAction = 1;
        } else if (key == Game.keyRight || key == Game.keyRightAlt || key == '6' || key == '3' || key == '9' || key == '#' ||
                key == Game.keyDown || key == Game.keyDownAlt) {
            keyAction = 2;
        }
    }

    // Reset key state (clear pending input)
    public final void resetKey() {
        // Clears only keyCode; keyAction keeps its last value.
        keyCode = 0;
    }

    // Main paint method - renders intro animation based on current stage
    // Stages progress through multiple animation sequences
    public final void paint(Graphics g) {
        // Stage -1: sound choice screen
        if (stage == -1) {
            // Stage -1 returns before any frame counting, so it stays on screen until a left or
            // right key sets keyAction.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

            // Draw tiled menu background pattern
            for (int col = 0; col <= Game.screenWidth; col++) {
                // Draws the background once per pixel column, anchored to the bottom edge and
                // centred on that column, so it covers the full width.
                g.drawImage(menuBackground, col, Game.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            }

            // Draw centered logo
            g.drawImage(logoImage, Game.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);

            // Draw left choice icon
            soundSprite.setFrame(1);
            // Frame 1 at the bottom left pairs with action 1, which turns music off. Frame 0 at
            // the bottom right pairs with action 2, which turns it on.
            soundSprite.setPosition(0, Game.screenHeight - soundSprite.getHeight() - 5);
            soundSprite.paint(g);

            // Draw right choice icon
            soundSprite.setFrame(0);
            soundSprite.setPosition(Game.screenWidth - soundSprite.getWidth() - 3, Game.screenHeight - soundSprite.getHeight() - 5);
            soundSprite.paint(g);

            // Process settings selection
            if (keyAction == 1) {
                // Disable all sound and vibration
                Game.musicOn = false;
                Game.vibrationOn = false;
            } else if (keyAction == 2) {
                // Enable sound, play intro track
                Game.musicOn = true;
                Game.vibrationOn = false;
                new MusicPlayer(2, 0L, "intro.mid");
                Game.startMusic(Game.introTrack);
            } else {
                return;  // Wait for valid key input
            }
            // frame is still 0 here, so the blank lead-in of stage 0 runs its full 15 frames.
            stage = 0;  // Proceed to intro animation
            return;
        }

        // Check for intro skip (unless the options flag is set)
        if (stage > 2 && keyCode != 0 && !Game.hasOptions) {
            // keyCode stays set until resetKey(), so this check fires on every paint after a key.
            // It advances any waiting stage it lands on: the hold stages 4, 8 and 12 and the
            // opening strip stages 7 and 11.
            skipped = true;

            // Leave the current waiting stage early
            if (stage == 4 || stage == 7 || stage == 8 || stage == 11 || stage == 12) {
                stage++;
                frame = 0;
            }
        }

        // Clears to black on each paint. Stages 0, 6, 10 and 14 draw nothing more, so they show as
        // blank pauses.
        g.setColor(0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

        // Draw base images for current stage
        switch (stage) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                g.drawImage(introImage, Game.screenWidth / 2, Game.screenHeight / 2 - 15, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 7:
            case 8:
            case 9:
                g.drawImage(introRusImage, Game.screenWidth / 2, Game.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 11:
            case 12:
            case 13:
                // The picture sits above a shared anchor 10 pixels below centre, and the logo sits
                // directly below that anchor.
                g.drawImage(pictImage, Game.screenWidth / 2, Game.screenHeight / 2 + 10, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(logoImage, Game.screenWidth / 2, Game.screenHeight / 2 + 10, Graphics.TOP | Graphics.HCENTER);
                break;
        }

        // Draw animated fade strips
        switch (stage) {
            case 1:
                // frame runs 0 to 4, so sprite frames go 4 down to 0 on two strips 30 and 40
                // pixels below the intro image's top. The fall-through then lays frame 4 over the
                // three strips above them.
                fadeoutSprite.setFrame(4 - frame);  // Count down from 4
                // Draw partial image strips
                for (int row = 0; row < 2; row++) {
                    fadeoutSprite.setPosition(
                            Game.screenWidth / 2 - fadeoutSprite.getWidth() / 2,
                            Game.screenHeight / 2 - introImage.getHeight() / 2 - 15 + 30 + row * 10
                    );
                    fadeoutSprite.paint(g);
                }
                // Fall through to stage 2

            case 2:
                // Holds frame 4 over the top three 10-pixel strips of the intro image, painting
                // each strip twice.
                fadeoutSprite.setFrame(4);
                for (int row = 0; row < 3; row++) {
                    fadeoutSprite.setPosition(
                            Game.screenWidth / 2 - fadeoutSprite.getWidth() / 2,
                            Game.screenHeight / 2 - introImage.getHeight() / 2 - 15 + row * 10
                    );
                    fadeoutSprite.paint(g);
                    fadeoutSprite.paint(g);
                }
                break;

            case 3:
                // Steps the top three strips from frame 4 down to 0 over five frames.
                fadeoutSprite.setFrame(4 - frame);
                for (int row = 0; row < 3; row++) {
                    fadeoutSprite.setPosition(
                            Game.screenWidth / 2 - fadeoutSprite.getWidth() / 2,
                            Game.screenHeight / 2 - introImage.getHeight() / 2 - 15 + row * 10
                    );
                    fadeoutSprite.paint(g);
                }
                break;

            case 5:
            case 9:
            case 13:
                // Steps from frame 0 up to 4 across 13 strips (130 pixels). For all three stages
                // the strips are placed from pictImage's height. When skipping, only frames 0 and
                // 4 are shown.
                fadeoutSprite.setFrame(frame);
                for (int row = 0; row < 13; row++) {
                    fadeoutSprite.setPosition(
                            Game.screenWidth / 2 - fadeoutSprite.getWidth() / 2,
                            Game.screenHeight / 2 - pictImage.getHeight() + 10 + row * 10
                    );
                    fadeoutSprite.paint(g);
                }
                break;

            case 7:
            case 11:
                // The reverse of stages 5, 9 and 13: frame 4 down to 0 over the same 13 strips.
                fadeoutSprite.setFrame(4 - frame);
                for (int row = 0; row < 13; row++) {
                    fadeoutSprite.setPosition(
                            Game.screenWidth / 2 - fadeoutSprite.getWidth() / 2,
                            Game.screenHeight / 2 - pictImage.getHeight() + 10 + row * 10
                    );
                    fadeoutSprite.paint(g);
                }
                break;
        }

        // Advance animation frame (accelerate if skipping)
        frame += (skipped ? 4 : 1);

        // Advance to next stage when current stage's frame count is reached
        switch (stage) {
            // Limits count paints, each roughly 50 ms as paced by run(), so stage 4's 40 frames
            // last about two seconds. return keeps the current stage; break falls through to the
            // advance below.
            case 0: if (frame < 15) return; break;
            case 1: if (frame < 5) return; break;
            case 2: if (frame < 15) return; break;
            case 3: if (frame < 5) return; break;
            case 4: if (frame < 40) return; break;
            case 5: if (frame < 5) return; break;
            case 6:
                // When skipped, the blank pause before the second image jumps straight to stage
                // 11, so stages 7 to 10 never run.
                if (skipped) { stage = 11; frame = 0; return; }
                if (frame >= 15) break;
                return;
            case 7: if (frame < 5) return; break;
            case 8: if (frame < 30) return; break;
            case 9: if (frame < 5) return; break;
            case 10:
                if (skipped) { stage = 11; frame = 0; return; }
                if (frame >= 10) break;
                return;
            case 11: if (frame < 5) return; break;
            case 12: if (frame < 60) return; break;
            case 13: if (frame < 5) return; break;
            // Final blank pause. When skipped, it ends on the first paint and moves to stage 15,
            // which ends run().
            case 14: if (frame < 10 && !skipped) return; break;
            // Stage -1 is handled above, so this only catches stages past 14, which do not advance
            // further.
            default: return;
        }

        // Transition to next stage
        stage++;
        frame = 0;
    }
}
