/*
 * Applies whatever crop is currently active to the effect first, and only then clears the crop
 * state. Reversing the two calls would apply the cleared state instead.
 */
package vsin.activity;

import android.view.View;

import common.vsin.log.Logger;

final class CropResetClickListener implements View.OnClickListener {

    final A_Crop cropActivity;

    CropResetClickListener(A_Crop cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public final void onClick(View v) {
        Logger.debug("A_Crop");

        cropActivity.applyCropToEffect();

        cropActivity.clearCropState();
    }

}
