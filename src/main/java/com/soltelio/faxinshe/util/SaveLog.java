/*
 * Writes one timestamped line per request outcome, tagged success or error, both to logcat and to
 * a text file; the two public savers differ only in that tag.
 */
package com.soltelio.faxinshe.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Request log: every reply and error is appended to mxr.txt on the storage root,
 * which MainActivity uploads.
 */
public class SaveLog {
    private static final String TAG = "SaveLog";

    public static void SaveSuccess(String url, String response) {
        write("success", url, response);
    }

    public static void SaveError(String url, String error) {
        write("error", url, error);
    }

    /** A profile reply as it is logged: without the bank card number and the real name. */
    public static String loggable(String reply) {
        // Blanks the string values of bankCode and name anywhere in the text, so
        // {"bankCode":"123","name":"x"} becomes {"bankCode":"","name":""}. Numeric values don't
        // match and are kept.
        return reply.replaceAll("\"(bankCode|name)\":\"[^\"]*\"", "\"$1\":\"\"");
    }

    /**
     * Synchronized so that lines from different threads don't interleave in the file. The writer
     * opens in append mode, and a failed write is only logged.
     */
    private static synchronized void write(String kind, String url, String text) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                + " " + kind + " " + url + " " + text + "\n";
        Log.d(TAG, line);
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "mxr.txt"), true)) {
            writer.write(line);
        } catch (IOException e) {
            Log.w(TAG, "log not written: " + e.getMessage());
        }
    }
}
