/*
 * Shows and hides the soft keyboard through the input method service. Showing first focuses the
 * field; hiding uses the window token of any view in the window.
 */
package com.prirovik.freemusic.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    public static void showKeyboard(EditText editText) {
        // The field must have focus first, or the input method has no target to show the keyboard
        // for.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is the same for every view in a window, so any attached view works;
        // flags 0 hides it unconditionally.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
