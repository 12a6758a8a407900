/*
 * Lookups over the shared image list: index access returns null outside the range, and key and
 * bitmap matches skip any entry whose selected flag is off.
 */
package common.vsin.managers;

import android.graphics.Bitmap;

import common.vsin.entity.ImageForEffect;

import java.util.ArrayList;

/**
 * List of image slots guarded by lock; only entries with selected set count as holding an image.
 * The lock is one object shared by every cache, because each cache checks the other's bitmaps
 * while holding it.
 */
public class ImageCache {

    /**
     * May hold unselected placeholder entries; subclasses fill, replace and remove entries while
     * holding lock.
     */
    protected ArrayList<ImageForEffect> items = new ArrayList<ImageForEffect>();
    protected static final Object lock = new Object();

    public final int getCount() {
        synchronized (lock) {
            return items.size();
        }
    }

    public final ImageForEffect getImageAt(int index) {
        synchronized (lock) {
            if (index < 0 || index >= items.size())
                return null;
            return items.get(index);
        }
    }

    public final ImageForEffect findImageByKey(String key) {
        synchronized (lock) {
            if (key == null) {
                return null;
            }
            // Returns the first selected entry with an equal key.
            for (ImageForEffect ife: items) {
                if (ife.selected && ife.key.equals(key)) {
                    return ife;
                }
            }
            return null;
        }
    }

    public final boolean containsBitmap(Bitmap previewBitmap) {
        synchronized (lock) {
            for (ImageForEffect ife: items) {
                // Bitmaps are compared by reference, so an equal copy does not count.
                if (ife.selected && ife.bitmap == previewBitmap) {
                    return true;
                }
            }
            return false;
        }
    }

    public final boolean isBitmapUsedElsewhere(Bitmap pb, int idx) {
        synchronized (lock) {

            for (int i = 0; i < items.size(); i++) {
                // The slot at idx is left out of the check; an idx of -1 checks every slot.
                if (i == idx) {
                    continue;
                }
                ImageForEffect ife = items.get(i);
                if (ife.selected && ife.bitmap == pb) {
                    return true;
                }
            }
            return false;
        }
    }

    public final Bitmap getBitmapAt(int index) {
        synchronized (lock) {
            if (index < 0 || index >= items.size())
                return null;

            ImageForEffect ife = items.get(index);
            // An unselected slot yields null even if its bitmap field is set.
            Bitmap bmp = (ife.selected ? ife.bitmap : null);
            return bmp;
        }
    }

}
