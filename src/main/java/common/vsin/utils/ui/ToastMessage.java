package common.vsin.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import common.vsin.log.Logger;

/**
 *Display toasts independent on activity/thread
 *
 */

public final class ToastMessage {

    /**
     * You can show toasts outside the UI thread,
     * it runs the toast on the activity's UI thread.
     */
    public static void showActivityToast(Activity activity, String str) {
        // Toasts for a finishing activity are dropped with a logged error.
        if (activity != null && !activity.isFinishing()) {
            if (str == null) {
                Logger.error("ToastMessage", "str == null");
                return;
            }
            // Hands off to the UI thread, so this may be called from any thread.
            activity.runOnUiThread(new ToastTask(activity, str));
        } else {
            Logger.error("ToastMessage", "activity == null "
                    + "|| activity.isFinishing()");
        }
    }

    /**
     * You use it when already running on the UI thread.
     *
     * @param context context with toast
     * @param message message to show
     */
    public static void showToast(Context context, String message) {
        if (context == null || message == null) {
            if (context == null) {
                Logger.error("ToastMessage", "context = null");
            } else {
                Logger.error("ToastMessage", "message = null");
            }
            return;
        }
        try {
            // Must run on a thread with a Looper; failures are logged instead of thrown.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
