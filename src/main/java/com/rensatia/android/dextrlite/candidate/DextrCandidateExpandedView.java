/*
 * Draws the suggestions as a stack of fixed-height text rows and turns taps on a row into a
 * commit. setSuggestions copies the list and requests a layout, so onMeasure makes the view
 * rowHeight times the row count tall and the parent ScrollView can scroll through it. onDraw bolds
 * the pressed row and, while haveNewWord is set, the first row too. A touch maps its y to a row
 * and stores it in pressedIndex; on ACTION_UP it calls the parent candidate view, so
 * setParentCandidateView has to run before any touch arrives.
 */
package com.rensatia.android.dextrlite.candidate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import android.support.v4.content.ContextCompat;

import com.keypoint.core.corehandler.Counter;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.keyboards.DextrIME;

import java.util.ArrayList;

/**
 * The expanded suggestion list in the candidate popup (layout candidatepopup): one suggestion a
 * row; a tap selects the row and commits it through the candidate bar.
 */
public class DextrCandidateExpandedView extends View {

    /**
     * -1 means no row is pressed; resetState restores it, and onDraw compares it with each row
     * index.
     */
    int pressedIndex = -1;
    private DextrCandidateView parentCandidateView;
    private ScrollView parentScrollView;
    private DextrIME service;
    private boolean haveNewWord;
    private ArrayList<Counter> suggestions = new ArrayList<Counter>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rowHeight;

    public DextrCandidateExpandedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.candidate_stripe_height);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.candidate_font_size));
        paint.setColor(ContextCompat.getColor(context, R.color.candidate_normal));
    }

    public void setParentCandidateView(DextrCandidateView view) {
        parentCandidateView = view;
    }

    public void setParentScrollView(ScrollView scrollView) {
        parentScrollView = scrollView;
    }

    public void setService(DextrIME service) {
        this.service = service;
    }

    public void setFontTypeface(Typeface typeface) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    public void resetState() {
        pressedIndex = -1;
    }

    public void setHaveNewWord(boolean haveNewWord) {
        this.haveNewWord = haveNewWord;
    }

    public void setSuggestions(ArrayList<Counter> suggestions) {
        // The copy keeps later edits to the caller's list out of the rows until the next call.
        this.suggestions = new ArrayList<Counter>(suggestions);
        // The height depends on the row count, so a redraw alone is not enough; the view has to be
        // measured again.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight * suggestions.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This centres the text in a row, since ascent is negative: with rowHeight 60, ascent -30
        // and descent 8, the baseline is (60 + 30 - 8) / 2 = 41.
        float baseline = (rowHeight - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < suggestions.size(); i++) {
            paint.setFakeBoldText(i == pressedIndex || (haveNewWord && i == 0));
            canvas.drawText(suggestions.get(i).getName(), getPaddingLeft(), i * rowHeight + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Row index by integer division: with rowHeight 60, y 130 gives row 2.
        int index = (int) event.getY() / rowHeight;
        // A touch below the last row changes nothing, but the event is still consumed.
        if (index < suggestions.size()) {
            pressedIndex = index;
            invalidate();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // pressedIndex is already set to the tapped row when the parent is asked to
                // commit.
                parentCandidateView.commitSelection(true);
            }
        }
        return true;
    }
}
