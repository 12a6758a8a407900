/*
 * Caches the preview image and overlay container of one effect grid cell.
 */
package vsin.app.adapters;

import android.widget.ImageView;
import android.widget.RelativeLayout;

final class EffectViewHolder {

  ImageView image;
  RelativeLayout container;
}
