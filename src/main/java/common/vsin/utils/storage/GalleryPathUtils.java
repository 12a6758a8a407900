package common.vsin.utils.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Paths of the images the gallery picker returns.
 */
public final class GalleryPathUtils {

    /**
     * A file Uri gives its path, a content Uri the file path the media store keeps for it; null
     * when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, so column 0 below is the path.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            // Any exception from the query or the read leaves path null instead of reaching the
            // caller.
            e.printStackTrace();
        } finally {
            // Reached on every path, including after an exception, so the cursor is never left
            // open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
