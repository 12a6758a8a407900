package common.vsin.utils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Loads images from network and displays them in specified
 * ImageView. If you ask to display a new image in a view, a pending
 * request for the same view is dropped from the queue.
 * Singleton class.
 */
public final class ImageLoader {

    /**************************************************************** VARS */

    private static ImageLoader instance;     // Singleton instance
    /**
     * Keyed by URL; entries are only added for requests marked cacheable, and nothing is ever
     * removed.
     */
    HashMap cache = new HashMap();           // Cache of downloaded bitmaps by URL
    Bitmap placeholder;             // Bitmap to display if download fails
    private Queue queue = new LinkedList();  // Queue - for images
    boolean loading = false;                 // is loader loading
    DownloadThread thread;                   // Thread used for loading photo

    /********************************************************* CONSTRUCTORS */

    private ImageLoader() {
    }

    /************************************************************* METHODS */

    /**
     * Returns Singleton instance of this class.
     */
    public static ImageLoader getInstance() {
        // Lazy creation with no synchronization, so the first call must come from a single thread,
        // normally the UI thread.
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /* Processes requests queue, asynchronously downloading images from URLs. */
    final void processQueue() {
        // Get first request from queue and run new thread with it
        if (!loading) {
            for (Iterator it = queue.iterator(); it.hasNext(); ) {
                // Set before inspecting the request so the flag stays true while a download thread
                // runs; reset below when the request is served from cache.
                loading = true;
                ImageRequest request = (ImageRequest) it.next();
                it.remove();
                // Only an uncached URL starts a thread, and the loop stops there, so at most one
                // download runs at a time.
                if (cache.get(request.url) == null) {
                    // Create new download thread
                    // and forward request object to it
                    thread = new DownloadThread(this, request);
                    // Start loading image
                    thread.start();
                    break;
                } else if (request.view != null) {
                    request.view.setImageBitmap((Bitmap) cache.get(request.url));
                }
                // A cache hit finished synchronously, so the loop goes on to the next queued
                // request.
                loading = false;
            }
        }
    }

    /**
     * Synchronous call does check for local cache and queue.
     */
    public final void displayImage(ImageView view, String url) {
        if (cache.get(url) != null) {
            if (view != null)
                view.setImageBitmap((Bitmap) cache.get(url));
        } else {
            if (view != null)
                view.setImageBitmap(null);
            // Removes at most one earlier request, matched by view when a view is given, otherwise
            // by URL, so a reused view shows only its latest image; with neither there is nothing
            // to match.
            for (Iterator it = queue.iterator(); it.hasNext(); ) {
                if (view != null) {
                    if (view.equals(((ImageRequest) it.next()).view)) {
                        it.remove();
                        break;
                    }
                } else if (url != null) {
                    // Called on the argument, so queued requests with a null URL simply do not
                    // match.
                    if (url.equals(((ImageRequest) it.next()).url)) {
                        it.remove();
                        break;
                    }
                } else {
                    break;
                }
            }
            // Create new request and add it to queue
            ImageRequest newRequest = new ImageRequest(this, view, url);
            // Queued even when an identical request is already downloading, so the same URL can be
            // fetched twice.
            queue.add(newRequest);
            // Process Queue
            processQueue();
        }
    }

}
