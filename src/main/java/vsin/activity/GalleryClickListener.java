/*
 * Opens a picker for any image type through ACTION_GET_CONTENT, so the user can choose an existing
 * photo. It clears the current selection and sets the load state to gallery mode first. The result
 * returns to A_ChoosePhoto under request code 1000, which keeps it apart from the camera's 1001.
 */
package vsin.activity;

import android.content.Intent;
import android.view.View;

import common.vsin.status.holder.ErrorCode;

final class GalleryClickListener implements View.OnClickListener {

    final A_ChoosePhoto photoActivity;

    GalleryClickListener(A_ChoosePhoto photoActivity) {
        this.photoActivity = photoActivity;
    }

    @Override
    public final void onClick(View v) {
        photoActivity.clearSelection();
        common.vsin.status.holder.LoadStateHolder.setLoadState(ErrorCode.IN_GALLERY_MODE);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 1000 - code with which we will identify this request
        photoActivity.startActivityForResult(intent, 1000);
    }

}
