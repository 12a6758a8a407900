package common.vsin.utils.ui;

import android.app.Activity;

/**
 * Runnable posted to an activity's UI thread to show a toast there.
 */
final class ToastTask implements Runnable {

    final Activity activity;	// activity with toast to show
    final String message; 		// message to show

    ToastTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        // Goes through showToast so the null checks apply here as well.
        ToastMessage.showToast(activity, message);
    }

}
