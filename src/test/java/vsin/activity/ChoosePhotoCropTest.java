/*
 * Robolectric tests of the photo chooser and crop screens: gallery and camera picks, single and
 * multi-photo slots, the recent-images menu and what each crop outcome returns. Setup makes sure
 * the effects are loaded, through the groups list with its licence check allowed, and empties the
 * recent-image cache. Teardown waits for background loads so their results land within the test
 * that started them. Tests drive screens by clicks and by feeding activity results through
 * shadows, then check SelectedImageCache, RecentImageCache and the next screen started. The main
 * looper is idled after each step because results arrive as posted messages.
 */
package vsin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.entity.ImageForEffect;
import common.vsin.managers.EffectGroupManager;
import common.vsin.managers.RecentImageCache;
import common.vsin.managers.SelectedImageCache;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Choosing photos (gallery, camera, recent images) and cropping. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoCropTest {

    /**
     * The Robolectric application, set afresh in each setUp; the picked JPEGs are written into its
     * files folder.
     */
    private Context ctx;

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each round
     * so posted results get delivered; the final idle and assert fail the test if the condition
     * never held.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits for the loads that a test's screens started and hands their results on inside that
     * test. A result left behind would reach the next test's setup, before its application exists.
     */
    static void finishLoads() throws Exception {
        // Each round queues a no-op behind every task already on the serial executor and waits for
        // it, so those tasks are done; the idle then delivers what they posted. Three rounds also
        // cover results that queue further tasks, up to that depth.
        for (int round = 0; round < 3; round++) {
            FutureTask<Object> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            // A task still running after 60 seconds makes get throw a TimeoutException, which
            // fails the test.
            marker.get(60, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The groups screen creates the groups; past the licence check it loads templates.xml. */
    static void loadEffects() throws InterruptedException {
        // EffectGroupManager's cache is static, so once one test has loaded gold_frame later tests
        // skip the groups screen.
        if (EffectGroupManager.findCachedEffect("gold_frame") != null) return;
        A_GroupsList list = Robolectric.buildActivity(A_GroupsList.class).setup().get();
        // Calls the callback's allow path directly, so no licensing service is bound for this
        // load.
        new LicenseCallback(list).allow();
        idleUntil(() -> EffectGroupManager.findCachedEffect("gold_frame") != null);
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        loadEffects();
        // Marking every recent image releasable and then trimming empties the cache; the
        // recent-images test relies on this, counting only the four images it adds.
        RecentImageCache.getInstance().markAllReleasable();
        RecentImageCache.getInstance().trim(ctx);
    }

    @After
    public void tearDown() throws Exception {
        finishLoads();
    }

    private File jpeg(String name, int w, int h) throws Exception {
        File f = new File(ctx.getFilesDir(), name);
        // A blank JPEG is enough because only the picture's size matters to these tests, such as
        // 600x500 in the aspect test.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    private static A_ChoosePhoto open(Intent intent) {
        // The idle after setup runs the work that onCreate posted before the test looks at the
        // views.
        A_ChoosePhoto screen = Robolectric.buildActivity(A_ChoosePhoto.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private A_ChoosePhoto open(String effectName) {
        return open(new Intent(ctx, A_ChoosePhoto.class).putExtra("effectName", effectName));
    }

    /** The next screen started for a result. */
    private static Intent next(Activity screen) {
        // The shadow hands out each startActivityForResult once; null means the screen started
        // nothing more.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Clicks the view that opens the gallery and returns the picked file for request 1000. */
    private static Intent pickFromGallery(A_ChoosePhoto screen, View galleryButton, File file) {
        // The click must start the picker as request 1000 with ACTION_GET_CONTENT for images, or
        // the assertions fail.
        galleryButton.performClick();
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1000, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The file's file: URI is fed back as the picker's reply; after the idle the screen may
        // have started the crop screen, which next returns, or nothing.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        return next(screen);
    }

    private static A_Crop crop(Intent cropIntent) {
        // The intent must target A_Crop; building the screen from it gives the crop the extras the
        // chooser put there.
        assertEquals(A_Crop.class.getName(), cropIntent.getComponent().getClassName());
        A_Crop crop = Robolectric.buildActivity(A_Crop.class, cropIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    @Test
    public void singlePhotoEffectFromGridGalleryPickFillsSlotAndOpensCrop() throws Exception {
        // Opens the grid of the "effect" group; the item at position 1 is a single-photo effect,
        // old_photo per the last assertion.
        A_EffectsGrid grid = Robolectric.buildActivity(A_EffectsGrid.class,
                new Intent(ctx, A_EffectsGrid.class).putExtra("groupName", "effect")).setup().get();
        GridView gv = grid.findViewById(R.id._egv_gridview);
        gv.performItemClick(null, 1, 1);
        A_ChoosePhoto screen = open(shadowOf(grid).getNextStartedActivity());
        // The single-photo layout has no rows container for numbered slots, so this view is null.
        assertNull(screen.findViewById(R.id._csp_LinearLayout03)); // choose_photo_single
        File file = jpeg("pick.jpg", 64, 48);

        Intent next = pickFromGallery(screen, screen.findViewById(R.id.Button01), file);

        // The filled slot is keyed by the picked file's absolute path.
        assertEquals(file.getAbsolutePath(), SelectedImageCache.getInstance().getSelectedImage(0).key);
        assertEquals("old_photo", crop(next).getIntent().getStringExtra("effectName"));
    }

    @Test
    public void cameraCaptureToExternalFileFillsSlotAndOpensCrop() throws Exception {
        // The camera button writes to external storage only while that storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        A_ChoosePhoto screen = open("old_photo");
        screen.findViewById(R.id.Button02).performClick();

        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The chooser names the output file in EXTRA_OUTPUT; the test writes a JPEG there itself,
        // and the result intent is null because the picture travels by file.
        File out = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(out.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out); // the camera app
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The slot's key is the output path the chooser chose, not any URI from the result.
        assertEquals(out.getPath(), SelectedImageCache.getInstance().getSelectedImage(0).key);
        crop(next(screen));
    }

    @Test
    public void unreadableGalleryPickShowsErrorAndOpensNothing() throws Exception {
        A_ChoosePhoto screen = open("old_photo");
        finishLoads(); // the groups screen's failed loads show their dialogs first
        ContentValues newest = new ContentValues(); // the device's newest image is not what the user picked
        newest.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "newest.jpg");
        Uri row = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newest);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", screen.getContentResolver().openOutputStream(row));
        screen.findViewById(R.id.Button01).performClick();
        IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The reply names media/7; the assertions expect the camera-image error message, no filled
        // slot and no next screen.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.err_getting_camera_image),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, SelectedImageCache.getInstance().countFilled());
        assertNull(next(screen));
    }

    @Test
    public void multiPhotoEffectAddsNumberedRowsAndNextOpensCrop() throws Exception {
        A_ChoosePhoto screen = open("best_friends"); // mphotos:2
        LinearLayout rows = screen.findViewById(R.id._csp_LinearLayout03);
        View next = screen.findViewById(R.id.Button01);
        // A multi-photo effect starts with one numbered row, and Next stays hidden until a slot is
        // filled.
        assertEquals(1, rows.getChildCount());
        assertEquals(View.GONE, next.getVisibility());

        // Filling slot 1 of 2 starts nothing and adds row 2, whose gallery button is the only
        // visible one; row 1's turns invisible but keeps its space.
        assertNull(pickFromGallery(screen, rows.getChildAt(0).findViewById(R.id._i2b_ButtonGal), jpeg("a.jpg", 64, 48)));
        assertEquals(2, rows.getChildCount());
        assertEquals("2", ((TextView) rows.getChildAt(1).findViewById(R.id._i2b_TextView01)).getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id._i2b_ButtonGal).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id._i2b_ButtonGal).getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        // Filling the last slot opens the crop screen at once and adds no third row.
        Intent crop = pickFromGallery(screen, rows.getChildAt(1).findViewById(R.id._i2b_ButtonGal), jpeg("b.jpg", 64, 48));
        assertEquals(2, rows.getChildCount());
        assertEquals(2, SelectedImageCache.getInstance().countFilled());
        crop(crop);
        // Next on the chooser opens the crop again for the filled slots.
        next.performClick();
        crop(next(screen));
    }

    private static ImageForEffect recent(String key) {
        // A selected 8x8 image under the given key, added straight to the recent cache as if it
        // had been used before.
        ImageForEffect ife = new ImageForEffect();
        ife.selected = true;
        ife.key = key;
        ife.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        RecentImageCache.getInstance().addEffect(ife);
        return ife;
    }

    private static View recentAt(A_ChoosePhoto screen, int line, int column) {
        LinearLayout lines = screen.findViewById(R.id._csp_LinearLayout04);
        int[] ids = {R.id.img_1, R.id.img_2, R.id.img_3};
        // Recent images are laid out in lines of three cells, img_1 to img_3; each cell's img view
        // carries the image's cache index as its tag.
        return lines.getChildAt(line).findViewById(ids[column]).findViewById(R.id.img);
    }

    private static void longPressAndChoose(View image, int item) {
        // The long press opens the context menu, which Robolectric shows as an alert with three
        // items: use at 0, remove at 1, clear all at 2.
        assertTrue(image.performLongClick());
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recentImagesShowNewestFirstAndTheirMenuUsesRemovesAndClears() throws Exception {
        // Adds k0 to k3 at cache indexes 0 to 3.
        for (int i = 0; i < 4; i++) recent("k" + i);
        A_ChoosePhoto screen = open("old_photo");
        LinearLayout lines = screen.findViewById(R.id._csp_LinearLayout04);
        assertEquals(2, lines.getChildCount()); // three per line
        assertEquals(View.VISIBLE, screen.findViewById(R.id._csp_TextView04).getVisibility());
        assertEquals(3, recentAt(screen, 0, 0).getTag());
        assertEquals(0, recentAt(screen, 1, 0).getTag());

        longPressAndChoose(recentAt(screen, 0, 1), 1); // remove k2
        assertEquals(3, RecentImageCache.getInstance().getCount());
        assertEquals(1, lines.getChildCount());
        // The line now shows k3, k1, k0, so column 1 maps to k1.
        assertEquals("k1", RecentImageCache.getInstance().getImageAt((Integer) recentAt(screen, 0, 1).getTag()).key);

        recentAt(screen, 0, 0).performClick(); // newest: k3
        assertEquals("k3", SelectedImageCache.getInstance().getSelectedImage(0).key);
        assertEquals(A_Crop.class.getName(), next(screen).getComponent().getClassName());

        // As in the crop-back test, res_state 1 leaves the chooser ready for a new pick, so the
        // next use can fill slot 0 again.
        shadowOf(screen).receiveResult(new Intent(ctx, A_Crop.class), Activity.RESULT_OK, new Intent().putExtra("res_state", 1));
        // Column 2 of the line now holds k0.
        longPressAndChoose(recentAt(screen, 0, 2), 0); // use k0
        assertEquals("k0", SelectedImageCache.getInstance().getSelectedImage(0).key);

        // Clearing empties the cache, removes every line and hides the recent images header.
        longPressAndChoose(recentAt(screen, 0, 0), 2); // clear all
        assertEquals(0, lines.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id._csp_TextView04).getVisibility());
    }

    @Test
    public void cropOkStoresTheCropAndOpensResultScreenAndResetRestoresWholeImage() throws Exception {
        A_ChoosePhoto screen = open("old_photo");
        A_Crop crop = crop(pickFromGallery(screen, screen.findViewById(R.id.Button01), jpeg("c.jpg", 64, 48)));
        // old_photo has no asp tags, so the fixed-aspect button is hidden.
        assertEquals(View.GONE, crop.findViewById(R.id.Button02).getVisibility()); // no asp tags

        // The arguments are left, right, top and bottom, as the checks on the stored crop show.
        crop.cropView.setCropRatios(0.2f, 0.7f, 0.1f, 0.9f);
        // Button03 resets the box to the whole image, so left returns to 0 and bottom to 1.
        crop.findViewById(R.id.Button03).performClick();
        assertEquals(0f, crop.cropView.cropLeft, 0.01f);
        assertEquals(1f, crop.cropView.cropBottom, 0.01f);

        crop.cropView.setCropRatios(0.2f, 0.7f, 0.1f, 0.9f);
        // OK stores the box in the selected image and finishes with res_state 0; the 0.03
        // tolerance allows for rounding in the view's mapping.
        crop.findViewById(R.id.Button01).performClick();
        assertTrue(crop.isFinishing());
        ImageForEffect ife = SelectedImageCache.getInstance().getSelectedImage(0);
        assertEquals(0.2f, ife.cropLeft, 0.03f);
        assertEquals(0.7f, ife.cropRight, 0.03f);
        assertEquals(0.9f, ife.cropBottom, 0.03f);
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(0, result.getIntExtra("res_state", -1));

        // Handing the crop's result back makes the chooser start A_ResultScreen for the same
        // effect.
        shadowOf(screen).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), result);
        Intent started = next(screen);
        assertEquals(A_ResultScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("old_photo", started.getStringExtra("effectName"));
    }

    @Test
    public void cropOfAnEffectMissingFromTheCacheEndsAsACropFailure() {
        // An effect name absent from the cache makes the crop finish during setup with res_state
        // 2.
        A_Crop crop = Robolectric.buildActivity(A_Crop.class,
                new Intent(ctx, A_Crop.class).putExtra("effectName", "no_such_effect")).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(2, shadowOf(crop).getResultIntent().getIntExtra("res_state", -1));
    }

    @Test
    public void cropBackReturnsStateOneAndChoosePhotoStays() throws Exception {
        A_ChoosePhoto screen = open("old_photo");
        A_Crop crop = crop(pickFromGallery(screen, screen.findViewById(R.id.Button01), jpeg("d.jpg", 64, 48)));
        // Back finishes the crop with res_state 1 and no stored crop.
        crop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(crop.isFinishing());
        assertEquals(1, shadowOf(crop).getResultIntent().getIntExtra("res_state", -1));

        shadowOf(screen).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertNull(next(screen));
        assertFalse(screen.isFinishing());
        assertEquals(0, SelectedImageCache.getInstance().countFilled()); // ready for a new pick
    }

    @Test
    public void multiPhotoCropShowsNumberedThumbnailsAndKeepsEachImagesCrop() throws Exception {
        A_ChoosePhoto screen = open("best_friends");
        LinearLayout rows = screen.findViewById(R.id._csp_LinearLayout03);
        pickFromGallery(screen, rows.getChildAt(0).findViewById(R.id._i2b_ButtonGal), jpeg("e.jpg", 64, 48));
        // The second picture is portrait, 48x64, while the first is landscape.
        A_Crop crop = crop(pickFromGallery(screen, rows.getChildAt(1).findViewById(R.id._i2b_ButtonGal), jpeg("f.jpg", 48, 64)));

        LinearLayout thumbs = crop.findViewById(R.id.LinearLayout03);
        // One thumbnail per filled slot.
        assertEquals(2, thumbs.getChildCount());
        FrameLayout second = (FrameLayout) thumbs.getChildAt(1);
        assertTrue(second.getBackground() instanceof StateListDrawable);
        TextView number = (TextView) ((RelativeLayout) second.getChildAt(0)).getChildAt(1);
        // The number's text colour is opaque white.
        assertEquals(0xffffffff, number.getCurrentTextColor());

        // This box belongs to slot 1, which is selected while the crop opens.
        crop.cropView.setCropRatios(0.25f, 0.75f, 0.2f, 0.6f);
        // Switching to slot 2 shows that slot's own crop, still the whole image.
        second.performClick();
        assertTrue(second.isSelected());
        assertEquals(0f, crop.cropView.cropLeft, 0.01f);
        // Switching back brings slot 1's box back, so each slot keeps its crop.
        thumbs.getChildAt(0).performClick();
        assertEquals(0.25f, crop.cropView.cropLeft, 0.03f);
        assertEquals(0.6f, crop.cropView.cropBottom, 0.03f);
    }

    private static float cropAspect(A_Crop crop, int w, int h) {
        // Box aspect in pixels: ratio width times image width over ratio height times image
        // height. Example: left 0, right 1, top 0.05, bottom 0.95 on 600x500 gives 600/450, about
        // 1.33.
        return (crop.cropView.cropRight - crop.cropView.cropLeft) * w / ((crop.cropView.cropBottom - crop.cropView.cropTop) * h);
    }

    @Test
    public void fixedAspectButtonsFromAspTagsKeepTheCropBoxInsideTheImage() throws Exception {
        A_ChoosePhoto screen = open("gold_frame"); // asp:0.75|1|1.33
        A_Crop crop = crop(pickFromGallery(screen, screen.findViewById(R.id.Button01), jpeg("g.jpg", 600, 500)));
        // One button per asp value, all three visible.
        for (int id : new int[]{R.id.Button02, R.id.Button04, R.id.Button05})
            assertEquals(View.VISIBLE, crop.findViewById(id).getVisibility());

        // image 1.2 wide, nearest aspect 1.33: the box must be cut in height, not overflow in width
        assertTrue(crop.cropView.cropLeft >= 0 && crop.cropView.cropRight <= 1);
        // Full width at 1.33 on a 600x500 picture needs about 451 px of height, 0.90 of it, so the
        // box is trimmed at top and bottom.
        assertTrue(crop.cropView.cropTop > 0.01f);
        assertEquals(1.33f, cropAspect(crop, 600, 500), 0.05f);

        // Button02 takes the first value, 0.75: full height of 500 px gives a width of 375 px,
        // within the 600 px picture.
        crop.findViewById(R.id.Button02).performClick();
        assertTrue(crop.cropView.cropTop >= 0 && crop.cropView.cropBottom <= 1);
        assertEquals(0.75f, cropAspect(crop, 600, 500), 0.05f);
    }
}
