package common.vsin.utils.storage;

import android.content.Context;
import android.os.Environment;

import common.vsin.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files on the external storage.
 */
public final class ExternalStorageUtils {

    /**
     * Returns the file name in folder dir of the external storage, creating the folder and, when
     * create is set, the file; null when the storage is not mounted or they cannot be created.
     */
    public static File createFile(Context context, String dir, String name, boolean create) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Logger.error("ExternalStorageUtils", "CreateFile: external storage is not mounted");
            return null;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // exists() is checked first because mkdirs() returns false for a folder that is already
        // there.
        if (!folder.exists() && !folder.mkdirs()) {
            Logger.error("ExternalStorageUtils", "CreateFile: can't create " + folder);
            return null;
        }
        File file = new File(folder, name);
        if (create) {
            try {
                // createNewFile returns false for an existing file, which is not treated as
                // failure, so an existing file is returned as is.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    /**
     * Writes the bytes to the file name at the root of the external storage; false on failure.
     */
    public static boolean saveBytesToFile(Context context, String name, byte[] data) {
        // create is false because FileOutputStream creates or truncates the file itself.
        File file = createFile(context, "", name, false);
        if (file == null || data == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                // Closed in finally so a failed write still releases the stream; the IOException
                // then yields false.
                fos.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("ExternalStorageUtils", "SaveBytesToFile: error while writing " + file);
            return false;
        }
    }
}
