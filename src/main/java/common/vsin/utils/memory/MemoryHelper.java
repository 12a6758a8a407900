package common.vsin.utils.memory;

/**
 * Own small helper to call the garbage collector.
 *
 */
public final class MemoryHelper {

    /**
     * Counter of calls since the last GC.
     */
    private static int gcCounter = 0;

    /**
     * Increments the call counter and calls GC once it is above zero.
     */
    public static void collectGarbage() {
        // The counter is reset on every call, so the GC runs on each call.
        gcCounter++;
        if (gcCounter > 0) {
            gcCounter = 0;
            Runtime.getRuntime().gc();
        }
    }

}
