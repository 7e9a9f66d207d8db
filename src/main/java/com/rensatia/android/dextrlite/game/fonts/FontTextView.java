/*
 * A text view that applies a FontHelper's asset font, case change and letter spacing, read from
 * its XML attributes, to its initial text and to every later setText. setFont changes the font at
 * runtime, by asset name or by the id of a string resource holding that name.
 */
package com.rensatia.android.dextrlite.game.fonts;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.rensatia.android.dextrlite.game.fonts.helper.FontHelper;

public class FontTextView extends AppCompatTextView {

    private FontHelper fontHelper;

    public FontTextView(final Context context, final AttributeSet attrs) {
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
