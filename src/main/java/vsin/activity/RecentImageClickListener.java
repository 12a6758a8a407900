/*
 * Click listener for recent-image views; each view's tag holds its Integer index, which is passed
 * to A_ChoosePhoto.onRecentlyUsedImageClicked.
 */
package vsin.activity;

import android.view.View;

final class RecentImageClickListener
  implements android.view.View.OnClickListener
{

  RecentImageClickListener(A_ChoosePhoto activity)
  {
    super();
    photo = activity;
  }

  @Override
  public final void onClick(View v)
  {
    A_ChoosePhoto.onRecentlyUsedImageClicked(photo, (Integer)v.getTag());
  }

  final A_ChoosePhoto photo;
}
