/*
 * Reveals the photo-source buttons once the camera check is done. The camera button is shown only
 * when the device reports a back or front camera, the gallery button is always shown, and the
 * checking text is hidden. Views may only be changed on the UI thread, so this must run there.
 */
package vsin.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class CameraAvailabilityRunnable implements Runnable {

    final A_ChoosePhoto photoActivity;
    final Button        cameraButton;
    final Button        galleryButton;
    final TextView      checkCameraText;

    CameraAvailabilityRunnable(A_ChoosePhoto photoActivity, Button cameraButton, Button galleryButton, TextView checkCameraText) {
        this.photoActivity = photoActivity;
        this.cameraButton = cameraButton;
        this.galleryButton = galleryButton;
        this.checkCameraText = checkCameraText;
    }

    @Override
    public final void run() {
        PackageManager pm = photoActivity.getPackageManager();
        // One of the two features is enough. With neither, the camera button keeps the visibility
        // it already had.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            cameraButton.setVisibility(View.VISIBLE);
        }
        galleryButton.setVisibility(View.VISIBLE);
        checkCameraText.setVisibility(View.INVISIBLE);
    }

}
