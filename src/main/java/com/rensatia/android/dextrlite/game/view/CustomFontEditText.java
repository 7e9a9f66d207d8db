/*
 * Catches key events before the input method handles them. A released Back key calls the optional
 * listener set through setHandleDismissingKeyboard, and every other event goes through normal key
 * dispatch.
 */
package com.rensatia.android.dextrlite.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.rensatia.android.dextrlite.game.fonts.FontEditText;

public class CustomFontEditText extends FontEditText {

    public interface DismissKeyboardListener {
        void onDismissKeyboard();
    }
    private DismissKeyboardListener dismissListener;

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent evnt) {
        // Starts true, so a Back release is consumed even when no listener is set; the Back press
        // itself takes the else branch.
        boolean handled = true;
        if (evnt.getKeyCode() == KeyEvent.KEYCODE_BACK
                && evnt.getAction() == KeyEvent.ACTION_UP) {
            if (dismissListener != null) {
                dismissListener.onDismissKeyboard();
            }
        } else {
            handled = super.dispatchKeyEvent(evnt);
        }
        return handled;
    }

    public void setHandleDismissingKeyboard(DismissKeyboardListener listener) {
        dismissListener = listener;
    }
}
