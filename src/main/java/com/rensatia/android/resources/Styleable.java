package com.rensatia.android.resources;

import com.rensatia.android.dextr.R;

/**
 * Attribute array of DextrBaseKeyboardView, read by index. It is in attribute id order, which
 * res/values/public.xml fixes.
 */
public class Styleable {

    public static class KeyboardStyleables {
        public static final int[] DextrBaseKeyboardView = { R.attr.verticalCorrection, R.attr.keyBackground,
                R.attr.labelTextSize, R.attr.smallTextSize, R.attr.hintTextSize, R.attr.iconTextSize, R.attr.labelColor,
                R.attr.secondaryColor, R.attr.keyTextStyle, R.attr.keyPreviewLayout, R.attr.keyPreviewOffset,
                R.attr.keyPreviewHeight, R.attr.keyOffsetX, R.attr.keyOffsetY, R.attr.popupLayout, R.attr.defaultIcon,
                R.attr.shadowColor, R.attr.shadowRadius, R.attr.dimAlpha, R.attr.keyTypeface, R.attr.symbolColorScheme };
    }
}
