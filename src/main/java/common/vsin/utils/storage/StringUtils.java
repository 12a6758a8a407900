package common.vsin.utils.storage;

public final class StringUtils {

    /**
     * Joins a file name prefix and its suffix, e.g. "FPxCACHE" and "0.xml" into "FPxCACHE0.xml".
     */
    public static String join(String prefix, String suffix) {
        // A null part becomes the text "null", as with any Java string concatenation.
        return prefix + suffix;
    }
}
