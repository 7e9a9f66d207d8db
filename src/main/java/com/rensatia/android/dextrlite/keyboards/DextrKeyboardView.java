/*
 * Keyboard view that only forwards both layout-inflation constructors to DextrBaseKeyboardView,
 * giving KeyboardManager a concrete view type to drive.
 */
package com.rensatia.android.dextrlite.keyboards;

import android.content.Context;
import android.util.AttributeSet;

public class DextrKeyboardView extends DextrBaseKeyboardView {

	public DextrKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DextrKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
