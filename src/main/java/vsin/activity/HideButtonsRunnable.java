/*
 * Hides the camera and gallery buttons with INVISIBLE, so they keep their layout space.
 * CameraAvailabilityRunnable later makes them visible again. This is packaged as a Runnable
 * because view changes must happen on the UI thread.
 */
package vsin.activity;

import android.view.View;
import android.widget.Button;

final class HideButtonsRunnable implements Runnable {

    final A_ChoosePhoto photoActivity;
    final Button        cameraButton;
    final Button        galleryButton;

    HideButtonsRunnable(A_ChoosePhoto photoActivity, Button cameraButton, Button galleryButton) {
        this.photoActivity = photoActivity;
        this.cameraButton = cameraButton;
        this.galleryButton = galleryButton;
    }

    @Override
    public final void run() {
        cameraButton.setVisibility(View.INVISIBLE);
        galleryButton.setVisibility(View.INVISIBLE);
    }

}
