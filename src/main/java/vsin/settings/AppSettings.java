/*
 * Process-wide mutable settings held in static fields, plus a shared map of named values.
 */
package vsin.settings;

import java.util.HashMap;
import java.util.Map;

public final class AppSettings {

    public static double scale = 0.5;
    public static boolean enabled = true;
    public static boolean debugMode = false;
    public static boolean verbose = false;
    public static Map<String, Object> values = new HashMap<String, Object>();
}
