/*
 * Settings screen holding three list positions and, outside the pro build, a push notification
 * switch, all kept in the default SharedPreferences. onCreate fills the three spinners from one
 * shared string-array adapter and selects the stored positions, then sets the checkbox from the
 * stored flag. saveSettings writes the spinner positions and the checkbox back. It runs from back
 * press, onSaveInstanceState and onDestroy, so it can run several times in one visit. Turning the
 * checkbox on or off also registers or unregisters the app with Google's C2DM service.
 */
package vsin.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.log.Logger;
import vsin.settings.FeatureFlags;
import vsin.utils.activity.ActivityUtils;

public class A_Settings
extends Activity {
    private static final String LOG_CATEGORY_NAME = "A_Settings";
    /**
     * Last notification state that was read or saved. saveSettings compares the checkbox with it,
     * so C2DM is contacted only on a real change. It is true when nothing is stored yet.
     */
    private boolean notificationsEnabled = true;
    /**
     * Fallback positions used when no preference exists yet. With these values, 0, 1 and 2 select
     * the first three entries of the shared array for the three spinners.
     */
    private int edgePosition = 0;
    private int mobilePosition = 1;
    private int wifiPosition = 2;

    /**
     * Writes the three spinner indices and the notification flag in one commit. Repeated calls
     * with an unchanged screen rewrite the same values and send no further C2DM request, because
     * notificationsEnabled is updated after the first change.
     */
    private void saveSettings() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (settings == null) {
            Logger.error(LOG_CATEGORY_NAME, "SaveSettings: settings = null");
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        if (editor == null) {
            Logger.error(LOG_CATEGORY_NAME, "SaveSettings: editor = null");
            return;
        }
        Spinner edgeSpinner = (Spinner) findViewById(R.id.Spinner01);
        Spinner mobileSpinner = (Spinner) findViewById(R.id.Spinner02);
        Spinner wifiSpinner = (Spinner) findViewById(R.id.Spinner03);
        // Stores the raw selected index, which onCreate passes straight back to setSelection.
        // Stored values keep their meaning only while the entries of the array keep their order.
        editor.putInt("dialogsettings__edge", edgeSpinner.getSelectedItemPosition());
        editor.putInt("dialogsettings__3g", mobileSpinner.getSelectedItemPosition());
        editor.putInt("dialogsettings__wifi", wifiSpinner.getSelectedItemPosition());
        RelativeLayout notifLayout = (RelativeLayout) findViewById(R.id.relativeLayout_notif);
        CheckBox checkBox = (CheckBox) notifLayout.findViewById(R.id.checkBox1);
        boolean newNotificationsEnabled = checkBox.isChecked();
        // In the pro build the flag is never written and C2DM is never contacted. Example: stored
        // true and the user unticks, so false is saved, the field becomes false and UNREGISTER is
        // sent. A later call from onDestroy then sees no difference and sends nothing.
        if (!FeatureFlags.proVersion &&
            this.notificationsEnabled != newNotificationsEnabled) {
            editor.putBoolean("dialogsettings__enable_notifications", newNotificationsEnabled);
            this.notificationsEnabled = newNotificationsEnabled;
            if (newNotificationsEnabled) {
                Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
                intent.setPackage("com.google.android.gsf");
                // The broadcast PendingIntent in the app extra lets the registration service
                // identify the calling package.
                intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
                intent.putExtra("sender", "c2dm.sender@mail.example");
                startService(intent);
            } else {
                Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
                intent.setPackage("com.google.android.gsf");
                intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
                startService(intent);
            }
        }
        // Nothing is persisted if either early return above fires.
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        Logger.debug(LOG_CATEGORY_NAME);
        // Saves before the default back handling finishes the activity.
        saveSettings();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (icicle != null) {
            ActivityUtils.restoreState();
        }
        // Window flags and requestWindowFeature must come before setContentView, because Android
        // throws when a feature is requested after content is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        this.setContentView(R.layout.dialog_settings);
        ActivityUtils.setTitle(this, getString(R.string.dialog_settings_title));

        // Without preferences the screen can neither show nor store values, so it closes at once.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (settings == null) {
            Logger.error(LOG_CATEGORY_NAME, "settings = null");
            finish();
            return;
        }

        // One adapter backs all three spinners, so they offer the same choices and every stored
        // index points into the same array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
            this, R.array.image_size_params_1, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner edgeSpinner = (Spinner) findViewById(R.id.Spinner01);
        Spinner mobileSpinner = (Spinner) findViewById(R.id.Spinner02);
        Spinner wifiSpinner = (Spinner) findViewById(R.id.Spinner03);
        edgeSpinner.setAdapter(adapter);
        mobileSpinner.setAdapter(adapter);
        wifiSpinner.setAdapter(adapter);

        // Each field serves as the default and is then replaced by the stored value when one
        // exists.
        this.edgePosition = settings.getInt("dialogsettings__edge", this.edgePosition);
        this.mobilePosition = settings.getInt("dialogsettings__3g", this.mobilePosition);
        this.wifiPosition = settings.getInt("dialogsettings__wifi", this.wifiPosition);
        edgeSpinner.setSelection(this.edgePosition);
        mobileSpinner.setSelection(this.mobilePosition);
        wifiSpinner.setSelection(this.wifiPosition);

        RelativeLayout notifLayout = (RelativeLayout) findViewById(R.id.relativeLayout_notif);
        CheckBox checkBox = (CheckBox) notifLayout.findViewById(R.id.checkBox1);
        this.notificationsEnabled = settings.getBoolean("dialogsettings__enable_notifications", this.notificationsEnabled);
        checkBox.setChecked(this.notificationsEnabled);
        TextView textView_1 = (TextView) findViewById(R.id.textView_1);
        // The pro build hides textView_1 and the notification layout, which matches saveSettings
        // ignoring the flag there.
        if (FeatureFlags.proVersion) {
            textView_1.setVisibility(View.GONE);
            notifLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug(LOG_CATEGORY_NAME);
        saveSettings();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(LOG_CATEGORY_NAME);
        this.getApplicationContext();
        // Preferences are saved here as well, since Android does not guarantee onDestroy after the
        // activity is stopped.
        ActivityUtils.saveState();
        saveSettings();
        super.onSaveInstanceState(outState);
    }
}
