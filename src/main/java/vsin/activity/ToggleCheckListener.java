/*
 * Checkbox listener that notifies the result screen only when the box becomes checked; unchecking
 * it does nothing.
 */
package vsin.activity;

import android.widget.CompoundButton;

final class ToggleCheckListener
  implements android.widget.CompoundButton.OnCheckedChangeListener
{

  ToggleCheckListener(A_ResultScreen resultScreen)
  {
    super();
    screen = resultScreen;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    if(isChecked)
      A_ResultScreen.onDontAskAgainChecked(screen);
  }

  final A_ResultScreen screen;
}
