/*
 * Full-screen digit entry with two modes chosen by the create flag. With create false, it collects
 * free text of digits, with an optional leading '+', up to 42 characters. On submit it passes
 * anything longer than two characters to a MusicPlayer and returns to the MenuCanvas. With create
 * true, it collects an eight-digit unlock code and checks it against Game.pinValue using the same
 * derivation IntroScreen.run() applies at startup; on success it stores the code and sets
 * Game.pinValid. keyPressed() edits pinInput and calls submitPin(), which moves pinStage through 0
 * (typing), 1 (accepted) or 2 (rejected), and paint() draws the current state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class PinCanvas extends GameCanvas {
    /**
     * Characters typed so far. keyPressed() caps it at 8 in code mode and 42 in free mode.
     */
    public String pinInput = "";
    /**
     * True selects unlock-code entry; false selects free text entry.
     */
    private boolean creatingPin = false;
    /**
     * The screen returned to when leaving. Only a MenuCanvas is switched back to; any other type
     * leaves this canvas showing.
     */
    private Displayable previousScreen;
    /**
     * 0 while typing, 1 after an accepted code and 2 after a rejected one. Only code mode moves
     * past 0.
     */
    private int pinStage = 0;

    /**
     * Makes itself current before setting its fields, then requests a repaint. Passing create as
     * true starts code entry at pinStage 0.
     */
    public PinCanvas(Displayable previous, boolean create) {
        super(false);
        setFullScreenMode(true);
        Game.display.setCurrent(this);

        creatingPin = create;
        pinStage = 0;
        System.gc();

        previousScreen = previous;
        repaint();
    }

    // ==================== Drawing ====================

    public final void paint(Graphics g) {
        // Background
        Game.drawFrame(g, 7 * Game.lineHeight + 3, getWidth(), getHeight(), true, false, true);

        if (!creatingPin) {
            // FREE ENTRY MODE

            // Show Enter icon once at least 4 characters are entered
            if (pinInput.length() >= 4) {
                Game.iconSprite.setFrame(2);
                Game.iconSprite.setPosition(getWidth() - 22, getHeight() - 20);
                Game.iconSprite.paint(g);
            }

            // Always show Back icon
            Game.iconSprite.setFrame(3);
            Game.iconSprite.setPosition(3, getHeight() - 20);
            Game.iconSprite.paint(g);

            // Prompt
            Game.drawText(Game.pinPromptText, g, getWidth() - 15, getWidth()/2, getHeight()/2 + 20 - 4*Game.lineHeight - 5, 1, true, true);

            // Entered text
            Game.drawDigits(pinInput, getWidth(), g, 10, getHeight()/2 + 20, true);

        } else {
            // CODE ENTRY MODE

            if (pinStage == 1) {
                // Success - show confirmation
                Game.iconSprite.setFrame(2);
                Game.iconSprite.setPosition(getWidth() - 22, getHeight() - 20);
                Game.iconSprite.paint(g);

                Game.drawText(Game.pinOkText, g, getWidth() - 15, getWidth()/2, getHeight()/2 + Game.lineHeight - 5, 1, true, true);

            } else if (pinStage == 2) {
                // Error - show failure
                Game.iconSprite.setFrame(3);
                Game.iconSprite.setPosition(3, getHeight() - 20);
                Game.iconSprite.paint(g);

                Game.drawText(Game.pinFailText, g, getWidth() - 15, getWidth()/2, getHeight()/2 + Game.lineHeight - 5, 1, true, true);

            } else {
                // Input Mode
                if (pinInput.length() == 8) {
                    Game.iconSprite.setFrame(2);
                    Game.iconSprite.setPosition(getWidth() - 22, getHeight() - 20);
                    Game.iconSprite.paint(g);
                }

                Game.iconSprite.setFrame(3);
                Game.iconSprite.setPosition(3, getHeight() - 20);
                Game.iconSprite.paint(g);

                // Code string with spaces (4 + 4)
                String pinDisplay = pinInput;
                if (pinDisplay.length() == 4) {
                    pinDisplay = pinDisplay.substring(0, 4) + "  ";
                } else if (pinDisplay.length() > 4) {
                    pinDisplay = pinDisplay.substring(0, 4) + "  " + pinDisplay.substring(4, pinDisplay.length());
                }

                Game.drawText(Game.unlockCodePromptText, g, getWidth() - 15, getWidth()/2, getHeight()/2 + 20 - 3*Game.lineHeight - 5, 1, true, true);

                // Two boxes for digits
                g.setColor(100, 0, 0);
                g.fillRect(getWidth()/2 - 36 - 6, getHeight()/2 + 20 - 4, 40, 14);
                g.fillRect(getWidth()/2 + 6, getHeight()/2 + 20 - 4, 40, 14);

                g.setColor(130, 30, 30);
                g.drawLine(getWidth()/2 - 36 - 6, getHeight()/2 + 20 - 4, getWidth()/2 - 36 - 6 + 40, getHeight()/2 + 20 - 4);
                g.drawLine(getWidth()/2 - 36 - 6, getHeight()/2 + 20 - 4, getWidth()/2 - 36 - 6, getHeight()/2 + 20 - 4 + 14);
                g.drawLine(getWidth()/2 + 6, getHeight()/2 + 20 - 4, getWidth()/2 + 6 + 40, getHeight()/2 + 20 - 4);
                g.drawLine(getWidth()/2 + 6, getHeight()/2 + 20 - 4, getWidth()/2 + 6, getHeight()/2 + 20 - 4 + 14);

                g.setColor(45, 0, 0);
                g.drawLine(getWidth()/2 - 36 - 6 + 40, getHeight()/2 + 20 - 4 + 14, getWidth()/2 - 36 - 6 + 40, getHeight()/2 + 20 - 4);
                g.drawLine(getWidth()/2 - 36 - 6 + 40, getHeight()/2 + 20 - 4 + 14, getWidth()/2 - 36 - 6, getHeight()/2 + 20 - 4 + 14);
                g.drawLine(getWidth()/2 + 6 + 40, getHeight()/2 + 20 - 4 + 14, getWidth()/2 + 6 + 40, getHeight()/2 + 20 - 4);
                g.drawLine(getWidth()/2 + 6 + 40, getHeight()/2 + 20 - 4 + 14, getWidth()/2 + 6, getHeight()/2 + 20 - 4 + 14);

                Game.drawDigits(pinDisplay, getWidth(), g, getWidth()/2 - 38, getHeight()/2 + 20, pinInput.length() < 8);
            }
        }
    }

    // ==================== Input ====================

    private void submitPin() {
        if (!creatingPin) {
            // Free entry mode: hand the text over and return to the menu
            if (previousScreen instanceof MenuCanvas) {
                // Text of one or two characters, including a lone '+', is dropped. Longer text
                // goes to a MusicPlayer with mode 6.
                if (pinInput.length() > 2) {
                    new MusicPlayer(6, 0L, pinInput);
                }
                MenuCanvas menu = (MenuCanvas) previousScreen;
                Game.display.setCurrent(menu);
            }
        } else {
            if (pinStage == 0) {
                // Code entry - incomplete code returns to the menu
                if (pinInput.length() != 8) {
                    if (previousScreen instanceof MenuCanvas) {
                        MenuCanvas menu = (MenuCanvas) previousScreen;
                        Game.display.setCurrent(menu);
                        return;
                    }
                    return;
                }

                // Eight digits are at most 99999999, so the value fits in an int. In this mode
                // keyPressed() only ever appends digits.
                int pinValue = Integer.parseInt(pinInput);
                int time = 0;
                // time acts as a 0/1 flag. When pinMode is not 3, no code is accepted.
                if (Game.pinMode == 3) {
                    long seed = Game.pinValue;
                    String seedText = String.valueOf(seed);
                    long digitSum = Integer.parseInt(seedText.substring(0, 1))
                            + Integer.parseInt(seedText.substring(1, 2))
                            + Integer.parseInt(seedText.substring(2, 3))
                            + Integer.parseInt(seedText.substring(3, 4))
                            + Integer.parseInt(seedText.substring(4, 5))
                            + Integer.parseInt(seedText.substring(5, 6))
                            + Integer.parseInt(seedText.substring(6, 7));
                    long mask = (digitSum * 321L + 213L) & 255L;
                    long mixed = (seed ^ 0x1c91bfL) ^ mask;
                    long mixed8 = mixed ^ (mask << 8);
                    long mixed16 = mixed8 ^ (mask << 16);
                    long shifted = mixed16 << 3;
                    // substring(0, 7) needs the derived number to have at least seven digits. Only
                    // its first four digits are compared, against the entered code's second to
                    // fifth characters.
                    String pin = String.valueOf(shifted * 3L + 2129L).substring(0, 7);

                    String p = pin.substring(0, 4);
                    String c = pinInput.substring(1, 5);
                    if (p.compareTo(c) == 0) time = 1;
                }
                if (time != 0) {
                    pinStage = 1; // Success stage
                    // Stores the full code under index 2 of "temp". IntroScreen.run() rechecks it
                    // there on the next start to set pinValid.
                    Game.writeSetting("temp", 2, pinValue);
                    Game.pinValid = true;
                } else {
                    pinStage = 2; // Error stage
                }
                repaint();

            } else {
                // Result shown - return to the menu
                if (previousScreen instanceof MenuCanvas) {
                    MenuCanvas menu = (MenuCanvas) previousScreen;
                    Game.display.setCurrent(menu);
                    menu.goBack();
                    menu.repaint();
                }
            }
        }
    }

    // ==================== Key Handling ====================

    public final void keyPressed(int keyCode) {
        // In code mode, input is taken only while pinStage is 0. Free mode always edits.
        if (pinStage == 0 || !creatingPin) {
            // Text or code input
            switch (keyCode) {
                case '0': pinInput += "0"; break;

                case Canvas.KEY_STAR:
                    // '+' is accepted only as the first character of free text. In code mode the
                    // star key does nothing.
                    if (!creatingPin && pinInput.length() == 0) {
                        pinInput = pinInput + "+";
                    }
                    break;

                case '1':
                    pinInput = pinInput + "1";
                    break;

                case '2':
                    pinInput = pinInput + "2";
                    break;

                case '3':
                    pinInput += "3";
                    break;

                case '4':
                    pinInput += "4";
                    break;

                case '5':
                    pinInput += "5";
                    break;

                case '6':
                    pinInput += "6";
                    break;

                case '7':
                    pinInput += "7";
                    break;

                case '8':
                    pinInput += "8";
                    break;

                case '9':
                    pinInput += "9";
                    break;

                case -8: // Backspace key
                    if (pinInput.length() > 0) {
                        pinInput = pinInput.substring(0, pinInput.length() - 1);
                    }
                    break;

                // Clearing first makes submitPin() treat this as a cancel in both modes: empty
                // free text is not handed on, and an empty code fails the eight-digit test.
                case -11: // Clears the input and leaves
                    pinInput = "";
                    submitPin();
                    return;

                default:
                    // The left soft key deletes one character. Only on empty input does it leave
                    // through submitPin().
                    if (keyCode == Game.keyLeft || keyCode == Game.keyLeftAlt) {
                        // Back/Backspace
                        if (pinInput.length() > 0) {
                            pinInput = pinInput.substring(0, pinInput.length() - 1);
                        } else if (pinInput.length() == 0) {
                            // Empty input + Back = Cancel
                            submitPin();
                            return;
                        }
                    } else if ((keyCode == Game.keyRight || keyCode == Game.keyRightAlt)) {
                        // Enter/Fire
                        if (!creatingPin) {
                            // The right soft key submits only at the lengths where paint() shows
                            // the Enter icon: four or more in free mode, exactly eight in code
                            // mode.
                            if (pinInput.length() >= 4) {
                                submitPin();
                            }
                        } else {
                            if (pinInput.length() == 8) {
                                submitPin();
                            }
                        }
                    }
                    break;
            }

        } else {
            // RESULT STAGE - either soft key continues
            if (keyCode == Game.keyLeft || keyCode == Game.keyLeftAlt ||
                    keyCode == Game.keyRight || keyCode == Game.keyRightAlt) {
                // From the result screen, either soft key returns to the menu; other keys are
                // ignored.
                submitPin();
            }
        }

        // Size limits
        if (creatingPin && pinInput.length() > 8) {
            // A ninth digit is undone at once: "12345678" plus 9 becomes "123456789" and is cut
            // back to "12345678". Free text is capped at 42 the same way.
            pinInput = pinInput.substring(0, pinInput.length() - 1);
        } else if (!creatingPin && pinInput.length() > 42) {
            pinInput = pinInput.substring(0, pinInput.length() - 1);
        }

        // Redraws after each key that did not return early above.
        this.repaint();
    }
}
