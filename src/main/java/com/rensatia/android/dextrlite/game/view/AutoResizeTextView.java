package com.rensatia.android.dextrlite.game.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.rensatia.android.dextrlite.game.fonts.FontTextView;

/**
 * A text view whose text shrinks, one pixel at a time, until it fits the size given to resizeText.
 */
public class AutoResizeTextView extends FontTextView {

    private static final float MIN_TEXT_SIZE_PX = 8f;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shrinks the text size until the text, wrapped at width less the padding, is no taller than
     * height less the padding. Text that already fits keeps its size.
     */
    public void resizeText(int width, int height) {
        CharSequence text = getText();
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (text == null || text.length() == 0 || availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        while (size > MIN_TEXT_SIZE_PX && textHeight(text, paint, availableWidth, size) > availableHeight) {
            size--;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int textHeight(CharSequence text, TextPaint paint, int width, float size) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight();
    }
}
