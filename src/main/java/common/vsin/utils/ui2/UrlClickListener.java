/*
 * Click handler that opens the stored URL with an ACTION_VIEW intent, and does nothing when the
 * activity is null or finishing.
 */
package common.vsin.utils.ui2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UrlClickListener implements View.OnClickListener
{
	final Activity activity;
	final String url;
	
	UrlClickListener(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void onClick(View v) {
		if (activity != null && !activity.isFinishing()) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
		}
	}
}
