/*
 * Singleton list of recently used images, each stamped with the time it was added. addEffect
 * appends an image once and refreshes its timestamp. trim later drops unselected entries, entries
 * older than 22 hours and entries flagged by markAllReleasable, then removes from the front until
 * nine remain. A dropped image always has its files deleted, but its bitmap is recycled only when
 * no other slot here and no selected slot in SelectedImageCache holds the same bitmap object.
 */
package common.vsin.managers;

import android.content.Context;
import android.graphics.Bitmap;

import common.vsin.entity.ImageForEffect;
import common.vsin.log.Logger;

import java.util.Calendar;

public final class RecentImageCache extends ImageCache {

    private static RecentImageCache instance = null;
    private static boolean modified = false;


    private RecentImageCache() {
    }

    /**
     * exceptIdx is the image's own slot, left out of the sharing check so the image does not count
     * as sharing with itself.
     */
    private void releaseEffect(Context context, ImageForEffect effect, int exceptIdx) {

        if (effect == null)
            return;

        String msg = "clear N" + exceptIdx;
        Logger.debug("M_RecentlyUsedImages");
        // recycle bitmap
        Bitmap pb = effect.bitmap;
        if (pb != null && !isBitmapUsedElsewhere(pb, exceptIdx)
                && !SelectedImageCache.getInstance().containsBitmap(pb)) {
            effect.recycleBitmap();
        }
        effect.deleteFiles(context);
    }

    public final static synchronized RecentImageCache getInstance() {
        if (instance == null) {
            instance = new RecentImageCache();
        }

        return instance;
    }

    private synchronized void removeExpired(Context context) {
        if (items == null) {
            return;
        }
        boolean goAgain = true;
        while (goAgain) {
            goAgain = false;
            for (int i = 0; i < items.size(); ++i) {
                ImageForEffect ife = items.get(i);
                long curTimestamp = Calendar.getInstance().getTimeInMillis();
                long diff = curTimestamp - ife.timestamp;
                // 22 * 60 * 60 * 1000 = 79,200,000 ms, that is, 22 hours since addEffect last
                // stamped the image.
                if (diff > 22 * 60 * 60 * 1000) {
                    String msg = "destroy recently image by time, cause time diff = " + diff;
                    Logger.debug("M_RecentlyUsedImages");

                    releaseEffect(context, ife, i);
                    // Removing shifts later entries down, so the scan restarts from index 0 after
                    // each removal.
                    items.remove(i);
                    goAgain = true;
                    break;
                }
            }
        }
    }

    // drops empty, expired and releasable images and keeps at most 9
    public final void trim(Context context) {
        synchronized (lock) {
            synchronized (lock) {
                boolean goAgain = true;
                while (goAgain) {
                    goAgain = false;
                    for (int i = 0; i < items.size(); ++i) {
                        ImageForEffect ife = items.get(i);
                        if (ife == null || !ife.selected) {
                            items.remove(i);
                            goAgain = true;
                            break;
                        }
                    }
                }
            }

            removeExpired(context);

            synchronized (lock) {
                boolean goAgain = true;
                while (goAgain) {
                    goAgain = false;
                    for (int i = 0; i < items.size(); ++i) {
                        ImageForEffect ife = items.get(i);
                        if (ife != null && ife.releasable) {
                            releaseEffect(context, ife, i);
                            items.remove(i);

                            goAgain = true;
                            break;
                        }
                    }
                }
            }

            // New images are appended, so index 0 is the oldest; with 12 entries left, three are
            // released from the front.
            while (items.size() > 9 && items.size() > 0) {
                ImageForEffect ife = items.get(0);
                releaseEffect(context, ife, 0);
                items.remove(0);
            }
        }
    }

    public final void addEffect(ImageForEffect effect) {
        synchronized (lock) {
            effect.timestamp = Calendar.getInstance().getTimeInMillis();
            // An image already present keeps its place but gets the new timestamp, which restarts
            // its expiry.
            if (!items.contains(effect)) {
                items.add(effect);
            }

            modified = true;
        }
    }

    /**
     * Marks every entry, so the next trim releases all of them.
     */
    public final void markAllReleasable() {
        synchronized (lock) {
            for (ImageForEffect ife: items) {
                if (ife != null) {
                    ife.releasable = true;
                }
            }
        }
    }
}
