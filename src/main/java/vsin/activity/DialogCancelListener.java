/*
 * Dialog button listener that cancels its dialog when the button is pressed, which also fires any
 * cancel listener set on that dialog.
 */
package vsin.activity;

import android.content.DialogInterface;

final class DialogCancelListener
  implements android.content.DialogInterface.OnClickListener
{

  DialogCancelListener(A_ResultScreen resultScreen)
  {
    super();
    screen = resultScreen;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }

  final A_ResultScreen screen;
}
