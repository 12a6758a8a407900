/*
 * Commits the crop view's selection, applies it to the current effect and closes the crop screen
 * with result 0. This order makes sure the crop is applied before finishing.
 */
package vsin.activity;

import android.view.View;

final class CropConfirmClickListener implements View.OnClickListener {

    final A_Crop cropActivity;

    CropConfirmClickListener(A_Crop cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public final void onClick(View v) {
        cropActivity.cropView.confirm();
        cropActivity.applyCropToEffect();
        cropActivity.finishWithResult(0);
    }

}
