/*
 * Receives OPEAPI processing messages for A_ChoosePhoto, where msg.obj must be an
 * OPEAPI_MessageObject. On success it raises the stored "processings_count" preference and hands
 * the message to the activity as m_processingResultMessage. A garbage collection message triggers
 * a collection, and the progress states are ignored. Every other status is recorded in
 * LoadStateHolder as an OPEAPI error, together with the status itself.
 */
package vsin.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import common.vsin.log.Logger;
import common.vsin.managers.opeapi.OPEAPI_MessageObject;
import common.vsin.status.holder.ErrorCode;
import common.vsin.status.holder.LoadStateHolder;
import common.vsin.utils.memory.MemoryHelper;

final class ChoosePhotoHandler extends Handler {

    final A_ChoosePhoto photoActivity;

    ChoosePhotoHandler(A_ChoosePhoto photoActivity) {
        this.photoActivity = photoActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        OPEAPI_MessageObject message = (OPEAPI_MessageObject) msg.obj;
        // A null status would make this enum switch throw.
        switch (message.status) {
        case SUCCESFULL:
            try {
                // increase counter of processings
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(photoActivity.getApplicationContext());
                // The count starts at 0 when the key is absent, so the first success stores 1.
                int processingsCount = mPrefs.getInt("processings_count", 0);
                processingsCount++;
                SharedPreferences.Editor ed = mPrefs.edit();
                ed.putInt("processings_count", processingsCount);
                ed.commit();
                String logMessage = "m_messageHandler: Processing count = " + processingsCount;
                Logger.debug("A_ChoosePhoto");
                // The message is stored only after the commit. If the preference update throws,
                // the message is never handed to the activity and only an error is logged.
                photoActivity.m_processingResultMessage = message;
            } catch (Exception e) {
                Logger.error("A_ChoosePhoto", "m_messageHandler: error in changing SharedPreferences");
            }
            break;
        case START_OPEAPI_PROCESSING:
            break;
        case STATE_QUEUED_REQUEST:
            break;
        case STATE_GET_RESULT_REQUEST:
            break;
        case STATE_DOWNLOAD_REQUEST:
            break;
        case GARBAGE_COLLECTION:
            MemoryHelper.collectGarbage();
            break;
        case STATE_IMAGE_BEGIN_TO_UPLOAD_TO_TEMP_SERVER:
            break;
        case STATE_IMAGE_UPLOADED_TO_TEMP_SERVER:
            break;
        case STATE_ALL_IMAGES_UPLOADED_TO_TEMP_SERVER:
            break;
        case ER_CUSTOM:
            // There is no break here. A custom error stores its text, carried in the url field,
            // and then falls into default, where it is recorded like any other error.
            LoadStateHolder.setErrorMessage(message.url);
        default:
            LoadStateHolder.setLoadState(ErrorCode.ERROR_IN_OPEAPI);
            LoadStateHolder.setApiMode(message.status);
            break;
        }
    }

}
