/*
 * Finds the key under a touch point by testing each key's bounds after shifting the point by the
 * stored offset.
 */
package com.rensatia.android.dextrlite.keyboards;

/**
 * Implementation class to handle keys for {@link DextrBaseKeyboardView}
 */
@SuppressWarnings("unused")
class SimpleKeyDetector extends KeyDetector
{
    public SimpleKeyDetector(float threshold)
    {
    }

    @Override
    protected int getResultLength()
    {
        return 1;
    }

    @Override
    public int detectKey( int x, int y, int[] results ) {
        DextrBaseKeyboard.Key[] keys = getKeys();
        // Integer.MIN_VALUE means no key was hit.
        int primaryIndex = Integer.MIN_VALUE;
        x = adjustX(x);
        y = adjustY(y);
        // The loop never stops early, so where keys overlap the last one in array order wins.
        for( int i = 0, max = keys.length; i < max; i++ )
        {
            DextrBaseKeyboard.Key key = keys[i];
            if( key.contains(x,y) )
                primaryIndex = i;
        }

        // On a miss results is left as it was, keeping the -1 from createResults.
        if( results != null && primaryIndex != Integer.MIN_VALUE )
        {
            DextrBaseKeyboard.Key primaryKey = keys[primaryIndex];
            results[0] = primaryKey.codes[0];
        }

        return primaryIndex;
    }
}
