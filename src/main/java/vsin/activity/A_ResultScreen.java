/*
 * Runs the chosen effect on the selected images and handles what the user does with the result.
 * onCreate loads the effect and the images from the caches into EffectParams, then either replays
 * an earlier result through messageHandler or starts an ImageUploadTask that reports to that
 * handler. The static helpers take the screen as an argument so other classes can drive its
 * progress and result views. Share, save and contact icon first download the full-size result on a
 * worker thread; downloadHandler brings each FileResult back to onDownloadResult on the UI thread.
 * The stopped flag, set by closeScreen and onDestroy, makes late download messages be ignored.
 */
package vsin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quweizhaopian.R;

import java.io.File;

import common.vsin.NetworkConfig;
import common.vsin.entity.Effect;
import common.vsin.entity.EffectType;
import common.vsin.entity.ImageForEffect;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;
import common.vsin.managers.RecentImageCache;
import common.vsin.managers.SelectedImageCache;
import common.vsin.managers.files.FileDownloader;
import common.vsin.managers.files.FileResult;
import common.vsin.managers.opeapi.ApiResponse;
import common.vsin.managers.opeapi.ImageUploadTask;
import common.vsin.status.holder.ErrorCode;
import common.vsin.status.holder.LoadStateHolder;
import common.vsin.utils.storage.ExternalStorageUtils;
import common.vsin.utils.ui.ToastMessage;
import vsin.app.adapters.ResultMenuAdapter;
import vsin.settings.FeatureFlags;
import vsin.utils.DialogsCreator;

/**
 * Processes the selected images with the effect on the server (ImageUploadTask) and shows the
 * result: share, save to gallery, set as contact icon, copy link, and settings to process again.
 * Returns "res" (ErrorCode) with RESULT_OK through closeScreen().
 */
public class A_ResultScreen extends Activity
{
  private static final String tag = "A_ResultScreen";
  // result menu rows, as ResultMenuAdapter lists them
  private static final int MENU_SHARE = 0;
  /**
   * Values equal the row index the menu dialog passes as which, so they must follow the adapter's
   * row order.
   */
  private static final int MENU_SAVE = 1;
  private static final int MENU_CONTACT_ICON = 2;
  private static final int MENU_COPY_LINK = 3;

  /**
   * Never set back to false, so once the screen is closing or destroyed every later download
   * message is dropped.
   */
  boolean stopped = false;
  /**
   * Shown during the first run only in the pro build; closeScreen and endProcessing dismiss it.
   */
  ProgressDialog progressDialog = null;
  /**
   * Built on first use and kept, so its listener and layout are reused on every later open.
   */
  AlertDialog settingsDialog = null;
  EffectParams effectParams = null;
  /**
   * While this is null, onResultMenu ignores every menu row, including copy link.
   */
  String resultUrl = null;
  String resultName = null;
  String resultDescription = null;
  String alternativeResultDescription = null;
  public boolean waitingForResult = false;
  public boolean processing = false;
  /** The result menu row waiting for the full-size download; a new result drops it. */
  Integer pendingMenuAction = null;
  /**
   * Pending values are what the next run sends (the first run sends pendingText and
   * pendingMainOption); applied values are what the settings dialog shows for the result on
   * screen.
   */
  String pendingText = "";
  String appliedText = "";
  boolean pendingMainOption = false;
  boolean appliedMainOption = false;
  public boolean pendingExtraOption = false;
  boolean appliedExtraOption = false;
  boolean pendingForWeb = false;
  boolean appliedForWeb = false;
  /**
   * Replaced by a new task on each run; closeScreen cancels only the one held here.
   */
  public ImageUploadTask processingTask = null;
  Handler messageHandler = null;
  /**
   * The layout may lack this view, so each use checks for null.
   */
  View progressView = null;
  ImageView primaryResultView = null;
  TextView secondaryResultView = null;
  private ProgressDialog downloadDialog = null;

  /**
   * Created with the activity on the UI thread, so messages posted from the download thread run
   * onDownloadResult there; each message's obj must be a FileResult.
   */
  private final Handler downloadHandler = new Handler()
  {
    @Override
    public void handleMessage(Message m)
    {
      onDownloadResult((FileResult) m.obj);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Set first, so a closeScreen from any later step reports this state unless a step overwrites
    // it.
    LoadStateHolder.setLoadState(ErrorCode.ON_RESULTING_SCREEN);
    setContentView(R.layout.result_screen);
    primaryResultView = (ImageView) findViewById(R.id.result_image);
    secondaryResultView = (TextView) findViewById(R.id.result_description);
    progressView = findViewById(R.id.result_progress);
    messageHandler = new ResultMessageHandler(this);

    // Cancelling by back or by the negative button each goes to its own listener.
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new ProcessingCancelListener(this));
    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), new DialogCancelListener(this));

    findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        showResultMenu();
      }
    });
    findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        showSettingsDialog();
      }
    });

    String effectName = getIntent().getStringExtra("effectName");
    // May return null for an unknown or missing name; the check below then closes the screen.
    Effect effect = EffectGroupManager.findCachedEffect(effectName);
    effectParams = new EffectParams();
    if (effect != null)
    {
      effectParams.effectType = effect.effectType;
      effectParams.levelId = effect.caricatureLevel;
      // Slots 0 to sizeY minus 1 are read and empty slots skipped; with sizeY 3 and slot 1 empty,
      // the images of slots 0 and 2 are sent, in that order.
      for (int i = 0; i < effect.sizeY; i++)
      {
        ImageForEffect ife = SelectedImageCache.getInstance().getSelectedImage(i);
        if (ife != null)
          effectParams.sourceImages.add(ife);
      }
    }
    if (effect == null || effectParams.sourceImages.isEmpty())
    {
      Logger.error(tag, "no effect or no images for " + effectName);
      LoadStateHolder.setLoadState(ErrorCode.ERROR_IN_EFFECT);
      // The return stops the rest of onCreate from running on a finishing activity.
      closeScreen();
      return;
    }

    // A result processed before this screen opened is replayed by the handler.
    if (getIntent().getExtras().get("processingResultMessage") != null)
    {
      // An empty message with what 0 and no obj; returning here skips the recent-image update and
      // does not start a task.
      messageHandler.sendEmptyMessage(0);
      return;
    }

    // the images sent become recent ones
    for (ImageForEffect ife : effectParams.sourceImages)
      RecentImageCache.getInstance().addEffect(new ImageForEffect(ife));

    // The first run, as UploadConfirmListener runs the next ones. The pro build always has the
    // main option.
    pendingMainOption = FeatureFlags.proVersion;
    // The task posts its progress and result to messageHandler.
    processingTask = new ImageUploadTask(this, messageHandler);
    // Only a template caricature gets effect options, with the effect's level and false.
    if (effectParams.effectType == EffectType.TEMPLATE_CARICATURE)
      processingTask.setEffectOptions(EffectType.TEMPLATE_CARICATURE, effectParams.levelId, false);
    // The network config is chosen by the alternative mode, the same flag the request carries.
    processingTask.setRequester(NetworkConfig.getNetworkConfig(getApplicationContext(), effectParams.alternativeMode));
    // A single request holds all images, 0, the pending text (still empty on a first run), the
    // main option and the mode.
    processingTask.execute(new ApiResponse[]{new ApiResponse(effectParams.sourceImages, 0, pendingText, pendingMainOption, effectParams.alternativeMode)});
    // The pro build shows a modal progress dialog; the free build hides both result views and
    // shows the inline progress view instead.
    if (FeatureFlags.proVersion)
    {
      progressDialog.setMessage(getString(R.string.uploading_images) + "...");
      progressDialog.show();
    }
    else if (progressView != null)
    {
      primaryResultView.setVisibility(View.GONE);
      secondaryResultView.setVisibility(View.GONE);
      progressView.setVisibility(View.VISIBLE);
    }
    // Hidden until showResultButtons brings them back, so the menu and settings cannot be used
    // during a run.
    findViewById(R.id.share_button).setVisibility(View.GONE);
    findViewById(R.id.settings_button).setVisibility(View.GONE);
  }

  @Override
  public void onBackPressed()
  {
    // Back goes through closeScreen so the task is cancelled and the caller still gets the load
    // state.
    closeScreen();
  }

  @Override
  protected void onDestroy()
  {
    // Set before the dismiss so a download message still queued is dropped by onDownloadResult.
    stopped = true;
    if (downloadDialog != null)
      downloadDialog.dismiss();
    new BackgroundTaskThread(this).start();
    super.onDestroy();
  }

  /** Stops a running task and returns the load state as "res". */
  final void closeScreen()
  {
    stopped = true;
    // cancel(false) does not interrupt a running background step; it only marks the task
    // cancelled.
    if (processingTask != null)
      processingTask.cancel(false);
    if (progressDialog != null)
      progressDialog.dismiss();
    Intent intent = new Intent();
    // The load state set by the last step is returned, e.g. ERROR_IN_EFFECT after the failed load
    // in onCreate.
    intent.putExtra("res", LoadStateHolder.getLoadState());
    setResult(RESULT_OK, intent);
    finish();
  }

  /** Dialog 1001: the store page, or "don't ask again". */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Only dialog 1001 is built here; other ids go to the default handling.
    if (id != 1001)
      return super.onCreateDialog(id);
    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_rate, null);
    ((CheckBox) layout.findViewById(R.id.checkBox1)).setOnCheckedChangeListener(new ToggleCheckListener(this));
    // The positive button opens the store page through MarketLinkClickListener; the negative one
    // only closes the dialog.
    return new AlertDialog.Builder(this)
        .setTitle(R.string.rate_title)
        .setView(layout)
        .setPositiveButton(R.string.rate_now, new MarketLinkClickListener(this))
        .setNegativeButton(R.string.rate_later, null)
        .create();
  }

  private void showSettingsDialog()
  {
    if (settingsDialog == null)
    {
      LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.result_settings, null);
      // The cartoon box is visible only for a template caricature.
      if (effectParams.effectType == EffectType.TEMPLATE_CARICATURE)
        layout.findViewById(R.id.checkBox_Cartoon).setVisibility(View.VISIBLE);
      settingsDialog = new AlertDialog.Builder(this)
          .setTitle(R.string.dialog_settings_title)
          .setView(layout)
          .setPositiveButton(R.string.OK, new UploadConfirmListener(this, (CheckBox) layout.findViewById(R.id.CheckBox03), layout, (CheckBox) layout.findViewById(R.id.CheckBox02)))
          .setNegativeButton(R.string.Cancel, null)
          .create();
    }
    // Shown before the lookups below, because the boxes are found through the dialog's own views,
    // which exist only once it is shown.
    settingsDialog.show();
    // the boxes show the values of the result on screen
    ((EditText) settingsDialog.findViewById(R.id._rs_EditText01)).setText(appliedText);
    ((CheckBox) settingsDialog.findViewById(R.id.CheckBox01)).setChecked(appliedMainOption);
    ((CheckBox) settingsDialog.findViewById(R.id.CheckBox02)).setChecked(appliedExtraOption);
    ((CheckBox) settingsDialog.findViewById(R.id.CheckBox03)).setChecked(appliedForWeb);
  }

  private void showResultMenu()
  {
    new AlertDialog.Builder(this)
        .setAdapter(new ResultMenuAdapter(this), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            onResultMenu(which);
          }
        })
        .show();
  }

  private void onResultMenu(int which)
  {
    // No result yet, so no row has a URL to act on.
    if (resultUrl == null)
      return;
    // Copy link needs no download: it copies the result URL and ends.
    if (which == MENU_COPY_LINK)
    {
      ((android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(resultUrl);
      ToastMessage.showToast(this, getString(R.string.link_copied));
      return;
    }
    // share, save and the contact icon use the full-size result, downloaded first
    pendingMenuAction = which;
    // Not cancelable; it stays up through progress messages and is dismissed at the end of
    // onDownloadResult.
    downloadDialog = ProgressDialog.show(this, null, getString(R.string.downloading_result) + "...", true, false);
    // Copied to a final local so the download uses the URL of the tapped result even if resultUrl
    // changes meanwhile.
    final String url = resultUrl;
    new Thread()
    {
      @Override
      public void run()
      {
        new FileDownloader(A_ResultScreen.this, downloadHandler).download(A_ResultScreen.this, url);
      }
    }.start();
  }

  private void onDownloadResult(FileResult res)
  {
    // After closing, results are ignored; onDestroy has already dismissed the download dialog.
    if (stopped)
      return;
    switch (res.type)
    {
      case PROGRESS:
        // Returning before the dismiss keeps the download dialog up while progress arrives.
        return;
      case CANCELLED:
        pendingMenuAction = null;
        break;
      case SUCCESFULL:
      {
        // Looks up the downloaded file at the root of the external storage without creating it;
        // null when the storage is not mounted.
        File file = ExternalStorageUtils.createFile(this, "", res.fileName, false);
        // Read and cleared before acting, so one download carries out its menu action at most
        // once.
        Integer action = pendingMenuAction;
        pendingMenuAction = null;
        if (file == null || action == null)
          break;
        Uri uri = Uri.fromFile(file);
        if (action == MENU_SHARE)
        {
          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setType("image/*");
          intent.putExtra(Intent.EXTRA_STREAM, uri);
          startActivity(Intent.createChooser(intent, getString(R.string.menu_resultscreen_share)));
        }
        else if (action == MENU_SAVE)
        {
          // Scanning makes the saved JPEG appear in the gallery.
          MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, new String[] { "image/jpeg" }, null);
          ToastMessage.showToast(this, getString(R.string.result_saved) + " " + file.getAbsolutePath());
        }
        else if (action == MENU_CONTACT_ICON)
        {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(uri, "image/*");
          startActivity(Intent.createChooser(intent, getString(R.string.menu_resultscreen_save_as_contact_icon)));
        }
        break;
      }
      case ER_SAVING_TO_EXTERNAL_STORAGE:
        pendingMenuAction = null;
        ToastMessage.showToast(this, getString(R.string.err_access_to_external_storage));
        break;
      // Any other code, such as a connection or internal error, drops the pending action with a
      // general error message.
      default:
        pendingMenuAction = null;
        ToastMessage.showToast(this, getString(R.string.result_download_error));
        break;
    }
    if (downloadDialog != null)
      downloadDialog.dismiss();
  }

  /** Ends the progress UI: nothing runs any more. */
  public static void endProcessing(A_ResultScreen screen)
  {
    screen.processing = false;
    if (screen.progressDialog != null && screen.progressDialog.isShowing())
      screen.progressDialog.dismiss();
    if (screen.progressView != null)
      screen.progressView.setVisibility(View.GONE);
  }

  /** Whether the rate prompt is done: the store page was opened or "don't ask again" ticked. */
  static boolean isRatePromptDone(A_ResultScreen screen, SharedPreferences prefs)
  {
    // Reads the flag from the preferences passed in, false when unset; the setters below write to
    // the activity's getPreferences(0), so callers must pass those to see it.
    return prefs.getBoolean("rate_prompt_done", false);
  }

  /** Shows the result image; the free build offers the pro version after it. */
  static void showResultImage(A_ResultScreen screen, Bitmap image)
  {
    screen.primaryResultView.setImageBitmap(image);
    // Only the free build, and only while "do not show again" is unset in the default preferences;
    // createProDialog may return null.
    if (!FeatureFlags.proVersion && !PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("main_resulscreen_ad_do_not_show_again", false))
    {
      AlertDialog dialog = DialogsCreator.createProDialog(screen);
      if (dialog != null)
        dialog.show();
    }
  }

  /** Shows the result description of the alternative mode. */
  static void showResultDescription(A_ResultScreen screen, String text)
  {
    screen.secondaryResultView.setText(text);
  }

  /** Share and settings are back. */
  public static void showResultButtons(A_ResultScreen screen)
  {
    screen.findViewById(R.id.share_button).setVisibility(View.VISIBLE);
    screen.findViewById(R.id.settings_button).setVisibility(View.VISIBLE);
  }

  /** Shows the result view of the mode: the image, or the description. */
  public static void showResultView(A_ResultScreen screen)
  {
    // A missing EffectParams is treated as image mode.
    boolean alternative = screen.effectParams != null && screen.effectParams.alternativeMode;
    screen.primaryResultView.setVisibility(alternative ? View.GONE : View.VISIBLE);
    screen.secondaryResultView.setVisibility(alternative ? View.VISIBLE : View.GONE);
  }

  /** The text of a processing error. */
  static String processingErrorText(String text)
  {
    // Returns the text unchanged.
    return text;
  }

  /** The store page was opened: the rate prompt is done. */
  static void onStorePageOpened(A_ResultScreen screen)
  {
    // commit writes synchronously, so isRatePromptDone sees the flag right after.
    screen.getPreferences(0).edit().putBoolean("rate_prompt_done", true).commit();
  }

  /** "Don't ask again" was ticked in the rate prompt. */
  static void onDontAskAgainChecked(A_ResultScreen screen)
  {
    // Writes the same key as onStorePageOpened, so either action ends the prompt.
    screen.getPreferences(0).edit().putBoolean("rate_prompt_done", true).commit();
  }
}
