/*
 * Main screen that lists effect groups and starts the loads that fill them. On a fresh start
 * onCreate builds the group catalogue in EffectGroupManager; after recreation it reads
 * versionLoaded from the bundle instead. It then binds the list to a GroupsAdapter and, while data
 * is missing, shows a wait dialog and starts a VersionLoader. XML, featured and notification loads
 * report through the Handler fields, each built around this activity. Picking a group opens
 * A_EffectsGrid and picking an effect opens A_ChoosePhoto, and their results come back through
 * onActivityResult. Service binding and purchase observation are paired across onStart and onStop,
 * and onDestroy stops loads and closes dialogs.
 */
package vsin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loader.LoaderStarter;
import com.quweizhaopian.R;
import com.sdk.agent.SdkAgent;

import common.vsin.LocaleSettings;
import common.vsin.VersionUtils;
import common.vsin.entity.Effect;
import common.vsin.entity.groups.GroupType;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;
import common.vsin.status.LoadStatus;
import common.vsin.status.holder.ErrorCode;
import common.vsin.status.holder.LoadStateHolder;
import common.vsin.utils.memory.MemoryHelper;
import common.vsin.utils.ui.notifications.NotificationDownloader;

import java.util.ArrayList;
import java.util.Iterator;

import vsin.app.adapters.GroupsAdapter;
import vsin.billing.ProductId;
import vsin.billing.PurchaseObserver;
import vsin.loader.FeaturedGroupLoader;
import vsin.loader.VersionLoader;
import vsin.loader.XmlPatchesLoader;
import vsin.service.ResourcesWorkerService;
import vsin.settings.FeatureFlags;
import vsin.utils.AnalyticsTracker;
import vsin.utils.EffectsGroupsInitializer;
import vsin.utils.DialogState;
import vsin.utils.DialogsCreator;
import vsin.utils.activity.MyActivityWithMainMenu;
import vsin.utils.activity.ActivityUtils;
import vsin.utils.helpers.EffectGroupFlags;

public class A_GroupsList extends MyActivityWithMainMenu
{
		/**
		 * Replaced each time loadGroups does not return early; onDestroy stops it through its
		 * cancelled flag.
		 */
		XmlPatchesLoader groupsLoadTask = null;
		FeaturedGroupLoader featuredLoadTask = null;
	    VersionLoader versionLoadTask = null;
	    /**
	     * Saved under "t16_funnyphoto__m_versionLoaded" and read back in onCreate. While it is
	     * false, onCreate shows the wait dialog and starts a VersionLoader, and isWaitDialogNeeded
	     * reports true.
	     */
	    boolean versionLoaded = false;
	    GroupsAdapter groupAdapter = null;
	    boolean destroyed = false;
        /**
         * Dismissed and cleared whenever a templates or holiday popup actually shows, and in
         * reloadGroups and onDestroy.
         */
        AlertDialog pendingDialog;

	/**
	 * The single tracked popup; dismissPopup closes it before a new one is built, so only one is
	 * referenced at a time.
	 */
	AlertDialog popupDialog = null;

	/**
	 * Built lazily by checkLicense and reused by later calls; onDestroy calls its onDestroy.
	 */
	private com.android.vending.licensing.LicenseChecker licenseChecker = null;
	
		// диалог ожидания загрузки групп
	ProgressDialog waitDialog = null;
	/**
	 * Raw list taken from the templates popup; updateNewBadges walks it as RelativeLayout badge
	 * views and skips null entries.
	 */
	ArrayList layouts = null;
	/**
	 * Non-null means the activity was recreated from a bundle; loadGroups uses this to skip
	 * reloading groups that are already loaded.
	 */
	private Bundle savedState = null;

	private PurchaseObserver purchaseObserver = null;

    /**
     * Bound in onStart through bindResourcesService and unbound in onStop.
     */
    private ServiceConnection resourcesConnection = new GroupsServiceConnection(this);


	private final Handler versionHandler =  new VersionHandler(this);

		final Handler mainHandler = new ProgressMessageHandler(this);
		
	/**
	 * Called from onNewIntent only after both the full and the featured group loads have finished.
	 */
	void handleExtras(Intent intent) {
				if (intent == null) {
					Logger.debug(tag);
					return;
				}
				Bundle extras = intent.getExtras();
				if (extras == null) {
					Logger.debug(tag);
					return;
				}
				// Only a notification id triggers work; an intent without one is just logged.
				String id = extras.getString("extras_notification_id");

				if (id != null) {
					String msg = "id = " + id; 
					Logger.debug(tag);

					if (id != null) {
						// Closes any popup and shows the wait dialog, if onCreate created one,
						// while a new LoaderThread runs the download. Its results arrive on
						// loadHandler.
						dismissPopup();
						if (waitDialog != null && waitDialog.isShowing() == false) {
							waitDialog.show();
						}

						NotificationDownloader downloader = new NotificationDownloader();
						downloader.setHandler(loadHandler);

						LoaderThread thread = new LoaderThread(this, downloader, id);
						thread.start();
					}
				}
				else
				{
					Logger.debug(tag);
				}

	}
	/**
	 * Receives the NotificationDownloader results started by handleExtras.
	 */
	private final Handler loadHandler = new GroupsListNotificationHandler(this);

    /**
     * Passed to each XmlPatchesLoader built in loadGroups.
     */
    final Handler groupsLoadHandler =  new GroupsListLoadHandler(this);

    /**
     * Passed to each FeaturedGroupLoader built in startFeaturedTask.
     */
    private final Handler featuredLoadHandler = new GroupsListFeaturedHandler(this);

		
		// Adds a caricature effect to the given group
		private static void addCaricature(
				String groupName,
				String effectName, String effectLabel, int imageResId, int itemId,
				boolean pay)
		{
			// Always files the effect under the CARICATURE group type; the flags and ids are
			// passed through to setCaricature unchanged.
			Effect effect = new Effect();
			effect.setCaricature(effectName, effectLabel, imageResId, itemId, pay);
			EffectGroupManager.addEffectToGroup(GroupType.CARICATURE, groupName, effect);
		}

        /**
         * Starts A_EffectsGrid with request code 0, which onActivityResult handles. callBuy adds
         * needToOpenPayDialog, as onActivityResult does for the caricature group. A null name is
         * logged and ignored.
         */
        private synchronized void openGroupScreen(String name, boolean callBuy)
        {
		if (name == null)
		{
                    Logger.error(tag, "RunEffectsActivity: groupname = null");
                    return;
		}

		Intent i = new Intent();
		i.setClass(this, A_EffectsGrid.class);
		i.putExtra("groupName", name);

		if(callBuy)
		{
                    i.putExtra("needToOpenPayDialog", true);
		}
		startActivityForResult(i, 0);
	}

		// Shows the templates popup and keeps its layouts for the "new" badges
		void createTemplatesPopup(String title, String message, ArrayList items)
		{
			// Showing a dialog on a finishing activity can throw a BadTokenException, so the popup
			// is skipped.
			if (isFinishing())
			{
                            Logger.error(tag, "CreatePopup_Templates: activity is finished");
                            return;
			}

			dismissPopup();
			DialogState popup = DialogsCreator.createTemplatesDialog(this, title, message, items, new GroupsListEffectHandler(this));
			// The layouts are kept so updateNewBadges can toggle this popup's badges. A null
			// dialog leaves pendingDialog untouched.
			layouts = popup.layouts;
			popupDialog = popup.dialog;
			if (popupDialog != null)
			{
				if (pendingDialog != null)
				{
					pendingDialog.dismiss();
					pendingDialog = null;
				}
				popupDialog.show();
			}
		}
	
		/**
		 * Request code 1 gets the same result handling as code 0 in onActivityResult; the method
		 * locks on the activity, like openGroupScreen.
		 */
		final synchronized void openEffectScreen(String name)
		{
			if (name == null)
			{
                            Logger.error(tag, "RunEffectActivity: effectName = null");
                            return;
			}
			
			Intent i = new Intent();
			i.setClass(this, A_ChoosePhoto.class);
			i.putExtra("effectName", name);
			startActivityForResult(i, 1);
		}

		void createHolidayPopup(String title, String message, ArrayList items)
		{
			if (isFinishing())
			{
                            Logger.error(tag, "CreatePopup_Holiday: activity is finished");
                            return;
			}

			dismissPopup();
			// Unlike the templates popup, this leaves layouts unchanged, so updateNewBadges still
			// walks the views of an earlier templates popup.
			popupDialog = DialogsCreator.createHolidayDialog(this, title, message, items);
			if (popupDialog != null)
			{
				if (pendingDialog != null)
				{
					pendingDialog.dismiss();
					pendingDialog = null;
				}
				popupDialog.show();
			}
		}


		final void checkLicense()
		{

                // Built once per activity; later calls reuse the same checker and policy.
                if (licenseChecker == null)
                {
                    final String publicKey = com.android.vending.billing.m.b();
                    final byte[] SALT =  com.android.vending.licensing.AESObfuscator.a;


                    final String deviceId = LocaleSettings.appName;
                    final String packageName = getPackageName();

                    final com.android.vending.licensing.AESObfuscator vsPo = new com.android.vending.licensing.AESObfuscator(SALT, packageName, deviceId);

                    final com.android.vending.licensing.ServerManagedPolicy policy = new com.android.vending.licensing.ServerManagedPolicy(this, vsPo);
                    licenseChecker = new com.android.vending.licensing.LicenseChecker(this, policy, publicKey);
                }

		// Each call starts a new access check, and its outcome goes to a fresh LicenseCallback.
		licenseChecker.checkAccess(new LicenseCallback(this));
		}
		
		// закрытие диалога
		final void dismissPopup()
		{
			// Dismisses only a showing dialog but always drops the reference.
			if (popupDialog != null && popupDialog.isShowing())
			{
                            popupDialog.dismiss();
			}
			popupDialog = null;
		}
		

				// загрузка групп
		final void loadGroups()
		{
			// After recreation with load state SUCCESFULL, no XML load runs; only the featured
			// load starts, and only if EffectGroupManager.isLoaded() is false. A fresh start, with
			// savedState null, always reloads.
			if(savedState != null && EffectGroupManager.getLoadState() == LoadStatus.SUCCESFULL)
			{
                            if(EffectGroupManager.isLoaded() == false)
                            {
                                startFeaturedTask();
                            }
                            return;
			}


			// Errors from building or starting the loader are only printed; no retry follows.
			try {
					groupsLoadTask =  new XmlPatchesLoader(this, groupsLoadHandler);
                groupsLoadTask.execute();

			} catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		/**
		 * Reads the intent that started the activity, not one passed to onNewIntent later, because
		 * setIntent is never called here.
		 */
		boolean hasNotificationExtra()
		{
			Intent intent = getIntent();
			if (intent == null)
			{
				Logger.debug(tag);
			}
			else
			{
				Bundle extras = intent.getExtras();
				if (extras == null)
				{
					Logger.debug(tag);
				}
				else if (extras.getString("extras_notification_id") != null)
				{
					return true;
				}
			}
			return false;
		}
		
		final synchronized void updateNewBadges()
		{
			if(layouts != null)
			{
				Iterator<RelativeLayout> it = layouts.iterator();
				while(it.hasNext())
				{
					RelativeLayout lsrt = it.next();
					if(lsrt != null)
					{
                        // The flags are reloaded once per badge, and every badge gets the same
                        // result: hidden once F_GROUP_NEW is purchased, visible otherwise.
                        EffectGroupFlags.load();

						lsrt.setVisibility(EffectGroupFlags.isPurchased(this, ProductId.F_GROUP_NEW) ? View.INVISIBLE : View.VISIBLE);
					}	
				}
			}
		}
		
		
	final void refreshGroupsOnUi()
		{
			Logger.debug(tag);
		    // runOnUiThread runs the task at once when already on the UI thread and posts it
		    // otherwise, so this works from any thread.
		    runOnUiThread(new GroupsListRefreshTask(this));			
		}
		
		
	final void startFeaturedTask()
		{
			// Builds a new loader on every call; it takes no parameters and reports to
			// featuredLoadHandler.
			featuredLoadTask = new FeaturedGroupLoader(featuredLoadHandler);
			featuredLoadTask.execute((String[]) null);
		}

		void showLicenseErrorDialog()
		{
			// Same guard as the popups: no dialog is built on a finishing activity.
			if (isFinishing())
			{
                            Logger.error(tag, "ShowLicenseErrorDialog: activity is finishing");
                            return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.access_denied));
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_license, null);
			TextView errorText = (TextView) layout.findViewById(R.id.textView1);
			TextView linkText = (TextView) layout.findViewById(R.id.textView2);
			errorText.setText(getString(R.string.err_network_or_licensing));
			linkText.setText(getString(R.string.link_pro));
			builder.setView(layout);
			builder.setCancelable(true);
			builder.setOnCancelListener(new LicenseDialogCancelListener(this));
			builder.setPositiveButton(getString(R.string.retry), new LicenseRetryListener(this));
			builder.setNegativeButton(getString(R.string.Cancel), new LicenseCancelListener(this));
			// The dialog is not kept in a field, so onDestroy does not dismiss it. Retry, cancel
			// and back-cancel each have their own listener.
			builder.create().show();
		}


		final void bindResourcesService()
		{
			Intent serviceIntent = new Intent(this, ResourcesWorkerService.class);
			// BIND_AUTO_CREATE creates the service if needed and keeps it alive while the binding
			// lasts.
			bindService(serviceIntent, resourcesConnection, Context.BIND_AUTO_CREATE);
		}

		// The wait dialog is still needed while the version load is not done.
		final boolean isWaitDialogNeeded()
		{
			return versionLoaded == false;
		}


        /**
         * Public entry point that opens a group without the pay dialog.
         */
        public final synchronized void openGroup(String groupName)
        {
            openGroupScreen(groupName, false);
        }

	
	@Override
	protected final void reloadGroups() 
	{
            // Closes both dialogs, reloads the groups and restarts the version check. Each call
            // replaces versionLoadTask, so onDestroy cancels only the latest one. In a recreated
            // activity, loadGroups may skip the XML load.
            super.reloadGroups();
			if(pendingDialog != null)
			{
				pendingDialog.dismiss();
				pendingDialog = null;
			}

            if(popupDialog != null)
            {
                popupDialog.dismiss();
                popupDialog = null;
            }

			loadGroups();

			try
			{
					versionLoadTask =  new VersionLoader(this, versionHandler);
					versionLoadTask.execute((String[]) null);					
			}	
			catch(Exception ex){}
	}
		
		
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        Logger.debug(tag);
        MemoryHelper.collectGarbage();
		// Child screens that end without RESULT_OK cause no action.
		if (resultCode != RESULT_OK)
		{
			final String r = "onActivityResult != RESULT_OK, it equals = " + resultCode;
			
            Logger.debug(tag);
		
			
			return;
		}
		else
		{
			// For request codes 0 and 1 the result is read as an ErrorCode under "res". Only
			// GOTO_CARICATURE_GROUP acts, reopening the caricature group with its pay dialog; any
			// other code is ignored.
			if(requestCode == 0 || requestCode == 1)
			{
				ErrorCode res = (ErrorCode)data.getSerializableExtra("res");
				
				if(res == null)
				{
					Logger.error(tag, "onActivityResult: res = null");
					return;
				}
				
				switch (res)
				{
                    case GOTO_CARICATURE_GROUP:
                        openGroupScreen("group_caricature", true);
                        return;

                    default:
                        return;
				}
			}
		}
		
	}
    /**
     * Back always finishes this activity.
     */
    public void onBackPressed() {
        finish();
    }
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug(tag);

        // Kept for loadGroups, which uses it to detect recreation.
        savedState = savedInstanceState;

		// The load state restarts at BEGIN on every create, fresh or restored.
		LoadStateHolder.setLoadState(ErrorCode.BEGIN);
		
		// Only a fresh start builds the catalogue: 22 groups, each with a type, a string id, a
		// label and an icon. A recreated activity restores versionLoaded and the shared state
		// instead.
		if(savedState == null)
        {
			ActivityUtils.init(this);
			final String msg = "imei=" + LocaleSettings.appName;
			Logger.debug(tag);

            EffectGroupManager.createGroup(GroupType.FEATURED, "group_paid_animation", getString(R.string.group_featured), R.drawable.group_featured);
			EffectGroupManager.createGroup(GroupType.NEW, "group_new", getString(R.string.group_new), R.drawable.group_new);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "real", getString(R.string.group_real), R.drawable.group_real);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "face", getString(R.string.group_face), R.drawable.group_face);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "art", getString(R.string.group_art), R.drawable.group_art);
			EffectGroupManager.createGroup(GroupType.STYLIZED, "stylized", getString(R.string.group_stylized), R.drawable.stylized_effects);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "border", getString(R.string.group_borders), R.drawable.borders);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "mag", getString(R.string.group_magazines), R.drawable.group_magazine);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "star", getString(R.string.group_star), R.drawable.group_star);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "frame", getString(R.string.group_frame), R.drawable.group_frame);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "sframe", getString(R.string.group_sframe), R.drawable.group_sframe);
			EffectGroupManager.createGroup(GroupType.BACKGROUND_EFFECTS, "backgr", getString(R.string.group_background_effects), R.drawable.background_effects);
			EffectGroupManager.createGroup(GroupType.ANIMALS, "animals", getString(R.string.group_animals), R.drawable.group_animals);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "monsters", getString(R.string.group_monsters), R.drawable.group_monsters);
			EffectGroupManager.createGroup(GroupType.CARICATURE, "group_caricature", getString(R.string.group_caricature), R.drawable.group_caricature); 
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "cartoon", getString(R.string.group_cartoon), R.drawable.group_cartoon);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "mosaic", getString(R.string.group_mosaic), R.drawable.group_mosaic);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "effect", getString(R.string.group_effect), R.drawable.group_effect);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "color", getString(R.string.color_filters), R.drawable.color_metamorphoses);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "friends", getString(R.string.group_friends), R.drawable.group_friends);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "money", getString(R.string.group_money), R.drawable.group_money);
			EffectGroupManager.createGroup(GroupType.FREE_ALL, "zodiac", getString(R.string.group_zodiac), R.drawable.group_zodiac);
					
		
			
			// Fourteen caricatures with item ids 1 to 14; the first seven pass true as the last
			// argument and the rest pass false.
			addCaricature(
					"group_caricature", "caricature_smile", "Smile",
					R.drawable.car_01_smile, 1, true);
					
			addCaricature(
					"group_caricature", "caricature_sad", "Sad",
					R.drawable.car_02_sad, 2, true);
					
			addCaricature(
					"group_caricature", "caricature_oops", "Oops",
					R.drawable.car_03_oops, 3, true);
					
			addCaricature(
					"group_caricature", "caricature_squint", "Squint eyed",
					R.drawable.car_04_squint, 4, true);
						
			addCaricature(
					"group_caricature", "caricature_wink", "Wink",
					R.drawable.car_05_wink, 5, true);
						
			addCaricature(
					"group_caricature", "caricature_flirt", "Flirt",
					R.drawable.car_06_flirt, 6, true);
					
			addCaricature(
					"group_caricature", "caricature_offended", "Offended",
					R.drawable.car_07_offended, 7, true);

			addCaricature(
					"group_caricature", "caricature_troll", "Troll",
					R.drawable.car_08_troll, 8, false);

			addCaricature(
					"group_caricature", "caricature_alien", "Alien",
					R.drawable.car_09_alien, 9, false);
					
			addCaricature(
					"group_caricature", "caricature_martian", "Martian",
					R.drawable.car_10_martian, 10, false);
					
			addCaricature(
					"group_caricature", "caricature_bulb", "Bulb head",
					R.drawable.car_11_bulb, 11, false);
			
			addCaricature(
					"group_caricature", "caricature_tough", "Tough guy",
					R.drawable.car_12_tough, 12, false);
					
			addCaricature(
					"group_caricature", "caricature_grotesque", "Grotesque",
					R.drawable.car_13_grotesque, 13, false);
			
			addCaricature(
					"group_caricature", "caricature_fat", "Fat-cheeked",
					R.drawable.car_14_fat, 14, false);
						
			// The free build gives these five groups isNew false and the pro build gives them
			// true. findGroup depends on each id having been created above.
			if(FeatureFlags.proVersion == false)
			{
                EffectGroupManager.findGroup("group_caricature").isNew = false;
                EffectGroupManager.findGroup("group_new").isNew = false;
                EffectGroupManager.findGroup("animals").isNew = false;
                EffectGroupManager.findGroup("backgr").isNew = false;
                EffectGroupManager.findGroup("stylized").isNew = false;
            }
            else
            {
                EffectGroupManager.findGroup("group_caricature").isNew = true;
                EffectGroupManager.findGroup("group_new").isNew = true;
                EffectGroupManager.findGroup("animals").isNew = true;
                EffectGroupManager.findGroup("backgr").isNew = true;
                EffectGroupManager.findGroup("stylized").isNew = true;
            }
			// The free build refreshes group flags and the list now; onStart repeats this on every
			// start.
			if(FeatureFlags.proVersion == false)
			{
				EffectsGroupsInitializer.refreshGroupFlags(this);
				refreshGroupsOnUi();
			}	
			
		}
		else
		{
			versionLoaded = savedState.getBoolean("t16_funnyphoto__m_versionLoaded", false);

			ActivityUtils.restoreState();
		}
		
		
		// The session runs until onDestroy; track calls without one are dropped.
		AnalyticsTracker.startSession(this);
		// Install analytics are sent once, because the flag is cleared right after. Later creates
		// skip this unless the flag is set again.
		if(FeatureFlags.analyticsEnabled)
		{
			AnalyticsTracker.trackPageView("/index/v-" + VersionUtils.versionCode);
			AnalyticsTracker.trackEventWithValue("instalations", "install", VersionUtils.versionCode, 0);
			FeatureFlags.analyticsEnabled = false;
		}
				        
		// Window flags and features must be set before setContentView.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.main);

	    SdkAgent.init(this, "YOUR_APP_KEY");

        ActivityUtils.setTitle(this, getString(R.string.screen_select_group));

	    groupAdapter = new GroupsAdapter(this); 

	    // Registered in onStart and unregistered in onStop (free build)
	    purchaseObserver = new PurchaseObserver(this, null, null, new GroupsListPurchaseHandler(this));

	    		ListView lv = (ListView) findViewById(R.id._main_group_list_0);

	    // Field initialisers run during construction, before onCreate, so the listener already
	    // exists here.
	    lv.setOnItemClickListener(itemClickListener);
	    lv.setAdapter(groupAdapter);

	    // A restored activity with versionLoaded true and load state SUCCESFULL gets neither a
	    // wait dialog nor a new VersionLoader, and waitDialog stays null.
	    if(versionLoaded == false || EffectGroupManager.getLoadState() != LoadStatus.SUCCESFULL)
	    {
	    waitDialog = new ProgressDialog(this);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setCancelable(true);
	    waitDialog.setOnCancelListener(new GroupsListCancelListener(this));
        waitDialog.setMessage(getString(R.string.please_wait) + "...");
        waitDialog.show();
	    }			

		if(versionLoaded == false)
		{
			// Errors starting the version load are ignored.
			try {
					versionLoadTask =  new VersionLoader(this, versionHandler);
					versionLoadTask.execute((String[]) null);
			} catch(Exception ex)
			{
			}
		}

		LoaderStarter.start(this);
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		// Each load is stopped in its own way: groupsLoadTask through its cancelled flag,
		// versionLoadTask through cancelLoad.
		destroyed = true;
		if(groupsLoadTask != null)
		{
			groupsLoadTask.cancelled = true;
		}

        if(versionLoadTask != null)
        {
            versionLoadTask.cancelLoad();
        }
        if(waitDialog != null)
        {
            waitDialog.dismiss();
        }
        if(popupDialog != null)
            popupDialog.dismiss();
        if(pendingDialog != null)
            pendingDialog.dismiss();

        EffectGroupFlags.release();

		if(licenseChecker != null)
		{
			licenseChecker.onDestroy();
		}

		AnalyticsTracker.endSession();
	}


    public void onNewIntent(Intent intent) {
            boolean fullLoaded;
            // Extras are handled only when both the full and the featured loads are done;
            // otherwise the intent is logged and dropped, with no retry.
            if(EffectGroupManager.getLoadState() == LoadStatus.SUCCESFULL)
            {
                fullLoaded = true;
            }
            else
            {
                fullLoaded = false;
            }
            boolean featuredLoaded = EffectGroupManager.isLoaded();
            final String msg = "onNewIntent called, fetfull loaded = " + fullLoaded + "; featured loaded = " + featuredLoaded;
            Logger.debug(tag);
            if(fullLoaded && featuredLoaded)
            {

                this.handleExtras(intent);
                return;
            }
            else
            {
                Logger.error(tag, "onNewIntent: trying to call CheckExtras before fetfull is loaded");
            }
            return;
        }


    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug(tag);
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState)
    {
        Logger.debug(tag);
        getApplicationContext();
        ActivityUtils.saveState();

        // Read back in onCreate under the same key.
        outState.putBoolean("t16_funnyphoto__m_versionLoaded", versionLoaded);

        super.onSaveInstanceState(outState);

        // Logged after super, so the bundle also holds the saved view state.
        Logger.logBundle(outState);
    }

	public void onStart()
	{
		Logger.debug(tag);	
		super.onStart();
		// Unbound in onStop; binding starts the service, which prepares its cache folder.
		bindResourcesService();
		// The free build registers the purchase observer again and refreshes group flags and the
		// list on every start.
		if (FeatureFlags.proVersion == false)
		{
			if(purchaseObserver != null)
			{
				com.android.vending.billing.ResponseHandler.register(purchaseObserver);
			}
			EffectsGroupsInitializer.refreshGroupFlags(this);
			refreshGroupsOnUi();
		}
	}


    public void onStop()
    {
        Logger.debug(tag);

        if (FeatureFlags.proVersion == false)
        {
            if(purchaseObserver != null)
            {
                com.android.vending.billing.ResponseHandler.unregister(purchaseObserver);
            }
        }

        try
        {
            // unbindService throws when the connection is not bound; that case is ignored.
            unbindService(resourcesConnection);
        }
        catch (Exception exf)
        {
        }

        super.onStop();
    }
		
		/**
		 * Created during construction, before onCreate attaches it to the list.
		 */
		private AdapterView.OnItemClickListener itemClickListener = new GroupsListItemClickListener(this);
	private final static String tag = "A_GroupsList";
}
