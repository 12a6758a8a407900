/*
 * Cancel listener for the processing dialog that closes the result screen when nothing is
 * processing, and otherwise asks the running processing task to cancel.
 */
package vsin.activity;

import android.content.DialogInterface;

final class ProcessingCancelListener
  implements android.content.DialogInterface.OnCancelListener
{

  ProcessingCancelListener(A_ResultScreen resultScreen)
  {
    super();
    screen = resultScreen;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    common.vsin.log.Logger.debug("A_ResultScreen");
    if(!screen.processing)
    {
      screen.closeScreen();
    }
    else
    {
      screen.processingTask.cancel(false);
    }
  }

  final A_ResultScreen screen;
}
