/*
 * Estimates touch velocity from recent motion events. addMovement feeds each event's historical
 * points and its current point into a four-slot ring buffer, first dropping samples more than 200
 * ms older than the incoming one; an ACTION_DOWN only empties the buffer. computeVelocity averages
 * the velocities from the oldest kept sample to each later one, clamps the result and stores it.
 * getXVelocity and getYVelocity return only what the last computeVelocity stored.
 */
package com.rensatia.android.dextrlite.keyboards;

import android.view.MotionEvent;

/**
 * Class receives and computes the velocity of the keypresses.
 */
public class VelocityTracker {
    private float velocityX;
    private float velocityY;

    /**
     * Fixed-size ring buffer of touch samples.
     */
    public static class VelocitySamples {
        private final int capacity;
        private final float[] xs, ys;
        private final long[] times;
        /**
         * Logical index 0 is the oldest sample at readIndex, writeIndex is the next slot to fill,
         * and count never exceeds capacity.
         */
        private int readIndex;
        private int writeIndex;
        private int count;

        public VelocitySamples(int capacity) {
            this.capacity = capacity;
            xs = new float[capacity];
            ys = new float[capacity];
            times = new long[capacity];
            clear();
        }

        private int toPhysicalIndex(int index) {
            return (readIndex + index) % capacity;
        }

        private int nextIndex(int index) {
            return (index + 1) % capacity;
        }

        public float getX(int index) {
            return xs[toPhysicalIndex(index)];
        }

        public void clear() {
            readIndex = writeIndex = count = 0;
        }

        /**
         * When the buffer is full, the newest sample overwrites the oldest slot and readIndex
         * moves forward, so only the latest capacity samples remain.
         */
        public void add(float x, float y, long time) {
            xs[writeIndex] = x;
            ys[writeIndex] = y;
            times[writeIndex] = time;
            writeIndex = nextIndex(writeIndex);
            if (count < capacity) {
                count += 1;
            } else {
                readIndex = nextIndex(readIndex);
            }
        }

        public float getY(int index) {
            return ys[toPhysicalIndex(index)];
        }

        public int size() {
            return count;
        }

        public long getTime(int index) {
            return times[toPhysicalIndex(index)];
        }

        /**
         * The caller must check size() first, as addSample does.
         */
        public void removeOldest() {
            count -= 1;
            readIndex = nextIndex(readIndex);
        }
    }

    final VelocitySamples samples = new VelocitySamples(4);

    private void addSample(float x, float y, long time) {
        VelocitySamples s = samples;
        while (s.size() > 0 && s.getTime(0) < time - 200 /* ms */) {
            s.removeOldest();
        }
        s.add(x, y, time);
    }

    public float getXVelocity() {
        return velocityX;
    }

    public void computeVelocity(int units) {
        computeVelocity(units, Float.MAX_VALUE);
    }

    /**
     * With no samples, or only one, the loop does not run and both velocities become 0. Times are
     * in milliseconds, so units of 1000 give pixels per second.
     */
    public void computeVelocity(int units, float maxVelocity) {
        VelocitySamples s = samples;
        final float x0 = s.getX(0);
        final float y0 = s.getY(0);
        final long t0 = s.getTime(0);
        float newVX = 0.0f;
        float newVY = 0.0f;
        int count = s.size();
        for (int i = 1; i < count; ++i) {
            final float dx = s.getX(i) - x0;
            final float dy = s.getY(i) - y0;
            // Each pair spans the oldest sample to sample i, not neighbouring samples. Pairs with
            // equal timestamps are skipped to avoid dividing by zero.
            final int dt = (int) (s.getTime(i) - t0);

            // Average pair-wise velocities in units of pixels/unit time.
            if (dt != 0) {
                final float velocityX = (dx / dt) * units;
                // Each new pair is averaged with the running value, so later pairs weigh more: for
                // pair velocities 2, 4 and 6 the result goes 2, 3, 4.5. A running value of exactly
                // 0 is replaced rather than averaged.
                newVX = (newVX == 0.0f) ? velocityX : 0.5f * (newVX + velocityX);
                final float velocityY = (dy / dt) * units;
                newVY = (newVY == 0.0f) ? velocityY : 0.5f * (newVY + velocityY);
            }
        }

        // The value is clamped symmetrically: with maxVelocity 1000, -1500 becomes -1000 and 1500
        // becomes 1000.
        if (newVX < 0.0f) {
            velocityX = Math.max(newVX, -maxVelocity);
        } else {
            velocityX = Math.min(newVX, maxVelocity);
        }
        if (newVY < 0.0f) {
            velocityY = Math.max(newVY, -maxVelocity);
        } else {
            velocityY = Math.min(newVY, maxVelocity);
        }
    }

    public void addMovement(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            samples.clear();
        } else {
            final long time = event.getEventTime();
            final int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                addSample(event.getHistoricalX(i), event.getHistoricalY(i),
                          event.getHistoricalEventTime(i));
            }
            addSample(event.getX(), event.getY(), time);
        }
    }

    public float getYVelocity() {
        return velocityY;
    }
}
