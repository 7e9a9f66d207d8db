/*
 * Maps touch coordinates to keys. setKeyboard must run first: it copies the keyboard's key list
 * into an array and stores the touch offset. Subclasses then read that array through getKeys and
 * shift incoming coordinates with adjustX and adjustY before hit-testing in detectKey.
 * createResults makes a result array sized by the subclass, with every slot preset to -1.
 */
package com.rensatia.android.dextrlite.keyboards;

import java.util.Arrays;
import java.util.List;

/**
 * Key detecting is done by {@link SimpleKeyDetector}.
 */
abstract class KeyDetector
{
    /**
     * Null until setKeyboard runs, and replaced on each later call.
     */
    private DextrBaseKeyboard.Key[]   keys;
    protected DextrBaseKeyboard       keyboard;
    protected boolean          enabled;
    protected int              thresholdSquared;
    protected int              offsetX;
    protected int              offsetY;

    public void setEnabled( boolean isEnabled )
    {
        enabled = isEnabled;
    }

    protected int adjustX( int x )
    {
        return x + offsetX;
    }

    protected int adjustY( int y )
    {
        return y + offsetY;
    }

    /**
     * @return Length of the array created by {@link #createResults()}.
     */
    protected abstract int getResultLength();

    protected DextrBaseKeyboard.Key[] getKeys()
    {
        // Any detection attempted before setKeyboard fails here.
        if( keys == null )
            throw new IllegalStateException("keyboard isn't available.");
        return keys;
    }

    public DextrBaseKeyboard.Key[] setKeyboard(DextrBaseKeyboard keyboard, float sx, float sy)
    {
        if( keyboard == null )
            throw new NullPointerException();

        // The cast truncates toward zero, e.g. 2.7 becomes 2 and -2.7 becomes -2.
        offsetX = (int)sx;
        offsetY = (int)sy;

        this.keyboard = keyboard;
        List<DextrBaseKeyboard.Key> keys = keyboard.getKeys();
        this.keys = keys.toArray(new DextrBaseKeyboard.Key[keys.size()]);
        return this.keys;
    }

    public void setThreshold( int dist )
    {
        // Stores the square, e.g. a dist of 10 gives 100.
        thresholdSquared = dist * dist;
    }

    public int[] createResults()
    {
        int[] results = new int[getResultLength()];
        // -1 marks a slot that detectKey has not filled.
        Arrays.fill(results, -1);
        return results;
    }

    public abstract int detectKey(int x, int y, int[] results);

}
