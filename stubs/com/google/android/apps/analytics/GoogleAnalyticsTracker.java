/*
 * Stand-in for Google Analytics for Mobile (com.google.android.apps.analytics.GoogleAnalyticsTracker).
 * Sends nothing: it keeps every call it is sent in the public list "sent", so a run or test can show it.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The library queues each call for later dispatch; here none is queued.
 */
public final class GoogleAnalyticsTracker {
    /** One line per call, e.g. "session UA-1", "page /index", "event cat/action/label/0", "stop". */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private GoogleAnalyticsTracker() {}

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void startNewSession(String accountId, Context context) {
        sent.add("session " + accountId);
    }

    public void trackPageView(String page) {
        sent.add("page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        sent.add("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void stopSession() {
        sent.add("stop");
    }
}
