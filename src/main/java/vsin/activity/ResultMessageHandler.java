/*
 * Handler that receives processing status messages for the result screen and turns them into UI
 * changes. Intermediate states are ignored, and progress updates rewrite the progress dialog text.
 * A success stores the result on the screen and shows it. Error statuses, and any status with no
 * case of its own, record an error in LoadStateHolder and then close the screen. Messages that
 * arrive after the screen has stopped are dropped. An empty message falls back to the result
 * stored in the screen's intent extras.
 */
package vsin.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.quweizhaopian.R;

import common.vsin.log.Logger;
import common.vsin.managers.opeapi.OPEAPI_MessageObject;

final class ResultMessageHandler extends Handler
{

  ResultMessageHandler(A_ResultScreen resultScreen)
  {
    super();
    screen = resultScreen;
  }

  @Override
  public final void handleMessage(Message m)
  {
	 
    // A stopped screen ignores late messages, so no UI is touched after it stops.
    if(screen.stopped)
      return;
    
    // without a message object, take the result passed in the intent
    if(m.obj == null)
    {
      Bundle b = screen.getIntent().getExtras();
      OPEAPI_MessageObject messObj = (OPEAPI_MessageObject)b.get("processingResultMessage");
      if(messObj == null)
        return;
      // A fresh Message wraps the result from the intent so the rest of the method treats it like
      // a posted message.
      m = Message.obtain();
      m.obj = messObj;
    }
    super.handleMessage(m);
    OPEAPI_MessageObject res = (OPEAPI_MessageObject)m.obj;
    int progress;
    switch(res.status)
    {
     case START_OPEAPI_PROCESSING: // fall through
     case STATE_IMAGE_BEGIN_TO_UPLOAD_TO_TEMP_SERVER: // fall through 
     case STATE_IMAGE_UPLOADED_TO_TEMP_SERVER: // fall through
     case STATE_ALL_IMAGES_UPLOADED_TO_TEMP_SERVER: // fall through 
     case STATE_QUEUED_REQUEST: // fall through
     case STATE_GET_RESULT_REQUEST: // fall through 
     case STATE_DOWNLOAD_REQUEST:
      return;
      case GARBAGE_COLLECTION:
        common.vsin.utils.memory.MemoryHelper.collectGarbage();
        return;
        
     case PROGRESS:
         // Progress is clamped to 0..100; for example, 130 becomes 100 and -5 becomes 0.
         progress = Math.max(0, Math.min(100, res.progress));
         String message = "";
         message += screen.getString(R.string.uploading_images);
         // The text stages are: up to 20 shows uploading, 21 to 79 shows processing, and 80 or
         // more shows downloading. For example, 50 gives the processing text followed by "...
         // 50%".
         if (progress > 20 && progress < 80)
             message = screen.getString(R.string.processing_effect);
         if(progress >= 80)
             message = screen.getString(R.string.downloading_result);
          // Progress text is only written when a progress dialog exists.
          if(screen.progressDialog != null)
            screen.progressDialog.setMessage((new StringBuilder()).append(message).append("... ").append(progress).append("%").toString());
          return;
     
     case SUCCESFULL: 
     {
       A_ResultScreen.endProcessing(screen);
       int showcount = 0;
       try
       {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.getApplicationContext());
         // The count of successful processings is kept in the default shared preferences and is
         // incremented once per success.
         showcount = prefs.getInt("processings_count", 0);
         ++showcount;
         SharedPreferences.Editor editor = prefs.edit();
         editor.putInt("processings_count", showcount);
         editor.commit();
       }
       catch(Exception ex)
       {
         Logger.error("A_ResultScreen", "m_messageHandler: error in changing SharedPreferences");
       }
       
       // The rate prompt, dialog 1001, appears on counts 9, 19, 29 and so on (for example, 19 % 10
       // == 9), unless the prompt has already been done.
       if(showcount % 10 == 9 && !A_ResultScreen.isRatePromptDone(screen, screen.getPreferences(0)))
         screen.showDialog(1001);
      
       Logger.debug("A_ResultScreen");
  
       // Without effect params, image mode is assumed and the result image is shown.
       if(screen.effectParams == null || !screen.effectParams.alternativeMode)
       {
         A_ResultScreen.showResultImage(screen, res.image);
       }
       else
       {
         A_ResultScreen.showResultDescription(screen, res.description);
       }
       Logger.debug("A_ResultScreen");
  
       screen.resultUrl = res.url;
       screen.resultName = res.name;
       
       // Only the description field that matches the mode is kept and the other is cleared;
       // without effect params both keep their previous values.
       if(screen.effectParams != null)
       {  
         if(screen.effectParams.alternativeMode)
         {
           screen.resultDescription = null;
           screen.alternativeResultDescription = res.description;
         }
         else
         {
           screen.resultDescription = res.description;
           screen.alternativeResultDescription = null;
         }
       }
             
       screen.waitingForResult = false;
       A_ResultScreen.showResultButtons(screen);
       screen.pendingMenuAction = null;
       A_ResultScreen.showResultView(screen);
       // The pending options are copied into the applied ones; UploadConfirmListener compares
       // against these to decide whether a new upload is needed.
       screen.appliedExtraOption = screen.pendingExtraOption;
       screen.appliedForWeb = screen.pendingForWeb;
       screen.appliedText = screen.pendingText;
       screen.appliedMainOption = screen.pendingMainOption;
       // The full-size hint toast appears only in image mode and only when effect params exist.
       if(screen.effectParams != null && !screen.effectParams.alternativeMode)
       {
    	   
         common.vsin.utils.ui.ToastMessage.showToast(screen, screen.getString(R.string.save_or_share_for_full_size_result));
       }             
       return;
     }
     
    
      // For ER_CUSTOM, the message's url field carries the error text itself.
      case ER_CUSTOM: 
        common.vsin.status.holder.LoadStateHolder.setErrorMessage(res.url);
       break;
      
      // The other error codes map to a localized string wrapped by processingErrorText.
      case ER_GENERAL_CONNECTION_ERROR:   
        common.vsin.status.holder.LoadStateHolder.setErrorMessage(A_ResultScreen.processingErrorText(screen.getString(R.string.general_connection_error)));
       break;
      
      case ER_CONNECTION_REFUSED_BY_SERVER_ERROR:    
        common.vsin.status.holder.LoadStateHolder.setErrorMessage(A_ResultScreen.processingErrorText(screen.getString(R.string.server_connection_error)));
      break; 
      
      case ER_PARSING_SERVER_API_RESPONSE_ERROR:
        common.vsin.status.holder.LoadStateHolder.setErrorMessage(A_ResultScreen.processingErrorText(screen.getString(R.string.failed_to_parce_server_api_responce)));
      break;
      
      case ER_SERVER_API_ERROR:    
        common.vsin.status.holder.LoadStateHolder.setErrorMessage(A_ResultScreen.processingErrorText(screen.getString(R.string.api_server_error)));
       break;

      case ER_OBTAIN_SESSION_ERROR:  
        common.vsin.status.holder.LoadStateHolder.setErrorMessage(A_ResultScreen.processingErrorText(screen.getString(R.string.session_start_error)));
       break;
      
      case ER_WRONG_UPLOADED_IMAGE_URL:
        common.vsin.status.holder.LoadStateHolder.setErrorMessage(A_ResultScreen.processingErrorText(screen.getString(R.string.wrong_uploaded_image_url)));
      break;

      case ER_UPLOAD_IMAGE_ERROR:    
        common.vsin.status.holder.LoadStateHolder.setErrorMessage(A_ResultScreen.processingErrorText(screen.getString(R.string.file_upload_error)));  
       break;
      
      case ER_IMAGE_FILE_ACCESS_ERROR: 
        common.vsin.status.holder.LoadStateHolder.setErrorMessage(A_ResultScreen.processingErrorText(screen.getString(R.string.image_file_acces_error)));
       break;
      
              
    }      
    // This point is reached by each error case after its break and by any status without a case;
    // it records the error state and the status, then closes the screen.
    common.vsin.status.holder.LoadStateHolder.setLoadState(common.vsin.status.holder.ErrorCode.ERROR_IN_OPEAPI);
    common.vsin.status.holder.LoadStateHolder.setApiMode(res.status);
    screen.closeScreen();
  }

  final A_ResultScreen screen;
}
