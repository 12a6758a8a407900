/*
 * Context-menu item listener that looks up one cached recent image by its index, marks it as
 * releasable and refreshes the activity's recent images.
 */
package vsin.activity;

import android.view.MenuItem;

import common.vsin.entity.ImageForEffect;
import common.vsin.managers.RecentImageCache;

final class MarkEffectMenuListener
  implements android.view.MenuItem.OnMenuItemClickListener
{

  MarkEffectMenuListener(RecentImagesContextMenu menu, int index)
  {
    super();
    owner = menu;
    this.index = index;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item)
  {
    ImageForEffect image = RecentImageCache.getInstance().getImageAt(index);
    // When no image is found at the index, nothing changes, but the click is still reported as
    // handled.
    if(image != null)
    {
      image.releasable = true;
      owner.activity.updateRecentImages();
    }
    return true;
  }

  final RecentImagesContextMenu owner;
  final int index;
}
