package vsin.utils.activity;

import android.content.DialogInterface;

/**
 * Retry on the connection error dialog: loads the groups again.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
	final MyActivityWithMainMenu activity;

	RetryClickListener(MyActivityWithMainMenu activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before the reload, so an error dialog shown by the reload is the
		// only one left on screen.
		dialog.dismiss();
		activity.reloadGroups();
	}
}
