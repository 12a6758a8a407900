/*
 * Context-menu item listener that opens the recent image at a fixed index through
 * A_ChoosePhoto.onRecentlyUsedImageClicked on the menu's activity.
 */
package vsin.activity;

import android.view.MenuItem;

final class ChoosePhotoMenuListener
  implements android.view.MenuItem.OnMenuItemClickListener
{

  ChoosePhotoMenuListener(RecentImagesContextMenu menu, int index)
  {
    super();
    owner = menu;
    this.index = index;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item)
  {
    A_ChoosePhoto.onRecentlyUsedImageClicked(owner.activity, index);
    // Returning true marks the click as handled.
    return true;
  }

  final RecentImagesContextMenu owner;
  final int index;
}
