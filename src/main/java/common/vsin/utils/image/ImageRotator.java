/*
 * Reads a file's EXIF orientation tag and applies the matching flip or rotation to an already
 * decoded bitmap. Tag values 2 to 8 each build a Matrix; 1, a missing tag (read as -1) or any
 * other value leave the bitmap as it is. The file's EXIF is read before the bitmap is looked at.
 */
package common.vsin.utils.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

import common.vsin.log.Logger;

/**
 * Rotates bitmap depends on a orientation (picture can be saved
 * with some orientation in a Exif .jpeg file.
 */
public final class ImageRotator {

    /**
     * Returns null when the EXIF cannot be read, even for a non-null bitmap; otherwise returns a
     * new transformed bitmap, or originalBitmap itself when no transform applies or it fails.
     */
    public static Bitmap rotateByExif(String filePath, Bitmap originalBitmap) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("ImageRotator", "GetRightImageByExif: error in getting exif from : "
                    + filePath);
            return null;
        }
        // Orientation from EXIF.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                -1);
        // Matrix to transorm bitmap.
        Matrix mat = null;
        String msg = "GetRightImageByExif: EXIF orientation = " + orientation;
        Logger.debug("ImageRotator");
        // Orientation 1 is the normal layout, so only 2 to 8 need a matrix; for example, 6 turns
        // the image 90 degrees.
        if (orientation > 1 && orientation <= 8) {
            if ((orientation > 0) && (orientation <= 8)) {
                // If it wrong orientation.
                mat = new Matrix();
                switch (orientation) {
                    case 2: // flip horizontal
                        mat.postScale(-1, 1);
                        break;
                    case 3: // rotate 180
                        mat.postRotate(180);
                        break;
                    case 4: // vertical flip
                        mat.postScale(1, -1);
                        break;
                    // post* calls append, so the scale happens first and the rotation is applied
                    // to the flipped image.
                    case 5: // transpose
                        mat.postScale(1, -1);
                        mat.postRotate(90);
                        break;
                    case 6: // rotate 90
                        mat.postRotate(90);
                        break;
                    case 7: // transvers
                        mat.postScale(-1, 1);
                        mat.postRotate(90);
                        break;
                    case 8: // rotate 270
                        mat.postRotate(270);
                        break;
                }
            }
            // If we have original photo and matrix, try to create new bitmap
            // With right transforming matrix.
            if ((originalBitmap != null) && (mat != null)) {
                try {
                    // The new bitmap replaces originalBitmap only on success; if either catch
                    // runs, the caller gets the unrotated input.
                    originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                            originalBitmap.getWidth(),
                            originalBitmap.getHeight(), mat,
                            true);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    Logger.error("ImageRotator", "GetRightImageByExif: "
                            + "OutOfMemory error while createBitmap");
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
        return originalBitmap;
    }

}
