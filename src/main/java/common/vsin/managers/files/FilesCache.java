/*
 * Keeps a shared list of file names with reference counts, so one stored file can be held by
 * several users. saveBitmap writes a bitmap to internal storage and registers a link, and addLink
 * raises a count or creates an entry at one. removeLink lowers the count and deletes the file and
 * its entry once the count reaches zero. generateUniqueName probes numbered names until one
 * overlaps no entry, and each scan or change of the list runs under one lock object.
 */
package common.vsin.managers.files;

import android.content.Context;
import android.graphics.Bitmap;

import common.vsin.log.Logger;
import common.vsin.utils.storage.InternalStorageUtils;
import common.vsin.utils.storage.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class FilesCache {
    /**
     * addLink only adds a name that has no entry, so names are unique; every scan still skips null
     * entries.
     */
    private static ArrayList<FileLinksObject> links = new ArrayList<>();
    private static final Object lock = new Object();

    /**
     * Counts up from 0, joining the prefix with i followed by .jpg, and returns the first result
     * that hasLink reports as free. The name is not reserved until addLink or saveBitmap registers
     * it.
     */
    public static String generateUniqueName(String prefixName) {
        int i = 0;
        while (true) {
            String res = StringUtils.join(prefixName, String.valueOf(i) + ".jpg");
            if (hasLink(res)) {
                i++;
            } else {
                return res;
            }
        }
    }

    /**
     * Walks the list under the lock and makes one debug call per entry, null entries included; it
     * runs after each addLink and removeLink.
     */
    private static void printLinks() {
        if (links == null) {
            Logger.error("FilesCache", "Print: m_list = null");
            return;
        }
        synchronized (lock) {
            for (int i = 0; i < links.size(); i++) {
                if (links.get(i) != null) {
                    String.format("%d: %d - %s", Integer.valueOf(i), Integer.valueOf(links.get(i).linkCount), links.get(i).fileName);
                    Logger.debug("FilesCache");
                } else {
                    String.format("%d: %s", Integer.valueOf(i), "null");
                    Logger.debug("FilesCache");
                }
            }
        }
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap != null && fileName != null && !fileName.equals("")) {
            // This is always 100: max(50, 100) is 100, and min(100, 100) is 100.
            int quality = Math.min(100, Math.max(50, 100));
            try {
                InternalStorageUtils.saveBitmapToInternal(context, bitmap, fileName, quality);
                // The link is registered only when the save does not throw, so a failed write
                // leaves the counts unchanged.
                addLink(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lowers the count of the entry with this exact name; at zero or below, the file is deleted
     * and the entry dropped. A name with no entry changes nothing.
     */
    public static void removeLink(Context context, String fileName) {
        if (links == null) {
            Logger.error("FilesCache", "RemoveLink: m_list = null");
        } else if (fileName == null) {
            Logger.error("FilesCache", "RemoveLink: filename = null");
        } else {
            synchronized (lock) {
                for (FileLinksObject obj : links) {
                    if (obj == null || !obj.fileName.equals(fileName)) {
                        continue;
                    }
                    obj.linkCount--;
                    String.format("link (removed) count = %d for %s", Integer.valueOf(obj.linkCount), fileName);
                    Logger.debug("FilesCache");
                    if (obj.linkCount <= 0) {
                        // a bare file name refers to the app's internal files directory
                        if (!fileName.contains("/") && !fileName.contains("\\") && context != null) {
                            // For example, photo0.jpg becomes the files directory path followed by
                            // /photo0.jpg; a name with either kind of slash is used as given.
                            fileName = context.getFilesDir() + "/" + fileName;
                        }
                        InternalStorageUtils.deleteFile(context, fileName);
                        // The list changes while the for-each is running, so the break below must
                        // follow it, or the next step of the loop could throw
                        // ConcurrentModificationException.
                        if (links.remove(obj)) {
                            String.format("file removed: %s", fileName);
                            Logger.debug("FilesCache");
                        } else {
                            String.format("error during file removing: %s", fileName);
                            Logger.debug("FilesCache");
                        }
                    }
                    break;
                }
            }
            printLinks();
        }
    }

    /**
     * An exact name match gains one link, and a new name gets an entry with a count of one.
     */
    public static void addLink(String fileName) {
        if (links == null) {
            Logger.error("FilesCache", "RemoveLink: m_list = null");
        } else if (fileName == null) {
            Logger.error("FilesCache", "AddLink: filename = null");
        } else {
            synchronized (lock) {
                Iterator<FileLinksObject> it = links.iterator();
                boolean found = false;
                while (it.hasNext()) {
                    FileLinksObject obj = it.next();
                    if (obj != null && obj.fileName.equals(fileName)) {
                        obj.linkCount++;
                        found = true;
                        String.format("link (added) count = %d for %s", Integer.valueOf(obj.linkCount), fileName);
                        Logger.debug("FilesCache");
                        break;
                    }
                }
                if (!found) {
                    FileLinksObject cur = new FileLinksObject(fileName);
                    links.add(cur);
                    String.format("link (created) count = %d for %s", Integer.valueOf(cur.linkCount), fileName);
                    Logger.debug("FilesCache");
                }
            }
            printLinks();
        }
    }

    // a name is taken when it and a known link contain one another
    private static boolean hasLink(String fileName) {
        // A null list or a null name counts as free.
        if (links == null || fileName == null) {
            return false;
        }
        synchronized (lock) {
            Iterator<FileLinksObject> it = links.iterator();
            FileLinksObject obj;
            do {
                if (!it.hasNext()) {
                    return false;
                }
                obj = it.next();
            } while (obj == null || !obj.fileName.contains(fileName) && !fileName.contains(obj.fileName));
            return true;
        }
    }
}
