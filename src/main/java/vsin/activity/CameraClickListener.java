/*
 * Starts the system camera so the user can take a new photo for A_ChoosePhoto. A click clears the
 * list selection and marks the load state as camera mode. It then picks a file for the camera to
 * write into, trying external storage first and internal files second. It stores that file's
 * absolute path on the activity and launches the capture intent with request code 1001. If the
 * file cannot be created or no camera activity starts, the camera error dialog is shown.
 */
package vsin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.quweizhaopian.R;

import common.vsin.log.Logger;
import common.vsin.managers.files.FilesCache;
import common.vsin.status.holder.ErrorCode;
import common.vsin.status.holder.LoadStateHolder;
import common.vsin.utils.storage.ExternalStorageUtils;
import common.vsin.utils.storage.InternalStorageUtils;

import java.io.File;

final class CameraClickListener implements View.OnClickListener {

    final A_ChoosePhoto photoActivity;

    CameraClickListener(A_ChoosePhoto photoActivity) {
        this.photoActivity = photoActivity;
    }

    @Override
    public final void onClick(View v) {
        photoActivity.clearSelection();
        // The camera mode state is set before any step that can fail, so it stays set even when
        // the click later returns early.
        LoadStateHolder.setLoadState(ErrorCode.IN_CAMERA_MODE);
        Intent intent;
        try {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String name = FilesCache.generateUniqueName("FPxIFExB");
        Logger.debug("A_ChoosePhoto");
        File tempFile = ExternalStorageUtils.createFile(photoActivity, "", name, false);
        // Null means the external file could not be created, so the same name is tried in internal
        // storage. The click ends with the error dialog only if both attempts fail.
        if (tempFile == null) {
            Logger.error("A_ChoosePhoto", "error while trying to create file in temp external directory");
            Logger.debug("A_ChoosePhoto");
            tempFile = InternalStorageUtils.getInternalFile(photoActivity, name);
            if (tempFile == null) {
                Logger.error("A_ChoosePhoto", "error while trying to create file in files internal directory");
                photoActivity.showErrorDialog(photoActivity.getString(R.string.err_getting_camera_image), true, false);
                return;
            }
        }
        // The path is stored on the activity before launching, so it is already there when the
        // 1001 result comes back.
        photoActivity.m_full_temp_path = tempFile.getAbsolutePath();
        // We'll put the file and tell the system where to save the data from the camera
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        // Both catch branches show the same error dialog. The temp path set above stays on the
        // activity even when no camera app starts.
        try {
            // 1001 - here our own code, to identify which of the activities we start
            photoActivity.startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            Logger.error("A_ChoosePhoto", "can not find camera activity. probably user does not has it");
            e.printStackTrace();
            photoActivity.showErrorDialog(photoActivity.getString(R.string.err_getting_camera_image), true, false);
        } catch (Exception e) {
            Logger.error("A_ChoosePhoto", "unknown error appears while trying to start camera activity and to get image from camera");
            e.printStackTrace();
            photoActivity.showErrorDialog(photoActivity.getString(R.string.err_getting_camera_image), true, false);
        }
    }

}
