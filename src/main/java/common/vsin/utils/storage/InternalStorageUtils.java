package common.vsin.utils.storage;

import android.content.Context;
import android.graphics.Bitmap;

import common.vsin.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files in the app's internal files directory, named by bare file names.
 */
public final class InternalStorageUtils {

    public static boolean fileExists(Context context, String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }

    /**
     * Returns false when the file cannot be written.
     */
    public static boolean writeFile(Context context, String fileName, byte[] data) {
        try {
            // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                // Only IOException becomes false; a null data throws out of this method.
                fos.write(data);
            } finally {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("InternalStorageUtils", "WriteFile: error while writing " + fileName);
            return false;
        }
    }

    public static InputStream openInputStream(Context context, String fileName) throws FileNotFoundException {
        return context.openFileInput(fileName);
    }

    /** Saves the bitmap as a JPEG of the given quality */
    public static void saveBitmapToInternal(Context context, Bitmap bitmap, String fileName, int quality) throws IOException {
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            // quality runs from 0 to 100, as Bitmap.compress takes it; the stream is closed even
            // when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } finally {
            fos.close();
        }
    }

    /**
     * A name with a path separator is taken as a path of its own, any other name as a file of the
     * internal directory.
     */
    public static boolean deleteFile(Context context, String fileName) {
        // Context.deleteFile rejects names containing a path separator, so such names go to
        // File.delete instead.
        if (fileName.contains("/") || fileName.contains("\\")) {
            return new File(fileName).delete();
        }
        return context.deleteFile(fileName);
    }

    /**
     * Creates the file in the internal directory, writable by other apps too (the camera writes
     * into it); null when it cannot be created.
     */
    public static File getInternalFile(Context context, String fileName) {
        // An existing file is kept; createNewFile only creates a missing one.
        File file = context.getFileStreamPath(fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // ownerOnly false makes the file writable by all users, not only this app, so the camera
        // can write into it.
        file.setWritable(true, false);
        return file;
    }
}
