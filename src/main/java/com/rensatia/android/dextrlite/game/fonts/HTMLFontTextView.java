/*
 * A text view that parses every text it receives as HTML before FontHelper applies its case change
 * and letter spacing, so markup such as <b> set in code or XML renders as styling. Because parsing
 * starts from the plain string, spans already on the incoming text are replaced by those the
 * markup produces.
 */
package com.rensatia.android.dextrlite.game.fonts;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.game.fonts.helper.FontHelper;

public class HTMLFontTextView extends AppCompatTextView {

    private FontHelper fontHelper;

    public HTMLFontTextView(final Context context, final AttributeSet attrs) {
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
        Pair<CharSequence, BufferType> pair = FontHelper.transformText(fontHelper, GameHelper.toSpanned(text), type);
        super.setText(pair.first, pair.second);
    }

}
