/*
 * Puts the given message into the text view and makes the view visible. It is packaged as a
 * Runnable so the change can be posted to the UI thread, where views may be changed.
 */
package vsin.activity;

import android.view.View;
import android.widget.TextView;

final class ShowMessageRunnable implements Runnable {

    final A_ChoosePhoto photoActivity;
    final TextView      text;
    final String        tempMessage;

    ShowMessageRunnable(A_ChoosePhoto photoActivity, TextView text, String tempMessage) {
        this.photoActivity = photoActivity;
        this.text = text;
        this.tempMessage = tempMessage;
    }

    @Override
    public final void run() {
        text.setText(tempMessage);
        text.setVisibility(View.VISIBLE);
    }

}
