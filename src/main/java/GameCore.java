import javax.microedition.lcdui.Graphics;

/**
 * The shared phone-keypad text editor, GameMIDlet.session. A screen or field sets itself as the
 * handler, sets active, loads its text with setText and passes its keys to handleKey; after every
 * edit the whole text goes back through handler.onTextInput. The caller draws the text and the
 * caret (at getCursor, never past the text's end); drawHud draws the input-mode indicator and, while
 * '*' has it open, the symbol picker.
 *
 * Keys: 2..9 multi-tap letters (a repeat of the same key within TAP_TIMEOUT ms replaces the last
 * letter with the next one on that key), 1 multi-taps ".,?!1", 0 multi-taps " 0"; in digit mode every
 * number key types its digit. '*' opens the symbol picker (arrows move, select picks, right soft key
 * cancels), '#' switches to the next allowed mode, left/right move the caret, the clear key (-8) or
 * backspace (8) deletes the character before the caret.
 *
 * setMode takes a set of allowed modes: MODE_DIGITS (1), MODE_LOWER (2), MODE_UPPER (4). A value with
 * none of these bits allows all three. Editing starts in the first allowed of lower, upper, digits.
 */
final class GameCore {

	static final int MODE_DIGITS = 1;

	static final int MODE_LOWER = 2;

	static final int MODE_UPPER = 4;

	/** Milliseconds within which a second press of the same key cycles the last letter. */
	private static final long TAP_TIMEOUT = 1000;

	/**
	 * Indexed by digit, so key 0 gives a space and then '0'.
	 */
	private static final String[] KEY_CHARS = { " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

	/** Receives the text after each edit. */
	InputHandler handler;

	/** Set by the owner while its text is being edited; keys are ignored otherwise. */
	boolean active;

	/** False while the symbol picker takes the keys, so the owner leaves soft keys and arrows to it. */
	boolean inputReady = true;

	/** Set by CharPicker when the picker is closed without a pick. */
	boolean pickerCancelled;

	private String text = "";

	private int caret;

	private int allowedModes = MODE_LOWER | MODE_UPPER | MODE_DIGITS;

	private int inputMode = MODE_LOWER;

	private int lastKey = -1;

	private int tapIndex;

	private long lastTapTime;

	private final CharPicker picker;

	private final DigitMap digitMap;

	GameCore() {
		picker = new CharPicker(this);
		digitMap = new DigitMap(this);
	}

	/** Loads the text to edit and puts the caret after it. */
	final void setText(String value) {
		text = value == null ? "" : value;
		caret = text.length();
		lastKey = -1;
	}

	/** Empties the text without telling the handler. */
	final void clearInput() {
		// No handler call, unlike edits made through keys.
		setText("");
	}

	final void setMode(int modes) {
		// A value with no known bit would leave nextMode looping forever, so it is widened to all
		// three.
		if ((modes & (MODE_LOWER | MODE_UPPER | MODE_DIGITS)) == 0) {
			modes = MODE_LOWER | MODE_UPPER | MODE_DIGITS;
		}
		allowedModes = modes;
		if ((modes & MODE_LOWER) != 0) {
			inputMode = MODE_LOWER;
		} else if ((modes & MODE_UPPER) != 0) {
			inputMode = MODE_UPPER;
		} else {
			inputMode = MODE_DIGITS;
		}
		lastKey = -1;
	}

	final int getCursor() {
		return caret;
	}

	/** Starts editing in place, caret at the end of the text. */
	final void openInline() {
		caret = text.length();
		lastKey = -1;
		closePicker();
	}

	/** The keypad editor is the only editor, so the full editor edits in place as well. */
	final void openEditor() {
		openInline();
	}

	/** Ends editing: the pending letter is fixed and the picker closes. */
	final void close() {
		lastKey = -1;
		closePicker();
	}

	final void handleKey(int key) {
		if (!active) {
			return;
		}
		if (picker.pending) {
			// Only select (-5) and the right soft key (-7) end the picker; a character is inserted
			// only when it closes without a cancel.
			if (key == -5 || key == -7) {
				char c = picker.pickChar(key);
				if (pickerCancelled) {
					pickerCancelled = false;
				} else if (!picker.pending) {
					insert(c);
				}
			} else {
				picker.moveCursor(key);
			}
			// inputReady mirrors the picker, so the owner takes soft keys and arrows back once it
			// closes.
			inputReady = !picker.pending;
			return;
		}

		// Negative means the key is not a number key.
		int digit = digitMap.digitValue(key);
		if (digit >= 0) {
			typeKey(digit);
		} else if (key == 42) {
			lastKey = -1;
			pickerCancelled = false;
			CharPicker.resetLayout(picker, true);
			picker.pending = true;
			inputReady = false;
		} else if (key == 35) {
			lastKey = -1;
			nextMode();
		} else if (key == -3) {
			lastKey = -1;
			if (caret > 0) {
				caret--;
			}
		} else if (key == -4) {
			lastKey = -1;
			if (caret < text.length()) {
				caret++;
			}
		} else if (key == -8 || key == 8) {
			lastKey = -1;
			if (caret > 0) {
				text = new StringBuffer(text).deleteCharAt(caret - 1).toString();
				caret--;
				changed();
			}
		}
	}

	/** Draws the input-mode indicator in the top right corner and the open symbol picker. */
	final void drawHud(Graphics g) {
		if (!active) {
			return;
		}
		String label = inputMode == MODE_DIGITS ? "123" : inputMode == MODE_UPPER ? "ABC" : "abc";
		int w = g.getFont().stringWidth(label) + 4;
		int h = g.getFont().getHeight();
		g.setColor(0x000000);
		// The box always ends at x 174, and the text starts 2 pixels inside it; w includes 4
		// pixels of padding.
		g.fillRect(174 - w, 2, w, h);
		g.setColor(0xffffff);
		g.drawRect(174 - w, 2, w, h);
		g.drawString(label, 176 - w, 2, Graphics.TOP | Graphics.LEFT);
		if (picker.pending) {
			picker.draw(g);
		}
	}

	private void typeKey(int digit) {
		if (inputMode == MODE_DIGITS) {
			lastKey = -1;
			insert((char) ('0' + digit));
			return;
		}
		String chars = KEY_CHARS[digit];
		long now = System.currentTimeMillis();
		// Cycling needs the same key, a press within TAP_TIMEOUT, and a character before the
		// caret. Four quick presses of 2 give a, b, c, 2, and a fifth gives a again. Any other key
		// resets lastKey, so caret - 1 is always the letter last typed.
		if (digit == lastKey && now - lastTapTime < TAP_TIMEOUT && caret > 0) {
			tapIndex = (tapIndex + 1) % chars.length();
			StringBuffer buf = new StringBuffer(text);
			buf.setCharAt(caret - 1, caseOf(chars.charAt(tapIndex)));
			text = buf.toString();
			changed();
		} else {
			// insert clears lastKey, so it is set again below, after the insert.
			insert(caseOf(chars.charAt(0)));
			tapIndex = 0;
		}
		lastKey = digit;
		lastTapTime = now;
	}

	private char caseOf(char c) {
		// Digits and punctuation pass through toUpperCase unchanged.
		return inputMode == MODE_UPPER ? Character.toUpperCase(c) : c;
	}

	private void insert(char c) {
		text = new StringBuffer(text).insert(caret, c).toString();
		caret++;
		lastKey = -1;
		changed();
	}

	private void nextMode() {
		int mode = inputMode;
		do {
			// Cycles lower, upper, digits, skipping disallowed modes. It ends because allowedModes
			// always has at least one bit set.
			mode = mode == MODE_LOWER ? MODE_UPPER : mode == MODE_UPPER ? MODE_DIGITS : MODE_LOWER;
		} while ((allowedModes & mode) == 0);
		inputMode = mode;
	}

	private void closePicker() {
		picker.pending = false;
		inputReady = true;
	}

	private void changed() {
		// Without a handler, edits still change the text but nobody is told.
		if (handler != null) {
			handler.onTextInput(text);
		}
	}
}
