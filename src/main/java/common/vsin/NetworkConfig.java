/*
 * Chooses the JPEG size for uploads from the type of the active connection and the user's three
 * stored choices, clamps the choice into range, and wraps it with the fixed endpoints in a new
 * UploadConfig on each call.
 */
package common.vsin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import common.vsin.managers.opeapi.UploadConfig;

/**
 * Builds the upload settings for the current connection: the image size is the one A_Settings
 * stores for EDGE, 3G or Wi-Fi (positions of image_size_params_1: small, medium, large).
 */
public final class NetworkConfig {
    /**
     * Indexed by the stored position: 0 gives 640, 1 gives 1024 and 2 gives 1600.
     */
    private static final int[] imageSizes = {640, 1024, 1600};

    public static UploadConfig getNetworkConfig(Context context, boolean alternativeMode) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Same defaults as A_Settings.
        int position = settings.getInt("dialogsettings__3g", 1);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, the 3G choice read above stays.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null) {
            // Every connection type other than TYPE_MOBILE uses the Wi-Fi choice.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                position = settings.getInt("dialogsettings__wifi", 2);
            } else {
                // Only the five listed slow subtypes switch to the EDGE choice; any other mobile
                // subtype keeps the 3G value.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        position = settings.getInt("dialogsettings__edge", 0);
                        break;
                }
            }
        }
        // A stored position out of range is pulled back, e.g. 5 becomes 2 (1600) and -1 becomes 0
        // (640), so the array index cannot fail.
        position = Math.max(0, Math.min(imageSizes.length - 1, position));
        return new UploadConfig("http://upload.host.example/upload",
                "http://api.host.example/session",
                "http://api.host.example/result?request_id=",
                imageSizes[position]);
    }
}
