package vsin.activity;

import android.widget.ScrollView;

/**
 * Posted so the scroll runs after layout, when the content height is known.
 */
final class ScrollRunnable
  implements Runnable
{

  ScrollRunnable(A_ChoosePhoto activity, ScrollView scrollView)
  {
    super();
    photo = activity;
    this.scrollView = scrollView;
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
