/*
 * Global static feature switches; proVersion picks the about screen's version label.
 */
package vsin.settings;

public final class FeatureFlags {

    public static boolean proVersion = true;
    public static boolean betaMode = false;
    public static boolean analyticsEnabled = true;
    public static boolean crashReporting = true;
}
