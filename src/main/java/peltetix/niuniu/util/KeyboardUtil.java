/*
 * Binds the activity's KeyboardView to one EditText. The constructor installs the letter layout
 * and a listener, and each key press then edits the field's text at its selection start. Delete
 * removes the character before the cursor, mode change toggles between the two layouts, and cancel
 * hides the view until showKeyboard is called.
 */
package peltetix.niuniu.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import peltetix.niuniu.R;

/**
 * The stock-code keypad in the activity's R.id.keyboard_view: keyboard 1 is letters (R.xml.qwerty),
 * keyboard 2 digits (R.xml.symbols). Keys type into the given EditText at its cursor.
 */
public class KeyboardUtil {
	private KeyboardView keyboardView;
	private Keyboard letterKeyboard;// 字母键盘
	private Keyboard digitKeyboard;// 数字键盘
	private EditText editText;

	public KeyboardUtil(Activity act, Context ctx, EditText edit) {
		this.editText = edit;
		letterKeyboard = new Keyboard(ctx, R.xml.qwerty);
		digitKeyboard = new Keyboard(ctx, R.xml.symbols);
		// act must already contain R.id.keyboard_view, or this is null and the next line throws.
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(letterKeyboard);
		// Turns off the popup preview above pressed keys.
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = editText.getText();
			// Only the selection start is used, so a selected range is not replaced and new text
			// goes in before it.
			int start = editText.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// At position 0 there is nothing before the cursor to delete.
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				// Toggles the layout: letters pass 2 to switch to digits, and digits pass 1 to
				// switch back.
				changeKey1Key2(keyboardView.getKeyboard() == letterKeyboard ? 2 : 1);
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				// GONE keeps the current layout, and showKeyboard makes it visible again.
				keyboardView.setVisibility(View.GONE);
			} else {
				// Any other code is taken as a character code, e.g. 65 inserts "A" at the cursor.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	/**
	 * 1 shows the letter keyboard, any other value the digit keyboard.
	 */
	public void changeKey1Key2(int type) {
		keyboardView.setKeyboard(type == 1 ? letterKeyboard : digitKeyboard);
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}
}
