/*
 * Context-menu item listener that marks every cached recent image as releasable, then asks the
 * owning activity to refresh its recent images.
 */
package vsin.activity;

import android.view.MenuItem;

import common.vsin.managers.RecentImageCache;

final class ClearMenuListener
  implements android.view.MenuItem.OnMenuItemClickListener
{

  ClearMenuListener(RecentImagesContextMenu menu)
  {
    super();
    owner = menu;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item)
  {
    RecentImageCache.getInstance().markAllReleasable();
    // The refresh runs after the marking so the list reflects the new cache state.
    owner.activity.updateRecentImages();
    return true;
  }

  final RecentImagesContextMenu owner;
}
