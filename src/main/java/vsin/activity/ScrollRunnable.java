/*
 * Runnable that scrolls the given ScrollView fully to its bottom; because it is a Runnable, it can
 * be posted to run after pending layout.
 */
package vsin.activity;

import android.view.View;
import android.widget.ScrollView;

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
    // scroll to the bottom
    scrollView.fullScroll(View.FOCUS_DOWN);
  }

  final A_ChoosePhoto photo;
  final ScrollView scrollView;
}
