/*
 * Shows an about screen in full screen with a custom title bar, fills a version label and makes
 * four icons open web pages when tapped. Saving and restoring state is handed to ActivityUtils:
 * onSaveInstanceState calls saveState, and onCreate calls restoreState only when it receives a
 * saved bundle, meaning the activity is being recreated.
 */
package vsin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quweizhaopian.R;

import common.vsin.log.Logger;
import common.vsin.VersionUtils;
import common.vsin.utils.ui2.CommonUIUtils;
import vsin.settings.FeatureFlags;
import vsin.utils.activity.ActivityUtils;

public class A_About extends Activity {
        
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (savedInstanceState!=null) {
			ActivityUtils.restoreState();
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView, so moving this
        // below the layout call would throw at runtime.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        
        setContentView(R.layout.dialog_about);
        ActivityUtils.setTitle(this, getString(R.string.dialog_about_title));
        android.widget.TextView versionView = (android.widget.TextView) findViewById(R.id.TextView01);               
        // The label is the pro or the plain version string, depending on FeatureFlags.proVersion,
        // followed by the version name in parentheses.
        versionView.setText(getString(FeatureFlags.proVersion?R.string.dialog_about_version_pro:R.string.dialog_about_version)+ " (" + VersionUtils.versionName + ")");
        
        ImageView webIcon = (ImageView) findViewById(R.id.ImageView04);
        ImageView twitterIcon = (ImageView) findViewById(R.id.imageView1);
        ImageView facebookIcon = (ImageView) findViewById(R.id.imageView2);
        ImageView vkIcon = (ImageView) findViewById(R.id.imageView3);
        
        CommonUIUtils.setUrlClickListener(this, twitterIcon, "http://www.twitter.com/samplestudio");
        CommonUIUtils.setUrlClickListener(this, facebookIcon, "http://www.facebook.com/SampleStudio");
        CommonUIUtils.setUrlClickListener(this, vkIcon, "http://vkontakte.ru/samplestudio");
        CommonUIUtils.setUrlClickListener(this, webIcon, "http://www.samplestudio.example");

    }

	/** сохранение состояния */
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.debug("A_About");
		this.getApplicationContext();
		// Saves shared state before the framework writes its own view state to the bundle.
		ActivityUtils.saveState();
		super.onSaveInstanceState(savedInstanceState);
	}
}
