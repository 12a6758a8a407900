/*
 * Switches the crop screen to the image whose index is the clicked view's Integer tag. The current
 * crop is applied to the effect before the selection changes. A null tag would throw at intValue.
 */
package vsin.activity;

import android.view.View;

import common.vsin.log.Logger;

final class CropTagClickListener implements View.OnClickListener {

    final A_Crop cropActivity;

    CropTagClickListener(A_Crop cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public final void onClick(View v) {
        Integer index = (Integer) v.getTag();
        String logMessage = "clicked on: " + index;
        Logger.debug("A_Crop");

        cropActivity.applyCropToEffect();

        cropActivity.setSelectedImage(index.intValue());
    }

}
