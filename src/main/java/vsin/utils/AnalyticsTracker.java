/*
 * Static wrapper around one shared GoogleAnalyticsTracker. startSession must run first, because
 * every tracking call does nothing while the tracker field is null, and endSession stops the
 * session and clears the field. Error events whose label parses to a number between 1000 and 1003,
 * either sign, are merged into one "error_100x" action.
 */
package vsin.utils;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import common.vsin.log.Logger;

import vsin.settings.FeatureFlags;

public final class AnalyticsTracker
{

    /**
     * Null means no session is running; all tracking calls check this before sending.
     */
    private static GoogleAnalyticsTracker tracker = null;

    public static void endSession()
    {
        if (tracker != null)
        {
            tracker.stopSession();
            tracker = null;
        }
    }

    public static void trackPageView(String url)
    {
        // Null, empty and whitespace-only URLs are dropped.
        if (tracker != null && url != null && url.trim().compareTo("") != 0)
        {
            tracker.trackPageView(url);
        }
    }

    public static void trackEvent(String category, String action)
    {
        trackEventWithValue(category, action, "", 0);
    }

    public static void trackEventWithValue(String category, String action, String label, int value)
    {
        if (tracker != null)
        {
            if (action.equals("error"))
            {
                try
                {
                    // For example, label "-1002" becomes 1002, is in range and is sent as
                    // error_100x. A non-numeric label such as "" throws NumberFormatException,
                    // which is swallowed so the event falls through to the normal path.
                    int pattern = Math.abs(Integer.parseInt(label));
                    if (pattern >= 1000 && pattern <= 1003)
                    {
                        tracker.trackEvent(category, "error_100x", label, value);
                        String log = "processing category: actions is [error_100x]; label is [" + label + "]";
                        Logger.debug("GoogleAnalitics");
                        return;
                    }
                }
                catch (Throwable ignored)
                {

                }
            }
            tracker.trackEvent(category, action, label, value);
            if (category.compareTo("processing") == 0)
            {
                String log = "processing category: actions is [" + action + "]; label is [" + label + "]";
                Logger.debug("GoogleAnalitics");
            }
        }
    }

    public static boolean startSession(Activity activity)
    {
        // A null activity clears the field, which turns every later tracking call into a no-op,
        // and reports false.
        if (activity == null)
        {
            tracker = null;
            return false;
        }
        else
        {
            // Any running session is stopped before the shared instance starts a new one.
            if (tracker != null)
            {
                tracker.stopSession();
                tracker = null;
            }
            tracker = GoogleAnalyticsTracker.getInstance();
            // The pro flag picks which account id the session is started with.
            if (FeatureFlags.proVersion)
            {
                tracker.startNewSession("YOUR_ANALYTICS_ID_PRO", activity);
            }
            else
            {
                tracker.startNewSession("YOUR_ANALYTICS_ID_FREE", activity);
            }

            return true;
        }
    }
}
