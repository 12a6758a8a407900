/*
 * Shows the effects of one group in a grid and opens the photo chooser for a tapped effect.
 * onCreate reads the group name from the intent or saved state, moves the group's downloads up the
 * queue, creates a billing observer and attaches an EffectsGridAdapter. Caricature, animal and
 * background groups may show a pending-purchase toast. Other groups show a spinner while effects
 * are still loading, until loadHandler leads to finishLoading, which refreshes the grid and
 * dismisses it. The observer is registered in onCreate and onStart and unregistered in onStop,
 * where the group's previews are released too. A GOTO_CARICATURE_GROUP result from the chooser is
 * passed on to this screen's caller.
 */
package vsin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.vending.billing.ResponseHandler;
import com.android.vending.billing.requests.BillingRequestStore;
import com.quweizhaopian.R;

import common.vsin.entity.groups.EffectsGroup;
import common.vsin.entity.groups.GroupType;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;
import common.vsin.managers.downloads.DownloadQueue;
import common.vsin.status.LoadStatus;
import common.vsin.status.holder.ErrorCode;
import common.vsin.status.holder.LoadStateHolder;
import common.vsin.utils.memory.MemoryHelper;
import common.vsin.utils.ui.ToastMessage;
import vsin.app.adapters.EffectsGridAdapter;
import vsin.billing.ProductCatalog;
import vsin.billing.ProductId;
import vsin.billing.PurchaseObserver;
import vsin.utils.activity.ActivityUtils;
import vsin.utils.helpers.EffectGroupFlags;
import vsin.utils.activity.MyActivityWithMainMenu;

public class A_EffectsGrid extends MyActivityWithMainMenu
{
    public String groupName = "";
    /**
     * Taken from the needToOpenPayDialog extra, default false, and read only for caricature,
     * animal and background groups.
     */
    private boolean openPayDialog = false;


    private GridView gridView = null;

    EffectsGridAdapter adapter = null;
    /**
     * Set when Back is pressed and saved with the state, so a screen restored after Back finishes
     * at once.
     */
    boolean thisDied = false;

    private ProgressDialog progressDialog = null;

    private PurchaseObserver billingHelper = null;

    /**
     * Registered with EffectGroupManager only while a load is pending, and removed again in
     * onDestroy.
     */
    private final Handler loadHandler = new EffectsLoaderHandler(this);

    private final DialogInterface.OnCancelListener cancelListener = new GridCancelListener(this);

    private final AdapterView.OnItemClickListener itemClickListener = new EffectsGridItemClickListener(this);

    /**
     * Refreshes the grid adapter on the UI thread
     */
    /* package */ final void refreshAdapter() {
	    // Runs on the UI thread because finishLoading may be reached from the load handler.
	    runOnUiThread(new RefreshGridRunnable(this));
    }

    /**
     * Starts the photo choosing screen for the effect
     */
    /* package */ final synchronized void startChoosePhoto(String effectName)
    {
        // With either name null no chooser is started.
        if ((groupName == null) || (effectName == null)) {
            Logger.error("A_EffectsGrid", "m_groupName == null || effectName == null");
            return;
        }

        Intent i = new Intent();
        i.setClass(this, A_ChoosePhoto.class);
        i.putExtra("groupName", groupName);
        i.putExtra("effectName", effectName);
        // Request code 0 is the one handled by the case 0 branch of onActivityResult.
        startActivityForResult(i, 0);

        String route = groupName + " -> " + groupName;
        Logger.debug("A_EffectsGrid");
    }

    /**
     * Is called when effects are loaded and ready to use
     */
    /* package */ final void finishLoading() {
        // Can run from onCreate directly when the load finished before the listener was added, so
        // the dialog may already be showing.
        refreshAdapter();
        if (null != progressDialog)
        	progressDialog.dismiss();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Logger.debug("A_EffectsGrid");

		MemoryHelper.collectGarbage();

		// Any result other than RESULT_OK is ignored.
		if (resultCode != RESULT_OK) {
			String text = "onActivityResult != RESULT_OK, it equals = " + resultCode;
			Logger.debug("A_EffectsGrid");
			return;
		}

		switch (requestCode)
		{
			case 0: // result of A_ChoosePhoto screen
				// The chooser returns an ErrorCode under res; only GOTO_CARICATURE_GROUP is acted
				// on and other codes are ignored.
				ErrorCode res = (ErrorCode) intent.getSerializableExtra("res");
                if (res == null) {
                    Logger.error("A_EffectsGrid", "onActivityResult: res = null");
                    break;
                }

				switch (res)
				{
					case GOTO_CARICATURE_GROUP: {
						// The code is stored in LoadStateHolder, sent back to this screen's caller
						// and the screen closes, passing the request one level up.
						LoadStateHolder.setLoadState(ErrorCode.GOTO_CARICATURE_GROUP);
						Logger.debug("A_EffectsGrid");

						Intent i = new Intent();
						i.putExtra("res", LoadStateHolder.getLoadState());
						setResult(RESULT_OK, i);
						finish();
					}
					break;
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug("A_EffectsGrid");

		if (savedInstanceState == null) {
			groupName = getIntent().getExtras().getString("groupName");
		    openPayDialog = getIntent().getExtras().getBoolean("needToOpenPayDialog", false);
		} else {
			groupName = savedInstanceState.getString("A_EffectsGrid__m_groupName");
			thisDied = savedInstanceState.getBoolean("A_EffectsGrid__m_thisDied");
			// finish() does not stop onCreate; the rest of setup still runs before the screen
			// closes.
			if (thisDied)
				finish();
			ActivityUtils.restoreState();

			if (EffectGroupManager.getLoadState() != LoadStatus.SUCCESFULL)
				finish();
		}
		DownloadQueue.prioritize(groupName);

		String message = "Effects Group Name = " + groupName;
		Logger.verbose("A_EffectsGrid");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.effects_gridview);

		ActivityUtils.setTitle(this, getString(R.string.screen_select_effect));

		BillingRequestStore.updateAllDelayedRequests(this);

        EffectsGridPurchaseHandler succeededHandler = new EffectsGridPurchaseHandler(this);

        EffectsGridRefreshHandler refreshListener = new EffectsGridRefreshHandler(this);

        EffectsGridReloadHandler reloadEffectsListener = new EffectsGridReloadHandler(this);

        // The observer gets reload, refresh and purchase-success handlers, each bound to this
        // activity.
        billingHelper = new PurchaseObserver(this, reloadEffectsListener, refreshListener, succeededHandler);

        ResponseHandler.register(billingHelper);

	    EffectsGroup effectsGroup = EffectGroupManager.findGroup(groupName);
        // Without a group no adapter is set and the grid stays empty.
        if (effectsGroup == null) {
            Logger.error("A_EffectsGrid", "error while getting effectsGroup");
        } else {

            adapter = new EffectsGridAdapter(this, groupName, effectsGroup.type);

            gridView = (GridView) findViewById(R.id._egv_gridview);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setAdapter(adapter);

            if ((effectsGroup.type == GroupType.CARICATURE) || (effectsGroup.type == GroupType.ANIMALS) ||
                    (effectsGroup.type == GroupType.BACKGROUND_EFFECTS)) {
                if (openPayDialog) {
                    ProductId productId = ProductCatalog.toProductId("com.vicman.photolab.groupcartoon");
                    if (productId != null) {
                        EffectGroupFlags.load();
                        // The pending flag is read between two loads, so no cached flag state is
                        // left behind by the check.
                        boolean wasPending = EffectGroupFlags.wasPending(this, productId);
                        EffectGroupFlags.load();
                        // The toast shows only for a product that is not purchased but was
                        // recorded as pending.
                        if (!EffectGroupFlags.isPurchased(this, productId) && wasPending)
                            ToastMessage.showToast((Context) this, getString(R.string.inappbilling_request_is_pending));
                    }
                }
            } else {
                if (EffectGroupManager.getLoadState() != LoadStatus.SUCCESFULL) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Cancelling the spinner goes to cancelListener.
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(cancelListener);
                    progressDialog.setMessage(getString(R.string.please_wait) + "...");
                    progressDialog.show();

                    EffectGroupManager.addLoadListener(loadHandler);
                    // loading may have finished before the listener was added
                    if (EffectGroupManager.getLoadState() == LoadStatus.SUCCESFULL)
                        finishLoading();
                }
            }
        }
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Logger.debug("A_EffectsGrid");
		EffectGroupManager.removeLoadListener(loadHandler); // a load still running no longer reaches this screen
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Detaching the adapter lets the grid drop its references before the adapter field is
		// cleared.
		if (null != gridView)
			gridView.setAdapter(null);
		adapter = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.debug("BACK");
			// Only marks the flag; default Back handling still closes the screen.
			thisDied = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		Logger.debug("A_EffectsGrid");
	}

    @Override
    public void onPause() {
        Logger.debug("A_EffectsGrid");
        super.onPause();
    }

    @Override
	public void onRestart()
	{
		Logger.debug("A_EffectsGrid");
		super.onRestart();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		Logger.debug("A_EffectsGrid");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.debug("A_EffectsGrid");
		getApplicationContext();
		ActivityUtils.saveState();
		// Keys match the ones onCreate reads when restoring.
		outState.putString("A_EffectsGrid__m_groupName", groupName);
		outState.putBoolean("A_EffectsGrid__m_thisDied", thisDied);
		super.onSaveInstanceState(outState);
        Logger.logBundle(outState);
    }

	@Override
	public void onStart()
	{
		Logger.debug("A_EffectsGrid");
		super.onStart();

        if (null != billingHelper)
            ResponseHandler.register(billingHelper);

		// The grid is refreshed on every start so it shows any change made while the screen was
		// stopped.
		refreshAdapter();
	}

	@Override
	public void onStop()
	{
		Logger.debug("A_EffectsGrid");
		super.onStop();

        if (null != billingHelper)
            ResponseHandler.unregister(billingHelper);

		// Recycle all previews of this group
		{
			Logger.debug("A_EffectsGrid");
			// The group is looked up under GroupType.FREE_ALL with this screen's name.
			EffectsGroup effectsGroup = EffectGroupManager.getGroup(GroupType.FREE_ALL, groupName);
			if (effectsGroup != null)
				synchronized (effectsGroup) {
					int count = effectsGroup.size();
					for (int i = 0; i < count; i++)
						effectsGroup.getEffectAt(i).releasePreview();
				}
		}
		MemoryHelper.collectGarbage();
	}

}
