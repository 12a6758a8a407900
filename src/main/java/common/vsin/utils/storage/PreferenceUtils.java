package common.vsin.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import common.vsin.log.Logger;

/**
 * Helper functions for work with storing values in Shared Preferences
 * and reading from it
 */
public final class PreferenceUtils {

    /**
     * Returns the value mapped by 'key' if it exists or null.
     *
     * @param context Context
     * @param key     Preference key
     * @return String
     */
    public static synchronized String getString(Context context, String key) {
        // Null means either no key was given, no preferences object was available, or no value is
        // stored under the key; callers cannot tell these apart.
        String result = null;

        if (key == null) {
            Logger.verbose("SharedPreferencesUtils",
                    "GetSharedPreferenceString: key == null");
            return result;
        }
        // Always reads the app-wide default preferences file, so keys share one namespace with
        // every other user of that file.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings == null) {
            Logger.verbose("SharedPreferencesUtils",
                    "GetSharedPreferenceString: settings = null");
        } else {
            result = settings.getString(key, null);
        }
        return result;
    }

    /**
     * Stores a key-value pair in the default Shared Preferences
     *
     * @param context Context
     * @param key     Preference key
     * @param value   Preference value
     * @return true if the value was written
     */
    public static synchronized boolean putString(Context context,
                                                 String key, String value) {

        boolean result = false;
        // A null value is refused rather than treated as a removal, so this method never deletes a
        // key.
        if (key == null || value == null) {

            Logger.verbose("SharedPreferencesUtils", "SetSharedPreferenceString: key == null || value == null");
            return result;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings == null) {
            Logger.verbose("SharedPreferencesUtils",
                    "SetSharedPreferenceString: settings = null");
            return result;
        }
        // Writes go through an editor and only take effect once committed.
        SharedPreferences.Editor editor = settings.edit();
        if (editor == null) {
            Logger.verbose("SharedPreferencesUtils",
                    "SetSharedPreferenceString: editor = null");
            return result;
        }
        editor.putString(key, value);
        // commit() writes synchronously and its own result is ignored, so true only means the
        // write was attempted.
        editor.commit();
        result = true;
        return result;
    }
}
