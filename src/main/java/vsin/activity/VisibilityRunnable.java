/*
 * Runnable that applies one visibility value to a text view and to the activity's ll_used_images,
 * so both change together when it runs.
 */
package vsin.activity;

import android.widget.TextView;

final class VisibilityRunnable
  implements Runnable
{

  VisibilityRunnable(A_ChoosePhoto activity, TextView textView, int visibility)
  {
    super();
    photo = activity;
    view = textView;
    this.visibility = visibility;
  }

  @Override
  public final void run()
  {
    view.setVisibility(visibility);
    photo.ll_used_images.setVisibility(visibility);
  }

  final A_ChoosePhoto photo;
  final TextView view;
  final int visibility;
}
