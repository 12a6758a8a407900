package common.vsin.utils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Class for holding information about anything
 * you request to download and display in a view.
 */

final class ImageRequest {

    /***********************************************************************
     * VARS */

    final ImageLoader loader;                 // Instance of owner loader
    /**
     * May be null; the loader and the completion task skip display in that case.
     */
    public ImageView view;                    // Place for image to be displayed
    public String url;                        // URL of image
    public Bitmap bitmap;                     // Bitmap of this request
    /**
     * False by default and never set in the constructor, so a request is only cached if the caller
     * sets this.
     */
    public boolean cacheable;

    /***********************************************************************
     * CONSTRUCTOR */

    public ImageRequest(ImageLoader loader, ImageView view, String url) {
        //owner loader
        this.loader = loader;
        this.view = view;
        //url to fill view
        this.url = url;
        //loaded image bitmap
        bitmap = null;
        //does bitmap needed to be cached?
        cacheable = false;
    }

}
