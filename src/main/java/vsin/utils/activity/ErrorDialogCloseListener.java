package vsin.utils.activity;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK, Cancel or Back on an error dialog: the dialog closes, and the screen with it when
 * finishOnClose is set.
 */
final class ErrorDialogCloseListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final Activity activity;
	final boolean finishOnClose;

	ErrorDialogCloseListener(Activity activity, boolean finishOnClose) {
		this.activity = activity;
		this.finishOnClose = finishOnClose;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only a button click dismisses here; a cancel has already closed the dialog.
		dialog.dismiss();
		close();
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Back finishes the screen just as OK does, when finishOnClose is set.
		close();
	}

	private void close() {
		if (finishOnClose) {
			activity.finish();
		}
	}
}
