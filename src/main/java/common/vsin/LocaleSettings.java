package common.vsin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

/**
 * Device id and language, filled once by init (ActivityUtils.init).
 */
public final class LocaleSettings {
    /** A stable id of this install; also the licence obfuscator's device id. */
    public static String appName = null;
    /** The device language code, e.g. "en", "ko". */
    public static String language = "en";

    public static void init(Context context) {
        language = Locale.getDefault().getLanguage();
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        appName = prefs.getString("device_id", null);
        // Generated once per install and kept in the private "device" prefs, so later starts reuse
        // it.
        if (appName == null) {
            appName = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before init returns.
            prefs.edit().putString("device_id", appName).commit();
        }
    }
}
