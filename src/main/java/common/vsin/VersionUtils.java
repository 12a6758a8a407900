package common.vsin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version, filled once by init (ActivityUtils.init).
 */
public final class VersionUtils {
    /** The version code, as sent to the analytics. */
    public static String versionCode = "";
    /** The version name, as shown by the About screen. */
    public static String versionName = "";

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(info.versionCode);
            // versionName may be null when the manifest sets none.
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
