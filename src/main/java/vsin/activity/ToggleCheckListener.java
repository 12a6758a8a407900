package vsin.activity;

import android.widget.CompoundButton;

/**
 * Runs the screen action only on the switch to checked; unchecking does nothing.
 */
final class ToggleCheckListener
  implements android.widget.CompoundButton.OnCheckedChangeListener
{

  ToggleCheckListener(A_ResultScreen a_resultscreen)
  {
    super();
    screen = a_resultscreen;
  }

  @Override
  public final void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked)
  {
    // The action runs on every change to true, including repeated toggles.
    if(ischecked)
      A_ResultScreen.onDontAskAgainChecked(screen);
  }

  final A_ResultScreen screen;
}
