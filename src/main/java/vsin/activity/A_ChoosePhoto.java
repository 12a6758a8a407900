/*
 * Drives the photo-selection screen for one effect, looked up by name. It collects one image
 * (single mode) or a variable number of images (multi mode, one row per slot) into the shared
 * SelectedImageCache, from the gallery, the camera or a grid of recently used images. Every pick
 * goes through updateState, which selects the next empty slot, adds a row while fewer than the
 * effect's sizeY slots are filled, or launches the crop screen. Crop and result screens report
 * back through onActivityResult. A few fields are carried across recreation with matching bundle
 * keys in onSaveInstanceState and onCreate.
 */
package vsin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.entity.Effect;
import common.vsin.entity.EffectType;
import common.vsin.entity.ImageForEffect;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;
import common.vsin.managers.RecentImageCache;
import common.vsin.managers.SelectedImageCache;
import common.vsin.managers.files.BitmapLoader;
import common.vsin.managers.opeapi.OPEAPI_MessageObject;
import common.vsin.status.holder.ErrorCode;
import common.vsin.status.holder.LoadStateHolder;
import common.vsin.utils.image.ImageRotator;
import common.vsin.utils.memory.MemoryHelper;
import common.vsin.utils.ui.ToastMessage;
import common.vsin.utils.storage.GalleryPathUtils;

import java.io.File;

import vsin.utils.EffectViews;
import vsin.utils.activity.ActivityUtils;
import vsin.utils.activity.MyActivityWithMainMenu;

public class A_ChoosePhoto extends MyActivityWithMainMenu {
    private String m_effectName = "";
    /**
     * Set once the result screen reports back with ON_RESULTING_SCREEN or with an error; in single
     * mode it makes the 1002 result handler drop slot 0 so the user can pick again.
     */
    private boolean m_isBack = false;
    private Effect m_effect = null;
    /**
     * True only when the effect's sizeX and sizeY are both 1; onCreate sets it and so chooses the
     * single layout with no per-slot rows.
     */
    boolean m_singleImageMode = true;
    /**
     * True in multi mode when sizeX differs from sizeY, meaning any count from sizeX up to sizeY
     * is accepted and the next button may show before every slot is filled.
     */
    private boolean hasSelectRange = false;
    /**
     * The application context, set in onCreate and used to inflate slot rows and recent-image
     * lines.
     */
    private Context m_context = null;
    LinearLayout photoListLayout = null;
    LinearLayout ll_used_images = null;
    Button m_next_button = null;
    /**
     * Number of slot rows created by addPhotoLine. Row i, cache slot i and the tag i on that row's
     * views all refer to the same image.
     */
    private int photoCount = 0;
    /**
     * Index of the slot that the next gallery, camera or recent pick fills; -1 means no slot is
     * selected, and such picks are then ignored.
     */
    int m_currentSelectedImage = -1;
    /**
     * Recent-image count cached by updateRecentImages; updateRecentTipVisibility reads this value
     * rather than the cache, so it lags until the grid is rebuilt.
     */
    private int recentImagesCount = 0;
    /**
     * Path the camera pick (request 1001) is read from; it is saved in the instance state so a
     * camera result still resolves after the activity is recreated.
     */
    String m_full_temp_path = null;
    /**
     * When true, onStart shows the "remove recently used" toast if recent images exist; startCrop
     * clears it so the toast is skipped on the return from the crop screen.
     */
    boolean shouldShowCleanRecentTip = true;
    /**
     * Forwarded once to the result screen as an extra, then cleared in startResultScreen so a
     * later launch does not resend it.
     */
    OPEAPI_MessageObject m_processingResultMessage = null;

    /**
     * The row, camera and gallery listeners share their targets through the view tag, which
     * addPhotoLine sets to the row's slot index.
     */
    private final View.OnClickListener rowClickListener = new ChoosePhotoClickListener(this);

    private final View.OnClickListener galleryClickListener = new GalleryClickListener(this);

    private final View.OnClickListener cameraClickListener = new CameraClickListener(this);

    private final Handler mHandler = new ChoosePhotoHandler(this);

    private final View.OnCreateContextMenuListener mCreateContextMenuListener = new RecentImagesContextMenu(this);

    private final View.OnClickListener mRecentlyUsedImageClickListener = new RecentImageClickListener(this);

    /**
     * Refreshes every row's hint text and button state from the cache; it does nothing in single
     * mode, where no rows exist.
     */
    private void updateRows() {
        int i;
        if (!m_singleImageMode) {
            for (i = 0; i < photoCount; ++i) {
                RelativeLayout row = (RelativeLayout) photoListLayout.getChildAt(i);
                Button cameraButton = (Button) row.findViewById(R.id._i2b_ButtonCam);
                Button galleryButton = (Button) row.findViewById(R.id._i2b_ButtonGal);
                TextView textView = (TextView) row.findViewById(R.id.TextView01);
                String msg;
                // A slot with a bitmap gets the "change" hint, an empty one gets the "select"
                // hint.
                Bitmap bmp = SelectedImageCache.getInstance().getBitmapAt(i);
                if (bmp != null) {
                    msg = getString(R.string.click_to_change);
                } else {
                    msg = getString(R.string.click_to_select);
                }

                // Buttons are hidden on every row except the selected one.
                if (i != m_currentSelectedImage) {
                    runOnUiThread(new HideButtonsRunnable(this, cameraButton, galleryButton));
                }

                runOnUiThread(new ShowMessageRunnable(this, textView, msg));
            }

            // A second pass posts the selected row's runnable only after the hide and message
            // runnables of all rows, so that row's buttons are set last.
            for (i = 0; i < photoCount; ++i) {
                RelativeLayout row = (RelativeLayout) photoListLayout.getChildAt(i);
                Button cameraButton = (Button) row.findViewById(R.id._i2b_ButtonCam);
                Button galleryButton = (Button) row.findViewById(R.id._i2b_ButtonGal);
                TextView textView = (TextView) row.findViewById(R.id.TextView01);

                if (i == m_currentSelectedImage) {
                    runOnUiThread(new CameraAvailabilityRunnable(this, cameraButton, galleryButton, textView));
                }
            }
        }
    }

    /**
     * Makes pos the active slot, refreshes the rows and recent tip, and scrolls so the active row
     * sits at the top of the list.
     */
    final void setCurrentSelectedLine(int pos) {
        m_currentSelectedImage = pos;

        // Single mode has no rows or scroll view content to update, so only the recent tip
        // changes.
        if (m_singleImageMode) {
            updateRecentTipVisibility();
            return;
        }

        if (photoListLayout == null) {
            return;
        }

        int count = photoListLayout.getChildCount();
        if (count == 0) {
            return;
        }

        // An index outside the existing rows is logged and ignored, leaving m_currentSelectedImage
        // already set to the bad value.
        if ((pos < 0) || (pos >= count)) {
            Logger.error("A_ChoosePhoto", "SetCurrentSelectedLine: lineIndex = " + pos);
            return;
        }

        // A filled slot whose row shows no drawable gets a placeholder icon, so the row does not
        // appear empty.
        if (SelectedImageCache.getInstance().isSlotFilled(pos)) {
            RelativeLayout row = (RelativeLayout) photoListLayout.getChildAt(pos);
            ImageView imageView = (ImageView) row.findViewById(R.id._i2b_ImageView);
            if (imageView.getDrawable() == null) {
                imageView.setImageResource(R.drawable.icon_no_image);
            }
        }
        updateRows();

        updateRecentTipVisibility();

        //scroll to position
        if (count >= 0) {
            // The target is the bottom edge of the previous row. For pos 2 this is row 1's bottom,
            // which puts row 2 at the top; for pos 0 the target is 0.
            int scrollTo = 0;
            if (pos > 0) {
                RelativeLayout prevActiveRow = (RelativeLayout) photoListLayout.getChildAt(pos - 1); // prev active row
                scrollTo = prevActiveRow.getBottom();
            }
            ScrollView sv = (ScrollView) findViewById(R.id._csp_ScrollView01);
            int currentPos = sv.getScrollY();

            String currentPosMessage = "cur_scroll_pos=" + Integer.toString(currentPos);
            Logger.debug("inf");
            String scrollToMessage = "scroll_to=" + Integer.toString(scrollTo);
            Logger.debug("inf");

            sv.smoothScrollTo(0, scrollTo);
        }
    }

    /**
     * Turns a gallery (1000) or camera (1001) result into a decoded, EXIF-rotated bitmap and
     * stores it in the active slot. The source flag and the "lite" flag record where the image
     * came from: gallery gives source 1, camera gives the lite flag.
     */
    private void processPickedImage(int requestCode, Intent data) {
        File file = null;
        String realFileName = null;
        int imageSource = 0;
        boolean isLiteVersion = false;

        if (requestCode == 1000) { //галерея
            realFileName = GalleryPathUtils.getPathFromUri(A_ChoosePhoto.this, data.getData());
            imageSource = 1;
        } else if (requestCode == 1001) { //камера полученная в диполог
            realFileName = m_full_temp_path;
            isLiteVersion = true;
        }

        // A null path makes the File constructor throw, so that case ends up in the MediaStore
        // fallback below for the camera, or in the error below for the gallery.
        try {
            file = new File(realFileName);
        } catch (Exception e) {
            Logger.error("A_ChoosePhoto", "realFileName = null");
        }

        //если файл не получается по fileName, то:
        if ((file == null) || (!file.exists())) {
            // A missing file is first replaced by the newest image in MediaStore for a camera
            // pick. If none is found, an error is shown and nothing is stored.
            file = null;
            if (this == null) {
                Logger.error("GetPath", "GetLatestSavedImage: activity = null");
            } else if (requestCode != 1000) { // a gallery pick is never swapped for the newest image
                String[] projection = new String[]{
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME};

                // Images are sorted by DATE_ADDED descending, so the first row is the most
                // recently added image and its DATA column gives the path.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        file = new File(cursor.getString(0));
                    }

                    cursor.close();
                }
            }

            if (file == null) {
                showErrorDialog(getString(R.string.err_getting_camera_image), true, false);
                ToastMessage.showToast(A_ChoosePhoto.this, "file == null!");
                return;
            }

            // An image found through the MediaStore fallback is stored as source 0 with the lite
            // flag cleared, whatever the request was.
            realFileName = file.getAbsolutePath();
            imageSource = 0;
            isLiteVersion = false;
        }

        // A decode failure stops processing with the internal crop error; nothing is written to
        // the cache.
        final Bitmap decodedBitmap = BitmapLoader.decodeScaled(realFileName, 200);
        if (decodedBitmap == null) {
            showErrorDialog(getString(R.string.err_internal_crop), true, false);
            return;
        }

        // check exif data
        Bitmap bitmap = ImageRotator.rotateByExif(realFileName, decodedBitmap);

        // rotateByExif may return the input, a new bitmap or null. The decoded bitmap is recycled
        // only when a distinct rotated copy replaces it, so the kept bitmap is never a recycled
        // one.
        if (bitmap == decodedBitmap || bitmap == null) {
            bitmap = decodedBitmap;
        } else {
            decodedBitmap.recycle();
        }

        MemoryHelper.collectGarbage();

        String selectedImageMessage = "onActivityRes: see " + Integer.toString(m_currentSelectedImage);
        Logger.debug("A_ChoosePhoto");

        // update image
        if (!m_singleImageMode) {
            // Only the row matching m_currentSelectedImage is updated. If that index is -1 or
            // beyond photoCount, the loop finds no match and the image is dropped.
            for (int i = 0; i < photoCount; ++i) {
                if (i != m_currentSelectedImage) {
                    continue;
                }
                RelativeLayout row = (RelativeLayout) photoListLayout.getChildAt(i);
                SelectedImageCache.getInstance().setImage(A_ChoosePhoto.this, i, realFileName, bitmap, isLiteVersion, imageSource);
                ImageView imageView = (ImageView) row.findViewById(R.id._i2b_ImageView);
                imageView.setImageBitmap(bitmap);
                break;
            }
        } else {
            // In single mode the image always goes to slot 0, with no row view to update.
            SelectedImageCache.getInstance().setImage(A_ChoosePhoto.this, 0, realFileName, bitmap, isLiteVersion, imageSource);
        }
        // updateState then moves selection forward, adds a row or starts the crop screen.
        updateState();
    }

    // forgets the previous pick (the camera's temp file) before a picker opens
    final void clearSelection() {
        m_full_temp_path = null;
    }

    // добавить в интерфейс еще строчку
    private void addPhotoLine(Bitmap bmp, boolean isActive) {
        // Single mode keeps exactly one virtual slot, so the counters are simply set to 0 and 1
        // with no view created.
        if (m_singleImageMode) {
            m_currentSelectedImage = 0;
            photoCount = 1;
        } else {
            try {
                LayoutInflater inflator = LayoutInflater.from(m_context);
                if (inflator != null) {
                    // The row is inflated without attaching and then added explicitly, so it lands
                    // at the end of photoListLayout at index photoCount.
                    RelativeLayout row = (RelativeLayout) inflator.inflate(R.layout.image2buttons, photoListLayout, false);
                    row.setOnClickListener(rowClickListener);
                    photoListLayout.addView(row);
                    ImageView image = (ImageView) row.findViewById(R.id._i2b_ImageView);
                    if (bmp != null) {
                        image.setImageBitmap(bmp);
                    }
                    Button cameraButton = (Button) row.findViewById(R.id._i2b_ButtonCam);
                    Button galleryButton = (Button) row.findViewById(R.id._i2b_ButtonGal);
                    TextView textView = (TextView) row.findViewById(R.id._i2b_TextView01);
                    textView.setText(Integer.toString(photoCount + 1));
                    cameraButton.setOnClickListener(cameraClickListener);
                    galleryButton.setOnClickListener(galleryClickListener);
                    // Row, image and both buttons carry the same index, so a click on any of them
                    // can identify its slot.
                    row.setTag(photoCount);
                    image.setTag(photoCount);
                    cameraButton.setTag(photoCount);
                    galleryButton.setTag(photoCount);
                    if (isActive) {
                        m_currentSelectedImage = photoCount;
                    }
                    // photoCount grows only after the row is fully wired; if inflation throws, the
                    // exception is printed and the count stays as it was.
                    photoCount += 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // puts a recently used image into the currently selected slot
    static void onRecentlyUsedImageClicked(A_ChoosePhoto activity, int index) {
        // With no selected slot the click is ignored. Otherwise the recent image at index is
        // copied into the current slot and its row preview is updated.
        if (activity.m_currentSelectedImage != -1) {
            String msg = "OnRecentlyUsedImageClicked : m_currentSelectedImage = " + activity.m_currentSelectedImage;
            Logger.debug("A_ChoosePhoto");
            ImageForEffect image = RecentImageCache.getInstance().getImageAt(index);
            if (image != null) {
                if (!activity.m_singleImageMode) {
                    RelativeLayout row = (RelativeLayout) activity.photoListLayout.getChildAt(activity.m_currentSelectedImage);
                    ((ImageView) row.findViewById(R.id._i2b_ImageView)).setImageBitmap(image.bitmap);
                }
                // A copy is placed in the selected cache, so the recent-image cache entry stays
                // separate from the slot.
                SelectedImageCache.getInstance().replaceWithCopy(activity.m_currentSelectedImage, image);
                activity.updateState();
            }
        }
    }

    /**
     * Launches the result screen for the current effect with request 1002; it returns false and
     * only logs when the effect or its name is missing.
     */
    private boolean startResultScreen() {
        boolean result;
        if ((m_effect != null) && (m_effect.name != null)) {
            Intent intent = new Intent();
            intent.setClass(A_ChoosePhoto.this, A_ResultScreen.class);
            intent.putExtra("effectName", m_effect.name);
            Logger.debug("A_ChoosePhoto");

            if (m_processingResultMessage != null) {
                intent.putExtra("processingResultMessage", m_processingResultMessage);
                m_processingResultMessage = null;
            }
            Logger.debug("A_ChoosePhoto");

            startActivityForResult(intent, 1002);
            result = true;
        } else {
            Logger.error("A_ChoosePhoto", "RunScreenResult: m_effect == null || m_effect.m_name == null");
            result = false;
        }
        return result;
    }

    /**
     * Central step after any change to the selection. With an empty slot, it selects that slot.
     * With all slots filled and fewer than sizeY, it adds a new row and an empty slot. With sizeY
     * filled, it clears the selection. It then starts cropping in single mode or once sizeY is
     * reached.
     */
    final void updateState() {
        updateButtonVisibility();
        final int count = SelectedImageCache.getInstance().countFilled();
        int emptySlot = SelectedImageCache.getInstance().findEmptySlot();
        // An existing empty slot is reused before any new row is added, which keeps the number of
        // empty slots at no more than one.
        if (emptySlot != -1) {
            setCurrentSelectedLine(emptySlot);
        } else {
            // The row is added before the cache slot, so row index and slot index stay aligned;
            // addPhotoLine(null, true) has already set m_currentSelectedImage to the new index.
            // Example: sizeY 3 with 2 filled adds row 2 and selects it.
            if (count < m_effect.sizeY) {
                addPhotoLine(null, true);
                SelectedImageCache.getInstance().addEmptySlot();
                setCurrentSelectedLine(m_currentSelectedImage);
            } else {
                m_currentSelectedImage = -1;
                updateRows();
                updateRecentTipVisibility();
            }
            // With sizeY 3, cropping starts only when the third slot is filled; in single mode
            // (sizeY 1) the first pick starts it.
            if (m_singleImageMode || (count == m_effect.sizeY)) {
                startCrop();
            }
        }
    }

    /**
     * Shows the next control in multi mode when the filled count equals sizeY, or when a range is
     * allowed and at least sizeX are filled.
     */
    final void updateButtonVisibility() {
        if (m_singleImageMode) {
            return;
        }
        final int count = SelectedImageCache.getInstance().countFilled();
        boolean bState;
        if (m_singleImageMode) {
            bState = (count == 1);
        } else {
            // Example: sizeX 2, sizeY 4 gives hidden at 1 filled and visible at 2, 3 or 4; with
            // sizeX equal to sizeY, only a full set shows it.
            boolean bNumOk = count >= m_effect.sizeX;
            boolean bCount = count == m_effect.sizeY;
            if (!bCount && !(hasSelectRange && bNumOk)) {
                bState = false;
            } else {
                bState = true;
            }
        }
        int state = bState ? View.VISIBLE : View.GONE;
        runOnUiThread(new SetVisibilityRunnable(this, state));
    }

    // Перейти на следующий экран
    final void startCrop() {
        Effect effect = m_effect;
        // Cropping needs slot 0 to hold an image and a loaded effect; otherwise an error dialog is
        // shown and nothing starts.
        if ((SelectedImageCache.getInstance().getSelectedImage(0) == null) || (effect == null)) {
            showErrorDialog(getString(R.string.err_internal_crop), true, false);
            return;
        }

        int imageCount = SelectedImageCache.getInstance().getSize();
        // Only the first min(sizeY, cache size) slots are checked for a missing or unselected
        // image.
        int count = Math.min(effect.sizeY, imageCount);
        int i = 0;
        boolean hasNoSelectedImages = false;

        while (i < count) {
            ImageForEffect image = SelectedImageCache.getInstance().getImageAt(i);
            if ((image == null) || !image.selected) {
                hasNoSelectedImages = true;
            }
            ++i;
        }

        // A gap clears the selection and rebuilds the rows from the cache, but the crop screen is
        // still launched afterwards.
        if (hasNoSelectedImages) {
            m_currentSelectedImage = -1;
            rebuildPhotoLines();
            updateRecentTipVisibility();
        }

        // Cleared so the onStart that follows the crop screen does not show the recent-images
        // toast; onStart sets it back to true.
        shouldShowCleanRecentTip = false;

        Intent intent = new Intent();
        intent.setClass(A_ChoosePhoto.this, A_Crop.class);
        intent.putExtra("effectName", m_effectName);
        startActivityForResult(intent, 1003);
    }

    /**
     * Rebuilds the recent-image grid, three per line, after trimming the cache, and refreshes the
     * cached count and the tip.
     */
    final void updateRecentImages() {
        Logger.debug("UpdateRecentlyUsedImages");
        ll_used_images.removeAllViews();

        RecentImageCache.getInstance().trim(this);

        int imagesCount = RecentImageCache.getInstance().getCount();
        int i = 0;
        int linesCount = 0;
        while (i < imagesCount) {
            // Position i goes to line i / 3 + 1 and cell i % 3. A line is inflated when i first
            // reaches it, so 5 images give two lines of 3 and 2.
            int lineNumber = i / 3 + 1;
            LinearLayout line;
            if (lineNumber <= linesCount) {
                line = (LinearLayout) ll_used_images.getChildAt(lineNumber - 1);
                String insertMessage = "insert in existing line N" + lineNumber + ", i = " + i;
                Logger.debug("insert");
            } else {
                LayoutInflater inflator = LayoutInflater.from(m_context);
                line = (LinearLayout) inflator.inflate(R.layout.used_images_line, ll_used_images, false);
                ll_used_images.addView(line);
                ++linesCount;
                String addLineMessage = "add a new line N" + linesCount + ", i = " + i;
                Logger.debug("add");
            }

            FrameLayout cell;
            switch (i % 3) {
                case 0:
                    cell = (FrameLayout) line.findViewById(R.id.img_1);
                    break;
                case 1:
                    cell = (FrameLayout) line.findViewById(R.id.img_2);
                    break;
                case 2:
                    cell = (FrameLayout) line.findViewById(R.id.img_3);
                    break;
                default:
                    cell = null;
                    break;
            }

            ImageView imageView = (ImageView) cell.findViewById(R.id.img);
            // The grid is filled in reverse cache order. With 5 images, the first cell shows cache
            // index 4 and the last shows 0. The tag keeps the real cache index for the click and
            // context menu listeners.
            int reverseIndex = imagesCount - 1 - i;
            imageView.setTag(reverseIndex);
            imageView.setOnClickListener(mRecentlyUsedImageClickListener);
            imageView.setOnCreateContextMenuListener(mCreateContextMenuListener);
            Bitmap bmp = RecentImageCache.getInstance().getBitmapAt(reverseIndex);
            imageView.setImageBitmap(bmp);
            ++i;
        }
        recentImagesCount = RecentImageCache.getInstance().getCount();

        updateRecentTipVisibility();
    }

    /**
     * The tip shows only when recent images exist and a pick can use them: in single mode, or when
     * a slot is selected.
     */
    private void updateRecentTipVisibility() {
        int visibility = View.GONE;

        if (m_singleImageMode || (m_currentSelectedImage != -1)) {
            if (recentImagesCount > 0) {
                visibility = View.VISIBLE;
            }
        }
        TextView recentTipTextView = (TextView) findViewById(R.id._csp_TextView04);
        runOnUiThread(new VisibilityRunnable(this, recentTipTextView, visibility));
    }

    /**
     * Recreates every row from the cache, none marked active, then refreshes hints and the next
     * control; single mode has no rows and returns at once.
     */
    private void rebuildPhotoLines() {
        if (!m_singleImageMode) {
            int count = SelectedImageCache.getInstance().getSize();
            photoListLayout.removeAllViews();
            photoCount = 0;

            for (int i = 0; i < count; ++i) {
                addPhotoLine(SelectedImageCache.getInstance().getBitmapAt(i), false);
            }
            updateRows();
        } else {
            return;
        }
        updateButtonVisibility();
    }

    /**
     * Dispatches on the request code: 1000 and 1001 are picks, 1002 is the result screen, 1003 is
     * crop and 1004 returns an ErrorCode. Results other than RESULT_OK are only logged. Any
     * Throwable is printed and swallowed, including one from a null data intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("A_ChoosePhoto");

        MemoryHelper.collectGarbage();

        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode != Activity.RESULT_OK) {
                String msg = "onActivityResult != RESULT_OK, it equals = " + resultCode;
                Logger.debug("A_ChoosePhoto");
            } else {
                switch (requestCode) {
                    case 1000:
                    case 1001:
                        processPickedImage(requestCode, data);
                        break;
                    case 1002:
                        String stateMessage = "STATE: " + LoadStateHolder.getLoadState().toString();
                        Logger.debug("A_ChoosePhoto");
                        // The result screen reports its outcome as a serialized ErrorCode under
                        // "res"; a missing value is logged and the rest of this case is skipped.
                        ErrorCode error = (ErrorCode) data.getSerializableExtra("res");
                        if (error == null) {
                            Logger.error("A_ChoosePhoto", "ProcessResultFromScreenResult: res = null");
                            break;
                        }
                        switch (error) {
                            case ERROR_IN_OPEAPI:
                                if (LoadStateHolder.apiMode != null) {
                                    switch (LoadStateHolder.apiMode) {
                                        case ER_CONNECTION_PROBLEMS:
                                            showConnectionErrorDialog(getString(R.string.err_connection_mobileapi), true, false);
                                            break;
                                        case ER_SERVER_ERROR:
                                            showErrorDialog(getString(R.string.err_server_mobileapi), true, false);
                                            break;
                                        case ER_INTERNAL_ERROR:
                                            showErrorDialog(getString(R.string.err_internal_mobileapi), true, false);
                                            break;
                                        case ER_ACCESS_TO_EXTERNAL_STORAGE:
                                            showErrorDialog(getString(R.string.err_access_to_external_storage), true, false);
                                            break;
                                        // ER_CUSTOM and every status the result screen records
                                        // carry their text in the error message.
                                        case ER_CUSTOM:
                                        default:
                                            showErrorDialog(LoadStateHolder.getErrorMessage(), true, false);
                                            break;
                                    }
                                }
                                // fall through
                            case ERROR_IN_EFFECT:
                                // The guard is needed because ERROR_IN_OPEAPI falls into this case
                                // too and has already shown its own dialog.
                                if (error == ErrorCode.ERROR_IN_EFFECT) {
                                    showErrorDialog(getString(R.string.err_internal_restart), true, false);
                                }
                                // fall through
                            case ON_RESULTING_SCREEN:
                                m_isBack = true;
                                LoadStateHolder.setLoadState(ErrorCode.CHOOSE_PHOTO);
                                break;
                            default:
                                break;
                        }
                        // In single mode, returning from the result screen removes the used image
                        // from slot 0 and reselects it, so the screen is ready for a new pick.
                        if (m_singleImageMode && m_isBack) {
                            SelectedImageCache.getInstance().removeFirst(this);
                            setCurrentSelectedLine(0);
                            updateButtonVisibility();
                        }
                        // The recent grid is rebuilt because the returned screen may have changed
                        // the recent-image cache, and the start toast is re-enabled.
                        updateRecentImages();
                        shouldShowCleanRecentTip = true;
                        break;
                    case 1003:
                        Logger.debug("A_ChoosePhoto");
                        // A missing "res_state" defaults to 2 and shows the internal crop error.
                        // State 0 goes on to the result screen, 3 reports a storage error and
                        // other values do nothing.
                        int result = data.getIntExtra("res_state", 2);
                        switch (result) {
                            case 0:
                                // The return skips the single-mode reset below, so the cropped
                                // image stays in slot 0 while the result screen runs.
                                startResultScreen();
                                return;
                            case 2:
                                showErrorDialog(getString(R.string.err_internal_crop), true, false);
                                break;
                            case 3:
                                showErrorDialog(getString(R.string.err_access_to_external_storage), true, false);
                                break;
                            default:
                                break;
                        }
                        // After a failed or cancelled crop, single mode clears slot 0 so the user
                        // can pick again; multi mode keeps its slots.
                        if (m_singleImageMode) {
                            SelectedImageCache.getInstance().removeFirst(this);
                            setCurrentSelectedLine(0);
                        }
                        break;
                    case 1004:
                        String adStateMessage = "ProcessResultFromScreenCaricatureAd: STATE: " + LoadStateHolder.getLoadState().toString();
                        Logger.debug("A_ChoosePhoto");
                        error = (ErrorCode) data.getSerializableExtra("res");
                        if (error == null) {
                            Logger.error("A_ChoosePhoto", "ProcessResultFromScreenCaricatureAd: res = null");
                            break;
                        }
                        switch (error) {
                            case ERROR_IN_OPEAPI:
                            case ERROR_IN_EFFECT:
                            case ON_CARICATURE_AD_SCREEN:
                                LoadStateHolder.setLoadState(ErrorCode.CHOOSE_PHOTO);
                                startResultScreen();
                                break;
                            // This outcome passes GOTO_CARICATURE_GROUP back to the caller under
                            // "res" and finishes this screen; the three error or ad codes above
                            // open the result screen instead.
                            case GOTO_CARICATURE_GROUP:
                                LoadStateHolder.setLoadState(ErrorCode.GOTO_CARICATURE_GROUP);
                                Logger.debug("A_ChoosePhoto");
                                Intent intent = new Intent();
                                intent.putExtra("res", LoadStateHolder.getLoadState());
                                setResult(Activity.RESULT_OK, intent);
                                this.finish();
                                break;
                            default:
                                break;
                        }
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Resolves the effect, chooses the single or multi layout and title from sizeX and sizeY,
     * wires the controls, and then either creates the first empty slot or rebuilds the rows from
     * the cache after recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("A_ChoosePhoto");
        LoadStateHolder.setLoadState(ErrorCode.CHOOSE_PHOTO);
        int layoutId = 0;

        // A fresh start empties the shared slot cache and reads the effect name from the launching
        // intent's extras. A recreation keeps the cache and restores the fields saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            SelectedImageCache.getInstance().clearAll(this);
            m_effectName = getIntent().getExtras().getString("effectName");
        } else {
            ActivityUtils.restoreState();
            m_effectName = savedInstanceState.getString("A_ChoosePhoto__m_effectName");
            m_isBack = savedInstanceState.getBoolean("A_ChoosePhoto__m_isBack");
            m_currentSelectedImage = savedInstanceState.getInt("A_ChoosePhoto__m_currentSelectedImage");
            shouldShowCleanRecentTip = savedInstanceState.getBoolean("A_ChoosePhoto__m_shouldShowCleanRecentTip");
            m_full_temp_path = savedInstanceState.getString("A_ChoosePhoto__m_fullTempPath");
            String msg = "loaded : m_currentSelectedImage = " + Integer.toString(m_currentSelectedImage);
            Logger.debug("A_ChoosePhoto");
        }
        String effectNameMessage = m_effectName;
        Logger.debug("A_ChoosePhoto");

        m_effect = EffectGroupManager.findCachedEffect(m_effectName);

        if (m_effect == null) {
            Logger.error("A_ChoosePhoto", "m_effect = null");

            // super.onCreate must still run on this early exit, since Android rejects an onCreate
            // that skips it.
            showErrorDialog(getString(R.string.err_internal_restart), false, true);
            super.onCreate(savedInstanceState);
            return;
        }
        String maxPhotosMessage = "m_effect.m_maxPhotosCount = " + Integer.toString(m_effect.sizeY);
        Logger.verbose("A_ChoosePhoto");

        // The window flags and the custom title feature are set before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        // Layout
        int photoCountToSelect = m_effect.sizeX;
        int photoCountToSelectTotal = m_effect.sizeY;
        String title = "";

        // Example: sizeX 2 and sizeY 4 give the multi layout with a "from 2 to 4 images" title.
        // Sizes 3 and 3 give "select 3 images", with the singular word only when the total is 1.
        if ((photoCountToSelect == 1) && (photoCountToSelectTotal == 1)) {
            layoutId = R.layout.choose_photo_single;
            m_singleImageMode = true;
            title = getString(R.string.screen_select_image);
        } else { //множественный выбор
            m_singleImageMode = false;
            hasSelectRange = photoCountToSelect != photoCountToSelectTotal;
            layoutId = R.layout.choose_photo;

            if (photoCountToSelect != photoCountToSelectTotal) {
                String str = getString(R.string.select_from) + " " + photoCountToSelect;
                str = str + " " + getString(R.string.select_to) + " " + photoCountToSelectTotal;
                title = str + " " + getString(R.string.images);
            } else {
                String str = getString(R.string.select) + " ";
                str = str + photoCountToSelectTotal + " ";
                if (photoCountToSelectTotal == 1) {
                    str = str + getString(R.string.image);
                } else {
                    str = str + getString(R.string.images);
                }
                title = str;
            }
        }
        try {
            setContentView(layoutId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityUtils.setTitle(this, title);
        String stringMaxPhotos = Integer.toString(m_effect.sizeX);
        stringMaxPhotos = stringMaxPhotos + " -> " + Integer.toString(m_effect.sizeY);
        Logger.debug("A_ChoosePhoto");
        if (m_effect != null) {
            TextView effectTextView = (TextView) findViewById(R.id._csp_TextView02);
            if (effectTextView != null) {
                effectTextView.setText(m_effect.realName);
            }
        }

        RelativeLayout effect_preview_layout = (RelativeLayout) findViewById(R.id.effect_preview_layout);

        if (effect_preview_layout != null) {
            RelativeLayout img_st_dyn = (RelativeLayout) effect_preview_layout.findViewById(R.id.img_st_dyn);
            // Template caricature effects get no static preview image.
            if(m_effect.effectType != EffectType.TEMPLATE_CARICATURE) {
                ImageView staticImage = (ImageView) img_st_dyn.findViewById(R.id.staticImage);
                EffectViews.setEffectImage(this, m_effect, staticImage, effect_preview_layout, 2, true);
            }
        }

        if (m_effect.isCaricature) {
            ((TextView) findViewById(R.id.TextView01)).setVisibility(View.VISIBLE);
        }

        if (m_effect.isNew) {
            ((TextView) findViewById(R.id.TextView02)).setVisibility(View.VISIBLE);
        }
        if (m_effect.premium) {
            ((TextView) findViewById(R.id.TextView03)).setVisibility(View.VISIBLE);
        }

        ll_used_images = (LinearLayout) findViewById(R.id._csp_LinearLayout04);

        m_context = getApplicationContext();

        // In multi mode the next button gets its own listener. In single mode Button01 and
        // Button02 open the gallery and camera directly, since there are no rows to carry those
        // buttons.
        if (!m_singleImageMode) {
            photoListLayout = (LinearLayout) findViewById(R.id._csp_LinearLayout03);
            m_next_button = (Button) findViewById(R.id.Button01);
            m_next_button.setOnClickListener(new PhotoClickListener(this));
        } else {
            Button btn1 = (Button) findViewById(R.id.Button01);
            if (btn1 != null) {
                btn1.setOnClickListener(galleryClickListener);
            }
            Button btn2 = (Button) findViewById(R.id.Button02);
            if (btn2 != null) {
                btn2.setOnClickListener(cameraClickListener);
            }
        }

        // A fresh screen starts with one active row and one matching empty cache slot. A recreated
        // one rebuilds rows from the cache, which does nothing in single mode.
        if (savedInstanceState == null) {
            addPhotoLine(null, true);
            SelectedImageCache.getInstance().addEmptySlot();
            Logger.debug("A_ChoosePhoto");
            setCurrentSelectedLine(m_currentSelectedImage);
        } else {
            Logger.debug("A_ChoosePhoto");
            rebuildPhotoLines();
        }
        //update recently used images
        updateRecentImages();
    }

    /**
     * Only logs; the new intent is not stored, so the screen keeps its current effect.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Logger.debug("A_ChoosePhoto");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug("A_ChoosePhoto");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        final ScrollView sv = (ScrollView) findViewById(R.id._csp_ScrollView01);
        if (sv != null) {
            // The scroll runnable is posted on the scroll view with a 20 ms delay rather than run
            // during onResume.
            sv.postDelayed(new ScrollRunnable(this, sv), 20);
        }
        super.onResume();
    }

    /**
     * Each key must match the one read back in onCreate. The effect itself is not saved: onCreate
     * looks it up again by name, and rows are rebuilt from the shared cache.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.debug("A_ChoosePhoto");
        ActivityUtils.saveState();
        savedInstanceState.putString("A_ChoosePhoto__m_effectName", m_effectName);
        savedInstanceState.putString("A_ChoosePhoto__m_fullTempPath", m_full_temp_path);
        savedInstanceState.putBoolean("A_ChoosePhoto__m_isBack", m_isBack);
        savedInstanceState.putInt("A_ChoosePhoto__m_currentSelectedImage", m_currentSelectedImage);
        String msg = "m_currentSelectedImage = " + Integer.toString(m_currentSelectedImage);
        Logger.debug("A_ChoosePhoto");
        savedInstanceState.putBoolean("A_ChoosePhoto__m_shouldShowCleanRecentTip", shouldShowCleanRecentTip);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shows the tip for removing recent images when allowed and the cache is not empty. Resetting
     * the flag afterwards means startCrop suppresses the toast for just one start.
     */
    @Override
    public void onStart() {
        Logger.debug("A_ChoosePhoto");
        super.onStart();
        if (shouldShowCleanRecentTip) {
            if (RecentImageCache.getInstance().getCount() > 0) {
                ToastMessage.showToast(this, getString(R.string.remove_recently_used_tip));
            }
        }
        shouldShowCleanRecentTip = true;
    }

}
