/*
 * Counts keystrokes, characters and suggestion taps for one typing session at a time, and adds
 * each finished session to running totals in the default SharedPreferences. One shared instance
 * holds the current Session, which startSession creates once and then restarts on later calls. As
 * a Runnable, run polls the time of the last keystroke and ends the session after more than four
 * seconds without typing. setContext must be called before any save.
 */
package com.rensatia.android.dextrlite.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

public class KeystrokeStatistics implements Runnable {

    private static KeystrokeStatistics instance = null;
    private Session session = null;
    private Thread thread = null;
    private Context context;
    /**
     * Milliseconds since the epoch of the last recordKeystroke call; 0 means no keystroke since
     * the last reset, which keeps isIdle false.
     */
    private long lastActivityTime = 0;
    /**
     * Set only by run when it ends the session for idleness; Session.stop reads it to measure the
     * duration up to the last keystroke instead of up to the stop time.
     */
    private boolean timedOut = false;
    private ArrayList<Session> sessions = null;

    private KeystrokeStatistics() {
        session = null;
        sessions = new ArrayList<Session>();

        reset();
    }

    public static KeystrokeStatistics getInstance() {
        if (instance == null) {
            instance = new KeystrokeStatistics();
        }
        return instance;
    }

    /**
     * Clears the idle bookkeeping, and interrupts a live thread so that its run loop exits through
     * the InterruptedException branch.
     */
    private void reset() {
        lastActivityTime = 0;
        timedOut = false;
        if (thread != null) {
            if (thread.isAlive()) {
                thread.interrupt();
            }
            thread = null;
        }
    }

    public void recordKeystroke(int strokes) {
        // The timestamp is updated even when the session exists but is stopped, although
        // Session.recordKeystroke then counts nothing.
        if (session != null) {
            session.recordKeystroke(strokes);
            Calendar rightNow = Calendar.getInstance();
            lastActivityTime = rightNow.getTimeInMillis();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Needs a non-null session and context. Writes the session figures under the _last keys and
     * adds them to the stored totals; for example, 100 stored keystrokes plus 25 in the session
     * saves 125 as the total and 25 as the last. commit writes synchronously.
     */
    public void saveStatistics() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        long keystrokes = prefs.getLong("key_statistics_keystrokes", 0);
        long characters = prefs.getLong("key_statistics_characters", 0);
        int suggestionTaps = prefs.getInt("key_statistics_suggestion_taps", 0);

        SharedPreferences.Editor edit = prefs.edit();

        edit.putLong("key_statistics_keystrokes_last", session.keystrokes);
        edit.putLong("key_statistics_characters_last", session.characters);
        edit.putLong("key_statistics_keystrokes", keystrokes + session.keystrokes);
        edit.putLong("key_statistics_characters", characters + session.characters);
        edit.putInt("key_statistics_suggestion_taps_last", session.suggestionTaps);
        edit.putInt("key_statistics_suggestion_taps", suggestionTaps
                + session.suggestionTaps);

        edit.commit();
    }

    /**
     * Unlike recordKeystroke, this adds any count and leaves lastActivityTime alone, so keystrokes
     * added only this way never make the session idle.
     */
    public void addKeystrokes(int keystrokes) {
        if (session != null) {
            if (session.isActive()) {
                session.addKeystrokes(keystrokes);
            }
        }
    }

    public void addCharacters(int characters) {
        if (session != null) {
            if (session.isActive()) {
                session.addCharacters(characters);
            }
        }
    }

    public boolean isSessionActive() {
        if (session != null) {
            if (session.isActive()) {
                return true;
            }
        }
        return false;
    }

    public boolean isIdle() {
        if (lastActivityTime > 0) {
            Calendar rightNow = Calendar.getInstance();
            long currentTime = rightNow.getTimeInMillis();
            if ((currentTime - lastActivityTime) > 4000) {
                return true;
            }
        }
        return false;
    }

    public void startSession() {
        if (session == null) {
            session = new Session();
        }

        if (!session.isActive()) {
            session.start();
        }
    }

    public boolean endSession() {
        boolean ret = false;
        if (session != null) {
            if (session.isActive()) {
                // stop must run before reset, because it reads lastActivityTime and timedOut to
                // compute the duration, and reset sets them back to zero and false.
                session.stop();
                saveStatistics();
                reset();
                ret = true;
            }
        }

        return ret;
    }

    public void recordSuggestionTap() {
        if (session != null) {
            if (session.isActive()) {
                session.recordSuggestionTap();
            }
        }
    }

    public Session getSession() {
        return session;
    }

    @Override
    public void run() {
        boolean done = false;

        // Polls every 4 seconds and ends the session once it has been idle
        do {
            try {
                if (!isSessionActive()) {
                    done = true;
                } else if (isIdle()) {
                    timedOut = true;
                    endSession();
                    done = true;
                } else {
                    Thread.sleep(4000);
                }
            } catch (InterruptedException e) {
                done = true;
            }
        } while (!done);
    }

    public class Session {
        public long startTime = 0;
        public long endTime = 0;
        public int keystrokes = 0;
        public long characters = 0;
        public int wordCount = 0;
        public int errorCount = 0;
        public int corrections = 0;
        public int selections = 0;
        public int swipes = 0;
        public int suggestionTaps = 0;
        public long duration = 0;
        public boolean active = false;
        public int pauses = 0;

        public Session() {
            super();
            reset();
        }

        private void reset() {
            startTime = 0;
            endTime = 0;
            duration = 0;
            keystrokes = 0;
            characters = 0;
            suggestionTaps = 0;
            errorCount = 0;
            corrections = 0;
            selections = 0;
            swipes = 0;
            pauses = 0;
            wordCount = 0;
            suggestionTaps = 0;
            active = false;
        }

        /**
         * Copies only the start and end times, the duration, keystrokes, characters, word count,
         * pauses and suggestion taps; the other counters and active keep their reset values.
         */
        protected Session copy() {
            Session newSession = new Session();
            newSession.startTime = this.startTime;
            newSession.duration = this.duration;
            newSession.keystrokes = this.keystrokes;
            newSession.endTime = this.endTime;
            newSession.pauses = this.pauses;
            newSession.wordCount = this.wordCount;
            newSession.characters = this.characters;
            newSession.suggestionTaps = this.suggestionTaps;

            return newSession;
        }

        /**
         * The strokes argument is ignored, and each call adds exactly one keystroke.
         */
        public void recordKeystroke(int strokes) {
            if (active) {
                keystrokes++;
            }
        }

        public void addKeystrokes(int keystrokes) {
            this.keystrokes += keystrokes;
        }

        public boolean isActive() {
            return active;
        }

        public void start() {
            reset();
            Calendar rightNow = Calendar.getInstance();
            startTime = rightNow.getTimeInMillis();
            active = true;
            if (endTime != 0) {
                endTime = 0;
            }
        }

        public void addCharacters(int characters) {
            this.characters += characters;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public void stop() {
            Calendar rightNow = Calendar.getInstance();
            endTime = rightNow.getTimeInMillis();
            active = false;
            // After an idle timeout, the trailing idle time is left out. Example: start at 1000,
            // last keystroke at 9000 and stop at 14000 give a duration of 8000 rather than 13000.
            if (lastActivityTime > 0 && timedOut) {
                duration = lastActivityTime - startTime;
            } else {
                duration = endTime - startTime;
            }
            if (duration < 0) {
                duration = 1;
            }
        }

        public void recordSuggestionTap() {
            suggestionTaps++;
        }
    }
}
