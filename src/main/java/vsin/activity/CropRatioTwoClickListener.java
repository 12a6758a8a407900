/*
 * Switches the crop view to the activity's second preset aspect ratio and recomputes the crop
 * rectangle. Nothing happens when there is no crop view or the preset is below 0.1, so a zero
 * ratio is ignored.
 */
package vsin.activity;

import android.view.View;

final class CropRatioTwoClickListener implements View.OnClickListener {

    final A_Crop cropActivity;

    CropRatioTwoClickListener(A_Crop cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public final void onClick(View v) {
        if (cropActivity.cropView != null) {
            if (cropActivity.aspectRatio2 < 0.1f) {
                return;
            }
            cropActivity.cropView.setAspectRatio(cropActivity.aspectRatio2);
            cropActivity.cropView.updateCropRect();
        }
    }

}
