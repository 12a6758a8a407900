/*
 * Positive button of the pro dialog: it cancels the dialog, opens the store listing with a market:
 * VIEW intent, then reports the click to analytics.
 */
package vsin.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import common.vsin.log.Logger;

final class OpenMarketClickListener implements DialogInterface.OnClickListener
{
    final Activity activity;

    OpenMarketClickListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();

        try
        {
            Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=com.example.proedition&referrer=utm_source%3DFreeEdition%26utm_medium%3Dpopup%2520bunner%26utm_campaign%3DFreeEdition"));
            activity.startActivity(marketIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String log = "CreatePRODialog: activity not found => EMULATOR DETECTED :)";
            Logger.error("DialogsCreator", log);
        }

        // Tracking runs even when the store launch failed, and its own failures are only printed.
        try
        {
            AnalyticsTracker.trackEventWithValue("pro_version_banner", "click", "welcome_popup", 1);
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

}
