package vsin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vsin.activity.ChoosePhotoCropTest.idleUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.entity.Effect;
import common.vsin.entity.ImageForEffect;
import common.vsin.entity.groups.GroupType;
import common.vsin.managers.EffectGroupManager;
import common.vsin.managers.RecentImageCache;
import common.vsin.managers.SelectedImageCache;
import common.vsin.managers.files.BitmapLoader;
import common.vsin.status.holder.ErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import server.ConfigServer;
import server.ProcessingServer;
import server.StubServer;
import vsin.settings.FeatureFlags;

/** Processing on the server stand-in and the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultScreenTest {
    private Context ctx;
    private File photo;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ChoosePhotoCropTest.loadEffects();
        // Guarded so repeated setUp calls do not add the effect twice; test b needs an effect the
        // server does not know.
        if (EffectGroupManager.findCachedEffect("mystery") == null)
            EffectGroupManager.addEffectToGroup(GroupType.CARICATURE, "group_caricature", new Effect("mystery"));
        // The flag is static and a test turns it off, so each test sets it back.
        FeatureFlags.proVersion = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProcessingServer.start();
        // a photo: red top half, blue bottom half
        Bitmap bmp = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLUE);
        // Must come before the red fill, or red would cover the whole photo.
        canvas.clipRect(0, 0, 800, 200);
        canvas.drawColor(Color.RED);
        photo = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // JPEG is lossy, so colours are later checked with the tolerance in near() rather than
        // exactly.
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        select(photo);
    }

    @After
    public void tearDown() throws Exception {
        ChoosePhotoCropTest.finishLoads();
        StubServer.stop();
        FeatureFlags.proVersion = true;
    }

    /** Selected as A_ChoosePhoto does; turned a quarter left and cropped to the right half as A_Crop stores it. */
    private void select(File file) {
        SelectedImageCache cache = SelectedImageCache.getInstance();
        cache.clearAll(ctx);
        cache.addEmptySlot();
        cache.setImage(ctx, 0, file.getPath(), BitmapLoader.decodeScaled(file.getPath(), 200), false, 1);
        ImageForEffect ife = cache.getSelectedImage(0);
        // The crop applies after the turn: 800x400 turned a quarter left is 400x800 with red on
        // the left, so 0.5..1 keeps a blue 200x800 strip, which the 640 resize makes the 160x640
        // checked in test a.
        ife.cropLeft = 0.5f;
        ife.cropRight = 1f;
        ife.rotationQuarters = 1;
        ife.cropChanged = true;
    }

    private A_ResultScreen start(String effectName) {
        Intent intent = new Intent(ctx, A_ResultScreen.class).putExtra("effectName", effectName);
        return Robolectric.buildActivity(A_ResultScreen.class, intent).setup().get();
    }

    private A_ResultScreen process(String effectName) throws InterruptedException {
        A_ResultScreen screen = start(effectName);
        // A result URL marks the end of processing and download of the preview.
        idleUntil(() -> screen.resultUrl != null);
        return screen;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted, so the callers' asserts see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int pixel(Bitmap bmp) {
        // The centre pixel is away from the edges, where JPEG and scaling blend colours.
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    private static boolean near(int color, int r, int g, int b) {
        // A tolerance of 40 per channel absorbs JPEG loss and resampling.
        return Math.abs(Color.red(color) - r) < 40 && Math.abs(Color.green(color) - g) < 40 && Math.abs(Color.blue(color) - b) < 40;
    }

    /** Picks result menu row n; for share, save and contact icon waits for the download. */
    private Intent menu(A_ResultScreen screen, int row) throws InterruptedException {
        // Counted before the click, so a failure toast ends the wait as well as a started
        // activity.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.share_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        // Consumes the started intent; null when only a toast was shown.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void a_processesTheCroppedImageAndShowsTheInvertedResult() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Together with the Wi-Fi network, this preference picks the 640 upload size asserted
        // below.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("dialogsettings__wifi", 0).commit();
        // created only, so each message of the task is handled on its own
        A_ResultScreen screen = Robolectric.buildActivity(A_ResultScreen.class,
                new Intent(ctx, A_ResultScreen.class).putExtra("effectName", "pencil_sketch")).create().get();
        Set<String> shown = new LinkedHashSet<String>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // One main-looper task at a time, at most 2000 steps, so each progress text is sampled
        // between messages; it sleeps while background work runs.
        for (int i = 0; i < 2000 && screen.resultUrl == null; i++) {
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
            // The set keeps each distinct text once, in the order shown.
            shown.add(((TextView) screen.progressDialog.findViewById(android.R.id.message)).getText().toString());
        }
        assertTrue(shown.toString(), shown.contains("Uploading images... 20%") && shown.contains("Processing... 30%")
                && shown.contains("Downloading result... 100%"));
        // uploaded: turned, cropped to the blue half, resized to Wi-Fi's small size (640)
        Bitmap upload = BitmapFactory.decodeByteArray(ProcessingServer.uploads.get(0), 0, ProcessingServer.uploads.get(0).length);
        // 200x800 scaled so the long side is 640 gives 160x640.
        assertEquals(160, upload.getWidth());
        assertEquals(640, upload.getHeight());
        assertTrue(near(pixel(upload), 0, 0, 255));
        // shown: blue inverted is yellow
        assertFalse(screen.progressDialog.isShowing());
        assertTrue(near(pixel(((BitmapDrawable) screen.primaryResultView.getDrawable()).getBitmap()), 255, 255, 0));
        assertEquals("Save or share to get the full-size result", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_button).getVisibility());
        // A finished result stores the photo in the recent cache, keyed by its path.
        assertNotNull(RecentImageCache.getInstance().findImageByKey(photo.getPath()));
    }

    private String errorShownByChoosePhoto(String effectName) throws InterruptedException {
        Intent intent = new Intent(ctx, A_ChoosePhoto.class).putExtra("effectName", effectName);
        A_ChoosePhoto choose = Robolectric.buildActivity(A_ChoosePhoto.class, intent).setup().get();
        select(photo);
        // An OK answer to request 1003 makes ChoosePhoto start the result screen, checked next.
        choose.onActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("res_state", 0));
        Intent sent = shadowOf(choose).getNextStartedActivity();
        assertEquals(A_ResultScreen.class.getName(), sent.getComponent().getClassName());
        A_ResultScreen screen = Robolectric.buildActivity(A_ResultScreen.class, sent).setup().get();
        idleUntil(screen::isFinishing);
        // A server error and an absent server both end in this code; only the message differs.
        assertEquals(ErrorCode.ERROR_IN_OPEAPI, shadowOf(screen).getResultIntent().getSerializableExtra("res"));
        // Hands the result screen's outcome back as request 1002, which makes ChoosePhoto show the
        // error dialog.
        choose.onActivityResult(1002, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void b_aServerErrorOrNoServerClosesTheScreenAndChoosePhotoShowsItsMessage() throws Exception {
        assertEquals("Unknown effect: mystery", errorShownByChoosePhoto("mystery"));
        // Without the server the second run fails to connect.
        StubServer.stop();
        assertEquals("Connection error", errorShownByChoosePhoto("pencil_sketch"));
    }

    @Test
    public void c_shareOffersTheDownloadedFullSizeResult() throws Exception {
        A_ResultScreen screen = process("pencil_sketch");
        Intent chooser = menu(screen, 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream is a local file whose path can be decoded directly.
        Bitmap full = BitmapFactory.decodeFile(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        Bitmap upload = BitmapFactory.decodeByteArray(ProcessingServer.uploads.get(0), 0, ProcessingServer.uploads.get(0).length);
        // Compared as one string so a failure shows both sizes; the full result has the upload's
        // size, not the preview's.
        assertEquals(upload.getWidth() + "x" + upload.getHeight(), full.getWidth() + "x" + full.getHeight());
        assertTrue(near(pixel(full), 255, 255, 0));
    }

    @Test
    public void d_saveToGallerySaysWhereOrThatItFailed() throws Exception {
        A_ResultScreen screen = process("pencil_sketch");
        menu(screen, 1);
        String saved = ShadowToast.getTextOfLatestToast();
        // "Saved to " is 9 characters, so substring(9) is the saved file's path.
        assertTrue(saved, saved.startsWith("Saved to ") && new File(saved.substring(9)).length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.substring(9)));
        // The second save downloads again, so with the server gone it must fail.
        StubServer.stop();
        menu(screen, 1);
        assertEquals("Cannot download the result", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e_setAsContactIconOffersTheDownloadedFile() throws Exception {
        A_ResultScreen screen = process("pencil_sketch");
        Intent attach = menu(screen, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue(new File(attach.getData().getPath()).length() > 0);
    }

    @Test
    public void f_copyLinkPutsTheResultUrlOnTheClipboard() throws Exception {
        A_ResultScreen screen = process("pencil_sketch");
        menu(screen, 3);
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://storage1.host.example/results/r1.jpg", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void g_settingsReprocessOnlyWhenChanged_cartoonForCaricatures() throws Exception {
        A_ResultScreen screen = process("caricature_smile");
        screen.findViewById(R.id.settings_button).performClick();
        AlertDialog settings = screen.settingsDialog;
        // Only caricature effects show the cartoon option.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.checkBox_Cartoon).getVisibility());
        ((EditText) settings.findViewById(R.id._rs_EditText01)).setText("Hi");
        ((CheckBox) settings.findViewById(R.id.checkBox_Cartoon)).setChecked(true);
        click(settings, DialogInterface.BUTTON_POSITIVE);
        // Set as soon as OK is handled, before the server answers.
        assertTrue(screen.processing);
        idleUntil(() -> !screen.processing);
        // One call for the first processing and one for the reprocess.
        assertEquals(2, ProcessingServer.calls.size());
        String call = ProcessingServer.calls.get(1);
        assertTrue(call, call.contains("<text>Hi</text>") && call.contains("level=1;cartoon=1"));
        // Still one upload: reprocessing reuses the uploaded image.
        assertEquals(1, ProcessingServer.uploads.size());
        // OK without a change does nothing
        screen.findViewById(R.id.settings_button).performClick();
        // Same dialog instance, nothing changed since the last OK.
        click(settings, DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.processing);
    }

    @Test
    public void h_cancelStopsTheTaskAndStays_withNothingRunningItCloses() throws Exception {
        A_ResultScreen screen = start("pencil_sketch");
        // Waits for the first server call so the cancel hits a running task.
        idleUntil(() -> ProcessingServer.calls.size() == 1);
        screen.progressDialog.cancel();
        idleUntil(() -> !screen.processing);
        // A cancelled task leaves no result, and the screen stays open with settings reachable.
        assertNull(screen.resultUrl);
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settings_button).getVisibility());
        screen.progressDialog.show();
        // A cancel with no task running closes the screen.
        screen.progressDialog.cancel();
        idleUntil(screen::isFinishing);
        assertEquals(ErrorCode.ON_RESULTING_SCREEN, shadowOf(screen).getResultIntent().getSerializableExtra("res"));
    }

    private static int dialogsTitled(String title) {
        int n = 0;
        // ShadowDialog keeps every dialog shown in the test, so an unchanged count means no new
        // prompt.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) n++;
        return n;
    }

    @Test
    public void i_ratePromptOnTheNinthSuccessUntilTickedOrTheStoreOpened() throws Exception {
        // 8 stored, so this processing is the ninth success.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("processings_count", 8).commit();
        A_ResultScreen screen = process("pencil_sketch");
        assertEquals(1, dialogsTitled("Do you like the app?"));
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) rate.findViewById(R.id.checkBox1)).setChecked(true);
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        // 18 sits at the same step as 8 and 28, and 28 does prompt below once the tick is cleared.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("processings_count", 18).commit();
        process("pencil_sketch");
        assertEquals(1, dialogsTitled("Do you like the app?"));
        // asked again, not ticked: opening the store page alone stops it too
        screen.getPreferences(0).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("processings_count", 28).commit();
        screen = process("pencil_sketch");
        assertEquals(2, dialogsTitled("Do you like the app?"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
        // Registers an activity for the store link so the intent resolves.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(market.getData(), shadowOf(screen).getNextStartedActivity().getData());
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("processings_count", 38).commit();
        process("pencil_sketch");
        assertEquals(2, dialogsTitled("Do you like the app?"));
    }

    @Test
    public void i_freeBuildOffersProAfterAResultUntilTicked() throws Exception {
        FeatureFlags.proVersion = false;
        process("pencil_sketch");
        assertEquals(1, dialogsTitled("Get Pro: no watermark"));
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox1)).setChecked(true);
        process("pencil_sketch");
        assertEquals(1, dialogsTitled("Get Pro: no watermark"));
    }

    @Test
    public void j_afterTheFormPostOfTheQueueALaterGetCarriesNoContentType() throws Exception {
        process("pencil_sketch");
        List<String> types = Collections.synchronizedList(new ArrayList<String>());
        StubServer.host("config.example", ex -> {
            types.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type"));
            ConfigServer.HANDLER.handle(ex);
        });
        Robolectric.buildActivity(A_GroupsList.class).setup(); // the start screen GETs its settings
        idleUntil(() -> !types.isEmpty());
        // getFirst gives null for a missing header; the later GET must not carry the form POST's
        // Content-Type.
        assertEquals("GET null", types.get(0));
    }
}
