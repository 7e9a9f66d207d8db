/*
 * A button whose text passes through a FontHelper for case change, letter spacing and HTML parsing
 * before display, with the styling read from its XML attributes at construction. setFont swaps the
 * asset font at runtime, by name or by a string resource holding that name.
 */
package com.rensatia.android.dextrlite.game.fonts;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.rensatia.android.dextrlite.game.fonts.helper.FontHelper;

public class FontButton extends AppCompatButton {

    private FontHelper fontHelper;

    public FontButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        fontHelper = FontHelper.create(this, context, attrs);
    }

    public void setFont(final int key) {
        fontHelper.setFont(getResources().getString(key));
    }

    public void setFont(final String value) {
        fontHelper.setFont(value);
    }

    @Override
    public void setText(CharSequence text, final BufferType type) {
        Pair<CharSequence, BufferType> pair = FontHelper.transformText(fontHelper, text, type);
        super.setText(pair.first, pair.second);
    }
}
