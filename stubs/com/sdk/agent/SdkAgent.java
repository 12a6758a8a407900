/*
 * Stand-in for the outside SDK agent library (com.sdk.agent.SdkAgent) the app starts from its
 * groups screen. It only records that it was started, so a run or test can see it.
 */
package com.sdk.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class SdkAgent {
    /** The app keys init was called with, in order. */
    public static final List<String> initKeys = new ArrayList<String>();

    private SdkAgent() {}

    public static void init(Context context, String appKey) {
        initKeys.add(appKey);
    }
}
