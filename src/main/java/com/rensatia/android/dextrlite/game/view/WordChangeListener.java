/*
 * Callback that CustomFontTextView calls with the new current word and its index whenever the
 * centred word changes.
 */
package com.rensatia.android.dextrlite.game.view;

public interface WordChangeListener {
    public void onWordChanged(String currentWord, int index);
}
