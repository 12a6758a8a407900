package common.vsin.utils.image;

import common.vsin.utils.memory.MemoryHelper;

/**
 * Runs on the handler's thread after a download and hands control back to the loader's queue.
 */
final class CompletionTask implements Runnable {

    /************************************************************* VARS */

    final DownloadThread thread;                // Thread for image loading

    /********************************************************* CONSTRUCTORS */

    /**
     * Standard constructor.
     */
    CompletionTask(DownloadThread thread) {
        this.thread = thread;
    }

    /************************************************************* METHODS */

    /**
     * Image thread complete, so decide what to do with this request:
     * update view, add to cache or not.
     */
    public final void run() {
        if (thread.owner.thread != null) {
            // Reads the request through the owner's current thread; with one download at a time,
            // that is this task's thread.
            ImageRequest request = thread.owner.thread.request;
            // If response bitmap was in OK, then add it to cache
            // and update view.
            if (request.bitmap != null) {
                if (request.cacheable)
                    thread.owner.cache.put(request.url, request.bitmap);
                if (request.view != null)
                    request.view.setImageBitmap(request.bitmap);
            } else {
                // Response bitmap was not in OK     => use default image
                if (thread.owner.placeholder != null && request.view != null) {
                    request.view.setImageBitmap(thread.owner.placeholder);
                }
            }
        }
        // Set thread variable to null, that means, it's completed
        thread.owner.thread = null;
        // Cleared before processQueue, which does nothing while loading is true.
        thread.owner.loading = false;
        // Process following requests from queue
        thread.owner.processQueue();
        // Calling GC
        MemoryHelper.collectGarbage();
    }

}
