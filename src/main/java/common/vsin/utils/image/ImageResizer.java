package common.vsin.utils.image;

import android.graphics.Bitmap;

import common.vsin.log.Logger;

/**
 * Class to do resize images.
 */
public final class ImageResizer {

    /**
     * Resize bitmap, keeping its aspect ratio.
     *
     * @param inputBitmap   bitmap to resize
     * @param desiredWidth  width which bitmap should have at most
     * @param desiredHeight height which bitmap should have at most
     * @return scaled bitmap, the input bitmap if no scaling is needed,
     * null on error or null input
     */
    public static Bitmap resize(Bitmap inputBitmap, int desiredWidth,
                                int desiredHeight) {
        if (inputBitmap != null) {
            int curWidth = inputBitmap.getWidth();
            int curHeight = inputBitmap.getHeight();

            // A non-positive limit means no scaling at all, not a zero-sized result.
            if ((desiredWidth <= 0) || (desiredHeight <= 0)) {
                return inputBitmap;
            }
            // Only shrinks; a bitmap already within both limits is returned as the same object.
            if ((desiredWidth >= curWidth) && (desiredHeight >= curHeight)) {
                return inputBitmap;
            }
            Bitmap newBitmap;
            try {
                float ratioWidth = (float) desiredWidth / curWidth;
                float ratioHeight = (float) desiredHeight / curHeight;
                // The smaller ratio keeps both sides within bounds, e.g. 800x600 into 400x400
                // gives ratios 0.5 and 0.667, so 0.5 and 400x300.
                float ratio = Math.min(ratioWidth, ratioHeight);
                // The cast truncates, so a side can end up one pixel under the exact product; it is
                // kept at one pixel at least.
                newBitmap = Bitmap.createScaledBitmap(inputBitmap,
                        Math.max(1, (int) (curWidth * ratio)),
                        Math.max(1, (int) (curHeight * ratio)), true);
            } catch (OutOfMemoryError ex) {
                Logger.error("ImageResizer", "ResizeBitmap: OutOfMemory error");
                newBitmap = null;
            }
            return newBitmap;
        }
        return null;
    }

}
