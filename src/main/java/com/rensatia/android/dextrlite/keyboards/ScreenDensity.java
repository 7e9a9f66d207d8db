/*
 * Computes a horizontal pixel offset for a keyboard key from its width, using two density flags
 * that are read once into a lazily created shared instance. In portrait the offset is zero;
 * otherwise it is the part of the key width removed by a scale factor chosen by row and density.
 */
package com.rensatia.android.dextrlite.keyboards;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.rensatia.android.dextr.R;

class ScreenDensity {

    private Resources resources;
    private static ScreenDensity instance;
    private boolean isMdpi, isHdpi;

    private ScreenDensity(Context context) {
        resources = context.getResources();
        isMdpi = resources.getBoolean(R.bool.is_mdpi);
        isHdpi = resources.getBoolean(R.bool.is_hdpi);
    }

    /**
     * Only the Context from the first call is used; later calls get the same instance and
     * resources whatever context they pass.
     */
    static synchronized ScreenDensity getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenDensity(context);
        }
        return instance;
    }

    int getRowOffset(DextrBaseKeyboard.Key key, int rowNumber) {
        int rowOffset = 0;

        // no offset in portrait orientation
        if (resources.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {

            double newLength;

            // Row 1 picks from one set of factors, and any other row number, including 0 or a
            // negative one, picks from the second set.
            if (rowNumber == 1) {
                if (isMdpi || isHdpi) {
                    newLength = 0.800000011920929;
                } else {
                    newLength = 0.9750000238418579;
                }
            } else {
                if (isMdpi) {
                    newLength = 0.841269850730896;
                } else if (isHdpi) {
                    newLength = 0.75;
                } else {
                    newLength = 0.8392857313156128;
                }
            }

            // The result is truncated toward zero: with a width of 100 and a factor of 0.75, the
            // offset is (int) (100 - 75) = 25.
            rowOffset = (int) (key.width - (newLength * key.width));
        }
        return rowOffset;
    }
}
