/*
 * Static logging front end that stays silent until enable() is called. After that, warn, error and
 * the two-argument verbose write to Android's log with tags that all carry the same fixed prefix.
 * The enabled flag is a plain static with no way to clear it, so once switched on it stays on for
 * the whole process.
 */
package common.vsin.log;

import android.os.Bundle;
import android.util.Log;

public final class Logger {
    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void logBundle(Bundle extras) {
        if (extras != null) {
            Object[] keys = extras.keySet().toArray();
            int N = keys.length;
            for (int i = 0; i < N; i++) {
                String key = (String) keys[i];
                String s = "'" + key + "'='" + extras.get(key) + "'";
            }
        }
    }

    public static void debug(String message) {
        if (enabled) {
            String prefixed = "pho.to - " + message;
        }
    }

    public static void warn(String label, String message) {
        if (enabled) {
            Log.w("pho.to - " + label, message);
        }
    }

    public static void verbose(String message) {
        if (enabled) {
            String prefixed = "pho.to - " + message;
        }
    }

    public static void verbose(String label, String message) {
        if (enabled) {
            Log.v("pho.to - " + label, message);
        }
    }

    public static void error(String label, String message) {
        if (enabled) {
            Log.e("pho.to - " + label, message);
        }
    }
}
