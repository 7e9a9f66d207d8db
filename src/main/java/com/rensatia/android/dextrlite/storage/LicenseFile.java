/*
 * Stores a short text value in a file as UTF-8 and reads it back with surrounding whitespace
 * trimmed.
 */
package com.rensatia.android.dextrlite.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the ad license file, which holds the trial start time as decimal text.
 */
public class LicenseFile {

    public static void write(Context context, File file, String value) throws IOException {
        // The stream is opened without append, so each write replaces the whole previous content.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public static String read(Context context, File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // A single read may return fewer bytes than asked, so it loops until the buffer is
            // full or the stream ends early (count -1), and only the bytes actually read are
            // decoded.
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0)
                    break;
                read += count;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8).trim();
        } finally {
            in.close();
        }
    }
}
