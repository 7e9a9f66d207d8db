/*
 * Mutable bundle of a label, an offset that starts at 0, and a list of chart Entry points.
 * setEntries keeps the caller's list reference, so later changes to that list show through
 * getEntries, which returns null until it is set.
 */
package com.rensatia.android.dextrlite.game.model;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class EntrySeries {

    private float offset = 0f;

    private String label;

    private ArrayList<Entry> entries;

    public EntrySeries() {
    }

    public String getLabel() {
        return label;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEntries(ArrayList<Entry> entries) {
        this.entries = entries;
    }

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public float getOffset() {
        return offset;
    }
}
