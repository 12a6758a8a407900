package common.vsin.utils.image;

import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloading thread for image loader class.
 *
 */
final class DownloadThread extends Thread {

    /**************************************************************** VARS */

    final ImageLoader owner;                     // Instance of owner class
    /**
     * Kept in a field so the code after the try block can disconnect it whatever path the download
     * took.
     */
    private HttpURLConnection connection;        // HTTP Connection to download an image
    /**
     * Created on the constructing thread, which must have a Looper; the completion task then runs
     * on that thread.
     */
    final Handler handler = new Handler();       // Handler to send image thread responses
    final Runnable postTask = new CompletionTask(this);  // Downloading result task
    public ImageRequest request;                 // ImageRequest to download

    /********************************************************* CONSTRUCTORS */

    public DownloadThread(ImageLoader owner, ImageRequest request) {
        this.owner = owner;
        this.request = request;
    }

    /************************************************************* METHODS */

    /**
     * Downloads image from specified URL and posts completion task.
     */
    public final void run() {
        this.connection = null;
        InputStream stream = null;
        try {
            // Any failure from here to the decode leaves request.bitmap null, which the completion
            // task treats as a failed download.
            this.connection =
                    (HttpURLConnection) new URL(request.url).openConnection();
            this.connection.setDoInput(true);
            // A server that stalls times out after a minute, like HttpHelper's requests.
            this.connection.setConnectTimeout(60000);
            this.connection.setReadTimeout(60000);
            this.connection.connect();
            stream = this.connection.getInputStream();
            // decodeStream returns null for data it cannot decode, which is handled the same way
            // as a network failure.
            request.bitmap = BitmapFactory.decodeStream(stream);
            // Close connection
            this.connection.disconnect();
        } catch (Exception e) {
            // Download failed; the request keeps a null bitmap
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers the exception path, where the disconnect inside the try block was skipped.
        if (this.connection != null)
            this.connection.disconnect();
        this.connection = null;
        // Always posted, on success or failure, so the loader's loading flag is always cleared and
        // the queue keeps moving.
        this.handler.post(this.postTask);
    }

}
