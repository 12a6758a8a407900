package vsin.activity;

import android.widget.ScrollView;

/**
 * Posted so the scroll runs after layout, when the content height is known.
 */
final class ScrollRunnable
  implements Runnable
{

  ScrollRunnable(A_ChoosePhoto a_choosephoto, ScrollView scrollview)
  {
    super();
    photo = a_choosephoto;
    scrollView = scrollview;
  }

  @Override
  public final void run()
  {
    // 130 is View.FOCUS_DOWN: scroll to the bottom.
    scrollView.fullScroll(130);
  }

  final A_ChoosePhoto photo;
  final ScrollView scrollView;
}
