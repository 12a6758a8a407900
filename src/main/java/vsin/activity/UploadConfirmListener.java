/*
 * Confirm-button listener of the settings dialog that reads the chosen options into the screen's
 * pending fields. When they differ from the applied ones, it starts a new ImageUploadTask. Any
 * earlier task is cancelled and replaced, and the new one gets caricature options and a network
 * config before execute. The screen then switches to a progress display and hides the share and
 * settings buttons. ResultMessageHandler copies pending into applied on success, so confirming
 * unchanged settings starts no upload.
 */
package vsin.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quweizhaopian.R;

import common.vsin.NetworkConfig;
import common.vsin.entity.EffectType;
import common.vsin.managers.opeapi.ApiResponse;
import common.vsin.managers.opeapi.ImageUploadTask;
import common.vsin.managers.opeapi.UploadConfig;
import vsin.settings.FeatureFlags;

final class UploadConfirmListener
  implements android.content.DialogInterface.OnClickListener
{

  UploadConfirmListener(A_ResultScreen resultScreen, CheckBox forWebCheckBox, LinearLayout settingsLayout, CheckBox extraOptionCheckBox)
  {
    super();
    screen = resultScreen;
    forWebBox = forWebCheckBox;
    layout = settingsLayout;
    extraOptionBox = extraOptionCheckBox;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The web option is passed to the request as 1 or 0, while pendingForWeb keeps the boolean for
    // the comparison below.
    int forWeb = 0;
    screen.settingsDialog.dismiss();

    if(forWebBox.isChecked())
      forWeb = 1;

    screen.pendingText = ((EditText)layout.findViewById(R.id._rs_EditText01)).getText().toString();
    screen.pendingMainOption = ((CheckBox)layout.findViewById(R.id.CheckBox01)).isChecked();
    
    // The pro version forces the main option on, whatever the checkbox says.
    if(FeatureFlags.proVersion)
    {
    	screen.pendingMainOption = true;
    }
    
    screen.pendingExtraOption = extraOptionBox.isChecked();

    screen.pendingForWeb = forWebBox.isChecked();
    // Nothing happens when all three options and the text equal the applied values; for example,
    // reconfirming the same settings starts no new upload.
    if(screen.pendingExtraOption == screen.appliedExtraOption && screen.pendingMainOption == screen.appliedMainOption && screen.pendingForWeb == screen.appliedForWeb && screen.pendingText.compareTo(screen.appliedText) == 0)
    {
    	// don't do anything
    }
    else
    {
    	 if(screen.processingTask != null)       // Stop launched task, if any
         	screen.processingTask.cancel(false);       // Cancel the task
         
         screen.processingTask = null;
         screen.processingTask = new ImageUploadTask(screen, screen.messageHandler);
         
         
         // Only template caricature effects pass the level and the cartoon checkbox state to the
         // task.
         if(screen.effectParams.effectType == EffectType.TEMPLATE_CARICATURE)
         {
           int levelId = screen.effectParams.levelId;
           boolean cartoon = ((CheckBox)layout.findViewById(R.id.checkBox_Cartoon)).isChecked(); 
           screen.processingTask.setEffectOptions(EffectType.TEMPLATE_CARICATURE, levelId, cartoon);
         }
         
         // The requester config is chosen by alternative mode and set on the task before it is
         // started.
         UploadConfig reqConf = NetworkConfig.getNetworkConfig(screen.getApplicationContext(), screen.effectParams.alternativeMode);
         screen.processingTask.setRequester(reqConf);
         
         // launch new task
         ApiResponse request = new ApiResponse(screen.effectParams.sourceImages, 
                                                   forWeb,
                                                  screen.pendingText, 
                                                  screen.pendingMainOption, 
                                                  screen.effectParams.alternativeMode);
         
         screen.processingTask.execute(new ApiResponse[]{request});
         
         // The pro version shows progress in the dialog; other versions hide both result views and
         // show the inline progress view, if it exists.
         if(FeatureFlags.proVersion)
         {
           screen.progressDialog.setMessage((new StringBuilder()).append(screen.getString(R.string.uploading_images)).append("...").toString());
           screen.progressDialog.show();
         }
         else
         {
        	 if(screen.progressView != null)
             {
            	 if(screen.primaryResultView != null)
            	 { screen.primaryResultView.setVisibility(View.GONE); }
            	 if(screen.secondaryResultView != null)
            	 { screen.secondaryResultView.setVisibility(View.GONE); }
            	 screen.progressView.setVisibility(View.VISIBLE);        	
             }
         }
         
        // Share and settings stay hidden while the new task runs; on success, ResultMessageHandler
        // calls showResultButtons.
        screen.findViewById(R.id.share_button).setVisibility(View.GONE);
        screen.findViewById(R.id.settings_button).setVisibility(View.GONE);
    }   
  }

  final A_ResultScreen screen;
  final CheckBox forWebBox;
  final LinearLayout layout;
  final CheckBox extraOptionBox;
}
