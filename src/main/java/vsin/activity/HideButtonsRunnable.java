package vsin.activity;

import android.view.View;
import android.widget.Button;

/**
 * Hides both source buttons; it touches views, so it must run on the UI thread.
 */
final class HideButtonsRunnable implements Runnable {

    final A_ChoosePhoto photoActivity;
    final Button        galleryButton;
    final Button        cameraButton;

    HideButtonsRunnable(A_ChoosePhoto photoActivity, Button galleryButton, Button cameraButton) {
        this.photoActivity = photoActivity;
        this.galleryButton = galleryButton;
        this.cameraButton = cameraButton;
    }

    @Override
    public final void run() {
        galleryButton.setVisibility(View.INVISIBLE);
        cameraButton.setVisibility(View.INVISIBLE);
    }

}
