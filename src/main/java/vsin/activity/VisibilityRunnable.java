package vsin.activity;

import android.widget.TextView;

/**
 * Posted to set the label and the recent-images layout to the same visibility together.
 */
final class VisibilityRunnable
  implements Runnable
{

  VisibilityRunnable(A_ChoosePhoto a_choosephoto, TextView textview, int i)
  {
    super();
    photo = a_choosephoto;
    view = textview;
    visibility = i;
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
