package com.rensatia.android.dextrlite.keyboards;

import java.util.Arrays;

/**
 * Class holds the functionality for the searching algorithm.
 */
class LatticeSearch extends KeyDetector {

    // distances of the collected nearby key codes
    private int[] scores = new int[12];

    /**
     * This method is invoked to retrieve the key for the active key codes.
     * @param x the touch point co-ordinates
     * @param y the touch point co ordinates
     * @param allKeys receives the codes of the nearby keys, sorted by distance
     * @return index of the key inside or closest to the touch point
     */
    @Override
    public int detectKey(int x, int y, int[] allKeys) {
        DextrBaseKeyboard.Key[] keys = getKeys();
        x = adjustX(x);
        y = adjustY(y);

        int closestKey = Integer.MIN_VALUE;
        // Starting one past the threshold lets the first in-range key become the closest. With
        // detection disabled, dist stays 0 for a key that contains the touch.
        int closestKeyDist = thresholdSquared + 1;
        int[] locals = scores;
        // Slots stay sorted by ascending distance. MAX_VALUE marks empty slots, so the first
        // candidate lands in slot 0.
        Arrays.fill(locals, Integer.MAX_VALUE);

        int[] nearKeyIndices = keyboard.getKeysNear(x, y);
        int count = nearKeyIndices.length;
        int primaryIndex = Integer.MIN_VALUE;

        for (int i = 0; i < count; ++i) {
            DextrBaseKeyboard.Key key = keys[nearKeyIndices[i]];
            int dist = 0;

            boolean isInside = key.contains(x, y);
            if (isInside) {
                primaryIndex = nearKeyIndices[i];
            }

            if ((enabled && (dist = key.distanceSquared(x, y)) < thresholdSquared) ||
                        isInside) {
                // Keys whose first code is space (32) or lower are left out of the candidates.
                if (key.codes[0] > 32) {
                    // Find insertion point
                    final int nCodes = key.codes.length;
                    if (dist < closestKeyDist) {
                        closestKeyDist = dist;
                        closestKey = nearKeyIndices[i];
                    }

                    if (allKeys == null) {
                        continue;
                    }
                    for (int j = 0; j < locals.length; ++j) {
                        // The test is strict, so a key at an equal distance goes after keys
                        // already stored. All of a key's codes are inserted together at one
                        // distance.
                        if (locals[j] > dist) {
                            // Make space for nCodes codes
                            System.arraycopy(locals, j, locals, j + nCodes,
                                             locals.length - j - nCodes);
                            System.arraycopy(allKeys, j, allKeys, j + nCodes,
                                             allKeys.length - j - nCodes);
                            System.arraycopy(key.codes, 0, allKeys, j, nCodes);
                            Arrays.fill(locals, j, j + nCodes, dist);
                            break;
                        }
                    }
                }
            }
        }
        // A key containing the touch wins, otherwise the nearest in-range key. The result is
        // MIN_VALUE if there is neither.
        if (primaryIndex == Integer.MIN_VALUE) {
            primaryIndex = closestKey;
        }
        return primaryIndex;
    }

    /**
     * Must match the size of the scores array.
     */
    @Override
    protected int getResultLength() {
        return 12;
    }
}
