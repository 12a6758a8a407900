/*
 * Saves the pro dialog's checkbox state to the default shared preferences every time it changes.
 */
package vsin.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import common.vsin.log.Logger;

final class ProDialogCheckListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Always false, because the constructor is its only assignment, so every change writes the
     * result-screen key rather than the main-screen one.
     */
    final boolean useProAdKey;
    final Activity activity;

    ProDialogCheckListener(Activity activity)
    {
        this.activity = activity;
        useProAdKey = false;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // If the preferences or the editor are unavailable, the change is silently not saved.
        if (sp != null)
        {
            SharedPreferences.Editor edit = sp.edit();
            if (edit != null)
            {

                if (useProAdKey)
                {
                    edit.putBoolean("main_pro_ad_do_not_show_again", isChecked);
                }
                else
                {
                    edit.putBoolean("main_resulscreen_ad_do_not_show_again", isChecked);
                }

                // commit writes synchronously and returns only after the write, on the thread that
                // delivered the check change.
                edit.commit();

                String log = "CreatePRODialog: value changed to " + isChecked;
                Logger.debug("DialogsCreator");
            }
        }

    }

}
