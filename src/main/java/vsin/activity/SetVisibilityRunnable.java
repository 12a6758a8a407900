/*
 * Applies the given View visibility constant, such as VISIBLE or INVISIBLE, to the activity's next
 * button on the UI thread. It does nothing while the button is still null.
 */
package vsin.activity;

final class SetVisibilityRunnable implements Runnable {

    final A_ChoosePhoto photoActivity;
    final int           visibility;

    SetVisibilityRunnable(A_ChoosePhoto photoActivity, int visibility) {
        this.photoActivity = photoActivity;
        this.visibility = visibility;
    }

    @Override
    public final void run() {
        if (photoActivity.m_next_button != null) {
            photoActivity.m_next_button.setVisibility(visibility);
        }
    }

}
