/*
 * Decodes an image file into a Bitmap reduced by an integer sample size, so its longer side comes
 * near a requested maximum. It first reads only the image bounds, derives the sample size from
 * them, and then decodes the pixels with that size. It returns null on bad arguments, an
 * out-of-memory error or a failed decode.
 */
package common.vsin.managers.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import common.vsin.log.Logger;
import common.vsin.utils.memory.MemoryHelper;

public final class BitmapLoader {
    public static Bitmap decodeScaled(String filename, int max_size) {
        Bitmap res = null;
        if (filename == null) {
            Logger.error("FileLoaderKernel", "LoadBitmapFromFile: filename = null");
        } else if (max_size <= 0) {
            Logger.error("FileLoaderKernel", "LoadBitmapFromFile: max_size <= 0");
        } else {
            MemoryHelper.collectGarbage();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
            opt.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(filename, opt);
            } catch (OutOfMemoryError e2) {
                Logger.error("FileLoaderKernel", "LoadBitmapFromFile: out of memory error for 1 decoding file");
                e2.printStackTrace();
                return null;
            }
            int curW = opt.outWidth;
            int curH = opt.outHeight;
            String.format("max_size = %d", Integer.valueOf(max_size));
            Logger.debug("FileLoaderKernel");
            String.format("current image sizes: w=%d, h=%d", Integer.valueOf(curW), Integer.valueOf(curH));
            Logger.debug("FileLoaderKernel");
            int dim = Math.max(curW, curH);
            int sampleSize = 1;
            // Finds the smallest divisor that makes the longer side fit, then steps back one, so
            // the result can stay above max_size. Example: 3000x2000 with max_size 1024 gives 1500
            // at divisor 2 and 1000 at divisor 3, so the loop stops at 3 and the decode uses 2,
            // which is about 1500x1000.
            while (dim > max_size) {
                sampleSize++;
                dim = Math.max(curW, curH) / sampleSize;
            }
            if (sampleSize > 1) {
                sampleSize--;
            }
            String.format("sampleSize = %d", Integer.valueOf(sampleSize));
            Logger.debug("FileLoaderKernel");
            byte[] temp = new byte[16384];
            // Fresh options leave inJustDecodeBounds false, so this decode produces pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTempStorage = temp;
            options.inSampleSize = sampleSize;
            try {
                res = BitmapFactory.decodeFile(filename, options);
            } catch (OutOfMemoryError e) {
                Logger.error("FileLoaderKernel", "LoadBitmapFromFile: out of memory error for 2 decoding file");
                e.printStackTrace();
                return null;
            }
            if (res == null) {
                Logger.error("FileLoaderKernel", "LoadBitmapFromFile: res = null");
            } else {
                String.format("after sampleSize: w=%d, h=%d", Integer.valueOf(res.getWidth()), Integer.valueOf(res.getHeight()));
                Logger.debug("FileLoaderKernel");
            }
        }
        return res;
    }
}
