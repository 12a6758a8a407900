package common.vsin;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared map of values read from the settings, e.g. the processing banner titles by language.
 */
public final class MapCache {
    /**
     * A plain HashMap, not synchronized, so use it from one thread only.
     */
    public static final Map<String, String> cache = new HashMap<String, String>();
}
