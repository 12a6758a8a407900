/*
 * Stand-in for the outside loader library (com.loader.LoaderStarter) the app starts from its
 * groups screen. It only records that it was started, so a run or test can see it.
 */
package com.loader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class LoaderStarter {
    /** The activities start was called with, in order. */
    public static final List<Activity> started = new ArrayList<Activity>();

    private LoaderStarter() {}

    public static void start(Activity activity) {
        started.add(activity);
    }
}
