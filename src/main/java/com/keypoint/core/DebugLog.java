/*
 * Keeps a shared list of timestamped log lines: a static Handler passes each Message to a private
 * callback, which reads the "tag" and "msg" strings from its Bundle and appends one formatted
 * entry to the static list.
 */
package com.keypoint.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DebugLog {
    private static Handler handler = new Handler(new LogMessageCallback());
    private static ArrayList<String> messages;

    private static class LogMessageCallback implements Handler.Callback {
        /**
         * Formats the epoch milliseconds with the given pattern in the default locale and wraps
         * the result as "[ ... ]".
         */
        private String formatTimestamp(long timeStamp, String dateFormat) {
            DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);
            return "[ " + formatter.format(calendar.getTime()) + " ]";
        }

        @Override // android.os.Handler.Callback
        public boolean handleMessage(Message msg) {
            String timeStamp = formatTimestamp(System.currentTimeMillis(), "MM/dd/yyyy hh:mm:ss a");
            Bundle data = msg.getData();
            // Each entry is timestamp, tag and message joined by " : " and followed by a blank
            // line.
            DebugLog.messages.add(timeStamp + " : " + data.getString("tag") + " : " + data.getString("msg") + "\n\n");
            return true;
        }
    }

    public static void logError(String str, String msg) {
    }

    public static void logDebug(String str, String msg) {
    }
}
