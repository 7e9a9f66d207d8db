package com.rensatia.android.dextrlite.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rensatia.android.dextr.R;

/**
 * Changes the keyboard settings that DextrIME reads from the default preferences (keyboard type,
 * suggestion bar) and shows or hides the soft keyboard for a view. Each change is written at once;
 * save() waits until they are on disk.
 */
public class KeyboardController {

    public enum LayoutMode { ON, OFF }

    private static KeyboardController instance;

    private final Context context;
    private final SharedPreferences.Editor editor;
    private String switchedFromType;

    private KeyboardController(Context context) {
        this.context = context;
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    public static synchronized KeyboardController getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new KeyboardController(application);
        }
        return instance;
    }

    /** The suggestion bar: ON stores the first entry of pref_suggestion_bar_value, OFF the second. */
    public void setLayoutMode(LayoutMode mode) {
        String[] values = context.getResources().getStringArray(R.array.pref_suggestion_bar_value);
        editor.putString("key_pref_suggestion_bar", values[mode == LayoutMode.ON ? 0 : 1]).apply();
    }

    /** The ABC keyboard (keyboard_type_1). */
    public void setDefaultLayout() {
        setKeyboardType(context.getString(R.string.keyboard_type_1));
    }

    /** The QWERTY keyboard (keyboard_type_2). */
    public void setOptionalLayout() {
        setKeyboardType(context.getString(R.string.keyboard_type_2));
    }

    /**
     * Stores the keyboard type with the keyboard group that DextrIME finds by key_pref_keyboard_lay:
     * QWERTY has its own group, named keyboard_type_2; the ABC layout it replaces is kept in
     * key_pref_keyboard_abc_lay and comes back with the ABC type.
     */
    public void setKeyboardType(String type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String qwerty = context.getString(R.string.keyboard_type_2);
        String layout = prefs.getString("key_pref_keyboard_lay", null);
        if (qwerty.equalsIgnoreCase(type)) {
            if (layout != null && !layout.equals(qwerty)) {
                editor.putString("key_pref_keyboard_abc_lay", layout);
            }
            layout = qwerty;
        } else if (qwerty.equals(layout)) {
            layout = prefs.getString("key_pref_keyboard_abc_lay", context.getString(R.string.keyboard_layout_2));
        }
        editor.putString("key_pref_keyboard_lay", layout).putString("key_pref_keyboard_type", type).apply();
    }

    public void enable() {
        setOptionalLayout();
    }

    public void disable() {
        setDefaultLayout();
    }

    public void save() {
        editor.commit();
    }

    /** Switches to the ABC keyboard until restoreKeyboardType. */
    public void switchKeyboardType() {
        switchedFromType = PreferenceManager.getDefaultSharedPreferences(context).getString("key_pref_keyboard_type", null);
        setDefaultLayout();
    }

    public void restoreKeyboardType() {
        if (switchedFromType != null) {
            setKeyboardType(switchedFromType);
            switchedFromType = null;
        }
    }

    public void showKeyboard(View view) {
        view.requestFocus();
        inputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        inputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
