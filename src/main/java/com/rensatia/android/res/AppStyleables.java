package com.rensatia.android.res;

import com.rensatia.android.dextr.R;

/**
 * Attribute arrays of the keyboard XML tags (Keyboard, Row, Key), read by index in DextrBaseKeyboard.
 * Each array is in attribute id order, which res/values/public.xml fixes.
 */
public class AppStyleables {

    public static class KeyboardStyleables {
        public static final int[] DextrBaseKeyboard = { R.attr.keyboardName, R.attr.keyWidth, R.attr.keyHeight,
                R.attr.horizontalGap, R.attr.verticalGap };
        public static final int[] DextrBaseKeyboard_Row = { R.attr.rowEdgeFlags, R.attr.keyboardMode,
                R.attr.rowBackgroundColor };
        public static final int[] DextrBaseKeyboard_Key = { R.attr.keyTextColor, R.attr.shapeDrawable, R.attr.codes,
                R.attr.popupKeyboard, R.attr.keyHintText, R.attr.keyEdgeFlags, R.attr.isSticky, R.attr.isModifier,
                R.attr.isRepeatable, R.attr.requiresShift, R.attr.keyIcon, R.attr.longPressLabel, R.attr.keyLabel,
                R.attr.popupLabel, R.attr.isCheckable, R.attr.keyBackgroundDrawable, R.attr.keyOffset, R.attr.spanX,
                R.attr.spanY, R.attr.columns, R.attr.functionKey, R.attr.keyName, R.attr.keyShape,
                R.attr.keyBackgroundColor, R.attr.altIcon, R.attr.altIconPressed, R.attr.keyMode };
    }
}
