/*
 * Click listener that starts the crop step on the owning photo-choosing activity, whatever view
 * was clicked.
 */
package vsin.activity;

import android.view.View;

final class PhotoClickListener implements View.OnClickListener {
    final A_ChoosePhoto photo;

    PhotoClickListener(A_ChoosePhoto parent) {
        this.photo = parent;
    }

    @Override
    final public void onClick(View v) {
        photo.startCrop();
    }
}
