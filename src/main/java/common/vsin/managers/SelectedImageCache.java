/*
 * Singleton list of image slots for the current selection. Slots are created empty by addEmptySlot
 * and filled by setImage or replaceWithCopy; a slot counts as filled only while its selected flag
 * is on. Upload progress is kept per slot through setUploadedUrl and read back by
 * countNotUploaded. removeFirst and clearAll release images: a bitmap is recycled only if no other
 * slot here and no selected entry in RecentImageCache holds the same bitmap object, and the files
 * are deleted in every case.
 */
package common.vsin.managers;

import android.content.Context;
import android.graphics.Bitmap;

import common.vsin.entity.ImageForEffect;
import common.vsin.log.Logger;
import common.vsin.managers.files.FilesCache;

import java.util.Calendar;

public final class SelectedImageCache extends ImageCache {

    private static SelectedImageCache instance = null;

    private SelectedImageCache() {
    }

    /**
     * exceptIdx is the slot being released, left out of the sharing check; -1 checks all slots.
     */
    private void releaseEffect(Context context, ImageForEffect effect, int exceptIdx) {

        if (effect == null) {
            return;
        }
        String msg = "clear N" + exceptIdx;
        Logger.debug("M_SelectedImages");

        // recycle bitmap
        Bitmap pb = effect.bitmap;
        if (pb != null && !isBitmapUsedElsewhere(pb, exceptIdx)
                    && !RecentImageCache.getInstance().containsBitmap(pb)) {
            effect.recycleBitmap();
        }
        effect.deleteFiles(context);
    }

    public final static synchronized SelectedImageCache getInstance() {
        if (instance == null) {
            instance = new SelectedImageCache();
        }

        return instance;
    }

    /**
     * Returns 1 after putting a copy of _from into slot _toIndex. It returns -1, with an error
     * log, when the index is outside the list or the source is null, not selected or has no
     * bitmap.
     */
    public final int replaceWithCopy(int _toIndex, ImageForEffect _from) {
        synchronized (lock) {
            int len = items.size();
            int toIndex = _toIndex;
            if (toIndex < 0) {
                Logger.error("M_SelectedImages",
                        "SetURLTo: index < 0, index = " + toIndex);
                return -1;
            } else if (toIndex >= len) {
                Logger.error("M_SelectedImages", "SetURLTo: index >= len, index = "
                        + toIndex + "; len = " + len);
                return -1;
            }

            ImageForEffect src = _from;
            if (src == null) {
                Logger.error("M_SelectedImages", "SetURLTo: src = null");
                return -1;
            } else if (!src.selected) {
                Logger.error("M_SelectedImages", "SetURLTo: src.m_isExist = false");
                return -1;
            } else if (src.bitmap == null) {
                Logger.error("M_SelectedImages", "SetURLTo: src.m_previewBitmap == null");
                return -1;
            }

            ImageForEffect ife = items.get(toIndex);

            if (ife.selected) {
                Logger.error("M_SelectedImages",
                        "SetURLTo: try set url to existed ife");
            }
            // The slot receives a new object built from src, so the slot and _from are never the
            // same object.
            ImageForEffect copy = new ImageForEffect(src);
            items.set(toIndex, copy);

            copy.quality = 2;

            return 1;
        }
    }

    /**
     * Each entry is released with its own index excluded from the sharing check, and then the list
     * is emptied, so the slot count drops to 0, unlike removeFirst.
     */
    public final void clearAll(Context context) {
        synchronized (lock) {
            for (int i = 0; i < items.size(); i++) {
                ImageForEffect ife = items.get(i);
                releaseEffect(context, ife, i);
            }
            items.clear();
        }
        Logger.debug("M_SelectedImages");
    }

    /**
     * Out-of-range index or null bitmap returns silently. A key already present here or in the
     * recent cache is reused as a copy without saving a file; otherwise the bitmap is saved under
     * a new unique name. An image the slot held before is released once the new one is in place.
     */
    public final void setImage(Context context, int _index, String _key, Bitmap _previewBitmap,
            boolean addBitmapToLinks, int quality) {
        synchronized (lock) {
            int len = items.size();
            int index = 0;
            if (_index >= 0 && _index < len) {
                index = _index;
            } else {
                return;
            }

            String key = _key;
            Bitmap previewBitmap = _previewBitmap;
            if (previewBitmap == null)
                return;

            ImageForEffect ife = items.get(index);

            if (ife.selected) Logger.error("M_SelectedImages", "try to SetImageTo to existed ife");
            ImageForEffect old = ife.selected ? ife : null;
            String srcFilePath = null;

            // Entries here are searched before RecentImageCache, so a match in this cache wins; a
            // null key matches neither.
            ImageForEffect src = findImageByKey(key);
            if (src == null)
                src = RecentImageCache.getInstance().findImageByKey(key);

            // if file is already loaded
            if (src != null) {
                // On this path previewBitmap is not used; the copy takes the requested quality.
                ImageForEffect copy = new ImageForEffect(src);
                copy.quality = quality;
                ife = copy;
            } else {
                // An empty slot's own object is reused; a filled slot gets a new object so the old
                // one stays intact for the release below.
                if (old != null) ife = new ImageForEffect();
                srcFilePath = FilesCache.generateUniqueName("FPxIFExS");
                FilesCache.saveBitmap(context, previewBitmap, srcFilePath);

                ife.selected = true;
                ife.bitmap = previewBitmap;
                ife.filePath = srcFilePath;
                ife.key = key;
                ife.uploaded = false;
                ife.timestamp = Calendar.getInstance().getTimeInMillis();
                ife.quality = quality;

                // Registers the key with FilesCache and records that in hasSecondaryFile.
                if (addBitmapToLinks) {
                    FilesCache.addLink(key);
                    ife.hasSecondaryFile = true;
                }
            }
            items.set(index, ife);
            // -1 skips no slot: a bitmap the new image shares with the old one is kept
            if (old != null) releaseEffect(context, old, -1);
        }
    }

    /**
     * Every selected slot with this key is updated, and marked as uploaded for
     * countNotUploaded.
     */
    public final void setUploadedUrl(String key, String url) {
        synchronized (lock) {
            for (ImageForEffect ife: items) {
                if (ife.selected && ife.key.equals(key)) {
                    ife.uploaded = true;
                    ife.uploadedUrl = url;
                }

            }
        }
    }

    public final int removeFirst(final Context context) {
        synchronized (lock) {
            // Returns -1 when there are no slots. Otherwise slot 0 is released and replaced by a
            // new entry, so the slot count stays the same and 1 is returned.
            if (items.size() <= 0) {
                return -1;
            }
            ImageForEffect ife = items.get(0);

            releaseEffect(context, ife, 0);

            ife = new ImageForEffect();
            items.set(0, ife);
            return 1;
        }
    }

    public final ImageForEffect getSelectedImage(int index) {
        synchronized (lock) {
            int curIdx = 0;
            // index counts filled slots only: with slots [filled, empty, filled], index 1 returns
            // the third slot and index 2 returns null.
            for (ImageForEffect ife: items) {
                if (ife != null && ife.selected) {
                    if (curIdx == index) {
                        return ife;
                    } else {
                        ++curIdx;
                    }
                }
            }

            return null;
        }
    }

    public final void addEmptySlot() {
        Logger.debug("M_SelectedImages");

        synchronized (lock) {
            // Appends at the end, so the indexes of existing slots are unchanged.
            items.add(new ImageForEffect());
        }
        Logger.debug("M_SelectedImages");
    }

    /**
     * Counts selected slots, while getSize counts every slot, empty ones included.
     */
    public final int countFilled() {
        synchronized (lock) {
            int cnt = 0;
            for (ImageForEffect ife: items) {
                if (ife.selected) {
                    ++cnt;
                }
            }

            return cnt;
        }
    }


    /**
     * An out-of-range index reports false rather than throwing.
     */
    public final boolean isSlotFilled(int index) {
        synchronized (lock) {
            int len = items.size();
            if (index < 0 || index >= len) {
                return false;
            }
            ImageForEffect ife = items.get(index);
            return ife.selected;
        }
    }
    
    /**
     * Counts filled slots not yet marked by setUploadedUrl.
     */
    public final int countNotUploaded() {
        synchronized (lock) {
            int cnt = 0;
            for (ImageForEffect ife: items) {
                if (ife.selected && !ife.uploaded) {
                    ++cnt;
                }
            }

            return cnt;
        }
    }

    public final int getSize() {
        synchronized (lock) {
            return items.size();
        }
    }

    /**
     * Returns the lowest index that is null or not selected, or -1 when every slot is filled or
     * there are no slots.
     */
    public final int findEmptySlot() {
        synchronized (lock) {
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i) == null || !items.get(i).selected) {
                    return i;
                }
            }

            return -1;
        }
    }
}
