/*
 * Makes the clicked row the activity's selected line, reading the row from the view's Integer tag,
 * and then refreshes the buttons to match. A tag that is not an Integer makes the cast throw.
 */
package vsin.activity;

import android.view.View;

final class ChoosePhotoClickListener implements View.OnClickListener {

    final A_ChoosePhoto photoActivity;

    ChoosePhotoClickListener(A_ChoosePhoto photoActivity) {
        this.photoActivity = photoActivity;
    }

    @Override
    public final void onClick(View v) {
        int currentSelectedLine = (Integer) v.getTag();
        photoActivity.setCurrentSelectedLine(currentSelectedLine);
        photoActivity.updateButtonVisibility();
    }
    
}
