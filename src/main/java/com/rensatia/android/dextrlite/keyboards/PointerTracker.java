/*
 * Follows one pointer through a gesture, driven by onTouchEvent. A down finds the key index
 * through KeyDetector, sends onPress, highlights the key, reports it to the callback, and asks the
 * handler for a long press and, for repeatable keys, a repeat, both after the same delay. A move
 * onto another key cancels pending long presses and reports the new key. An up cancels them,
 * clears the key shown, and sends onKey then onRelease unless repeatKey or setAlreadyProcessed
 * marked the gesture as used. keyIndex holds Integer.MIN_VALUE between gestures, and setKeyboard
 * has to run first or every lookup yields null.
 */
package com.rensatia.android.dextrlite.keyboards;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.rensatia.android.dextrlite.settings.DextrPreferenceManager;

/**
 * Follows one pointer over the keyboard. A down presses the key under it and schedules its
 * long-press action (DextrBaseKeyboardView.dispatchKey) and, for repeatable keys, the repeat
 * loop; the up sends the key to the listener unless the long press or a repeat already used it.
 */
public class PointerTracker {

    public interface TrackerCallback {
        boolean isMultiTouchEnabled();

        void onTrackerChanged(int keyIndex, PointerTracker tracker);

        void highlightKey(DextrBaseKeyboard.Key key);
    }

    public final int pointerId;

    private final DextrBaseKeyboardView.KeyHandler handler;
    private final KeyDetector keyDetector;
    private final TrackerCallback callback;
    private final int longPressDelay;
    private DextrBaseKeyboardView.OnKeyboardActionListener listener;
    private DextrBaseKeyboard.Key[] keys;
    /**
     * Integer.MIN_VALUE means no key; being negative, getKey maps it to null.
     */
    private int keyIndex = Integer.MIN_VALUE;
    /**
     * Set by a repeat or by setAlreadyProcessed; cleared on each down and up so it covers only one
     * gesture.
     */
    private boolean alreadyProcessed;
    /**
     * start is where the pointer went down; last is its latest position, which repeatKey sends as
     * the coordinates.
     */
    private int startX, startY, lastX, lastY;

    public PointerTracker(int id, DextrBaseKeyboardView.KeyHandler handler, KeyDetector keyDetector,
            TrackerCallback callback, Resources res, Context context) {
        this.pointerId = id;
        this.handler = handler;
        this.keyDetector = keyDetector;
        this.callback = callback;
        String duration = new DextrPreferenceManager(context).getLongPressDuration();
        // An empty preference falls back to the system long-press timeout; otherwise the text is
        // read as milliseconds, and a non-numeric value throws NumberFormatException.
        longPressDelay = TextUtils.isEmpty(duration) ? ViewConfiguration.getLongPressTimeout() : Integer.parseInt(duration);
    }

    public void setOnKeyboardActionListener(DextrBaseKeyboardView.OnKeyboardActionListener listener) {
        this.listener = listener;
    }

    public void setKeyboard(DextrBaseKeyboard.Key[] keys, float offsetX) {
        this.keys = keys;
    }

    public DextrBaseKeyboard.Key getKey(int index) {
        // Covers a null key array, negative indices such as Integer.MIN_VALUE, and indices past
        // the end.
        return keys != null && index >= 0 && index < keys.length ? keys[index] : null;
    }

    public boolean isModifier() {
        DextrBaseKeyboard.Key key = getKey(keyIndex);
        return key != null && key.modifier;
    }

    public boolean isOnModifierKey(int x, int y) {
        DextrBaseKeyboard.Key key = getKey(keyDetector.detectKey(x, y, null));
        return key != null && key.modifier;
    }

    public boolean isSpaceKey(int index) {
        DextrBaseKeyboard.Key key = getKey(index);
        // True when the key's first code is the space character (32).
        return key != null && key.codes != null && key.codes[0] == ' ';
    }

    /** The long-press label while a long press is active, else the label or the key's character. */
    public CharSequence getPreviewText(DextrBaseKeyboard.Key key, boolean longPress) {
        if (longPress && key.longPressLabel != null) {
            return key.longPressLabel;
        }
        if (key.label != null) {
            return key.label;
        }
        // Positive codes become one character, so 97 gives "a"; zero or negative codes, used by
        // special keys, give null.
        return key.codes != null && key.codes[0] > 0 ? String.valueOf((char) key.codes[0]) : null;
    }

    public void onTouchEvent(int action, int x, int y, long eventTime) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        // An extra finger going down starts its own gesture on its own tracker, exactly like a
        // first down.
        case MotionEvent.ACTION_POINTER_DOWN:
            onDownEvent(x, y, eventTime);
            break;
        case MotionEvent.ACTION_MOVE:
            onMoveEvent(x, y, eventTime);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            onUpEvent(x, y, eventTime);
            break;
        case MotionEvent.ACTION_CANCEL:
            onCancelEvent(x, y, eventTime);
            break;
        }
    }

    public void onDownEvent(int x, int y, long eventTime) {
        startX = lastX = x;
        startY = lastY = y;
        alreadyProcessed = false;
        keyIndex = keyDetector.detectKey(x, y, null);
        DextrBaseKeyboard.Key key = getKey(keyIndex);
        // A down that hits no key leaves keyIndex invalid, so the matching up sends nothing.
        if (key == null) {
            return;
        }
        if (listener != null) {
            listener.onPress(key.codes[0]);
        }
        callback.highlightKey(key);
        updateKey(keyIndex);
        handler.startLongPress(longPressDelay, keyIndex, this);
        if (key.repeat) {
            // Both the long press and the repeat are pending with the same delay.
            handler.scheduleKeyRepeat(longPressDelay, keyIndex, this);
        }
    }

    public void onMoveEvent(int x, int y, long eventTime) {
        lastX = x;
        lastY = y;
        int index = keyDetector.detectKey(x, y, null);
        // Moving onto empty space keeps the last key, so the up still sends it; only a different
        // real key changes it.
        if (index != keyIndex && getKey(index) != null) {
            handler.cancelLongPressAll();
            keyIndex = index;
            updateKey(index);
        }
    }

    public void onUpEvent(int x, int y, long eventTime) {
        lastX = x;
        lastY = y;
        handler.cancelLongPressAll();
        // Integer.MIN_VALUE tells the view that this pointer no longer shows a key.
        callback.onTrackerChanged(Integer.MIN_VALUE, this);
        DextrBaseKeyboard.Key key = getKey(keyIndex);
        if (!alreadyProcessed && key != null && listener != null) {
            listener.onKey(key.codes[0], key.codes, x, y);
            listener.onRelease(key.codes[0]);
        }
        // Resetting here keeps one gesture's state from carrying into the next.
        alreadyProcessed = false;
        keyIndex = Integer.MIN_VALUE;
    }

    public void onCancelEvent(int x, int y, long eventTime) {
        handler.cancelLongPressAll();
        callback.onTrackerChanged(Integer.MIN_VALUE, this);
        // A cancel sends nothing to the listener; onDownEvent resets alreadyProcessed when the
        // next gesture starts.
        keyIndex = Integer.MIN_VALUE;
    }

    /** Reports the key under this pointer to the view; Integer.MIN_VALUE reports none. */
    public void updateKey(int index) {
        callback.onTrackerChanged(index, this);
    }

    public void setAlreadyProcessed() {
        alreadyProcessed = true;
    }

    /** One repeat of a held key; negative codes go out as their repeat form (delete -5 as -165). */
    public void repeatKey(int index) {
        DextrBaseKeyboard.Key key = getKey(index);
        if (key != null && listener != null) {
            int code = key.codes[0];
            // Negative codes are shifted down by 160 for repeats, so -5 becomes -165, while a
            // character such as 97 goes out unchanged.
            listener.onKey(code < 0 ? code - 160 : code, key.codes, lastX, lastY);
            // After any repeat, the up of the same gesture does not send the key again.
            alreadyProcessed = true;
        }
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getLastX() {
        return lastX;
    }

    public int getLastY() {
        return lastY;
    }
}
