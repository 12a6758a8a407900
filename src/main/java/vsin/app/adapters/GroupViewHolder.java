/*
 * Caches the views of one group list row: icon, title, badge and counts.
 */
package vsin.app.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class GroupViewHolder {

  ImageView icon;
  TextView title;
  LinearLayout badgeLayout;
  ImageView newBadge;
  TextView countText;
  TextView detailText;
}
