package vsin.utils.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.quweizhaopian.R;

import common.vsin.log.Logger;
import vsin.activity.A_About;
import vsin.activity.A_FAQ;
import vsin.activity.A_Settings;

/**
 * Base of the groups list, the effects grid and the photo chooser: the main menu (Reload,
 * Settings, FAQ, About) and the error dialogs. It leaves onCreate and the content view to the
 * subclasses, which request the custom title themselves.
 */
public class MyActivityWithMainMenu extends Activity {

	/**
	 * Item ids for onOptionsItemSelected. They must differ from each other and from any ids a
	 * subclass adds.
	 */
	private static final int MENU_RELOAD = 1;
	private static final int MENU_SETTINGS = 2;
	private static final int MENU_FAQ = 3;
	private static final int MENU_ABOUT = 4;

	/** Screens that hold groups reload them here; this screen has nothing to reload. */
	protected void reloadGroups() {
		// Logs only.
		Logger.debug("MyActivityWithMainMenu");
	}

	/**
	 * Error dialog with an OK button. cancelable lets Back close it too; finishOnClose closes
	 * the screen when the dialog closes.
	 */
	public void showErrorDialog(String msg, boolean cancelable, boolean finishOnClose) {
		ErrorDialogCloseListener closeListener = new ErrorDialogCloseListener(this, finishOnClose);
		// One listener serves OK and cancel, so both end the same way.
		new AlertDialog.Builder(this)
			.setMessage(msg)
			.setCancelable(cancelable)
			.setPositiveButton(getString(R.string.OK), closeListener)
			.setOnCancelListener(closeListener)
			.show();
	}

	/**
	 * Connection error dialog: Retry runs reloadGroups, Cancel closes the dialog (and the screen
	 * when finishOnClose is set).
	 */
	public void showConnectionErrorDialog(String msg, boolean cancelable, boolean finishOnClose) {
		ErrorDialogCloseListener closeListener = new ErrorDialogCloseListener(this, finishOnClose);
		// With cancelable false, Back does nothing here; the user must pick Retry or Cancel.
		new AlertDialog.Builder(this)
			.setMessage(msg)
			.setCancelable(cancelable)
			.setPositiveButton(getString(R.string.retry), new RetryClickListener(this))
			.setNegativeButton(getString(R.string.Cancel), closeListener)
			.setOnCancelListener(closeListener)
			.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items go in group 0, and the fourth argument orders them: Reload first, About last.
		menu.add(0, MENU_RELOAD, 0, R.string.menu_reload);
		menu.add(0, MENU_SETTINGS, 1, R.string.menu_settings);
		menu.add(0, MENU_FAQ, 2, R.string.menu_faq);
		menu.add(0, MENU_ABOUT, 3, R.string.menu_about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_RELOAD:
				reloadGroups();
				return true;
			case MENU_SETTINGS:
				startActivity(new Intent(this, A_Settings.class));
				return true;
			case MENU_FAQ:
				startActivity(new Intent(this, A_FAQ.class));
				return true;
			case MENU_ABOUT:
				startActivity(new Intent(this, A_About.class));
				return true;
			default:
				// Other ids go to Activity, so items a subclass adds need the subclass's own
				// override.
				return super.onOptionsItemSelected(item);
		}
	}
}
