/*
 * Feeds a grid of effect previews for one group, which it looks up in EffectGroupManager by group
 * type and key on every count and view request. Each cell is inflated once. Its image and overlay
 * container are cached in an EffectViewHolder stored as the view tag and reused when the grid
 * recycles the cell. The cell shows either a bundled drawable or a loaded preview bitmap. Its
 * container is visible only in the non-pro build, and only for effects whose purchasable group is
 * not yet bought.
 */
package vsin.app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quweizhaopian.R;

import common.vsin.entity.Effect;
import common.vsin.entity.EffectType;
import common.vsin.entity.groups.EffectsGroup;
import common.vsin.entity.groups.GroupType;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;

import vsin.billing.ProductId;
import vsin.settings.FeatureFlags;
import vsin.utils.EffectViews;
import vsin.utils.helpers.EffectGroupFlags;

public final class EffectsGridAdapter extends BaseAdapter {

  private final Context context;
  private final String groupKey;
  private final GroupType group;

  public EffectsGridAdapter(Context context, String key, GroupType group) {
    this.context = context;
    this.groupKey = key;
    this.group = group;
  }

  @Override
  public int getCount() {
    // The group is fetched anew on each call, so the count follows changes in the manager; a
    // missing group gives an empty grid.
    EffectsGroup g = EffectGroupManager.getGroup(group, groupKey);
    return g == null ? 0 : g.size();
  }

  @Override
  public Object getItem(int position) {
    return new Object();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public synchronized View getView(final int position, View convertView, ViewGroup parent) {
    Effect effect = EffectGroupManager.getEffect(group, groupKey, position);
    View holderView;
    EffectViewHolder viewHolder;

    // A recycled view without a tag is treated like no view, so the cast of getTag below only runs
    // on views this adapter built.
    if (convertView == null || convertView.getTag() == null) {
      holderView = LayoutInflater.from(context).inflate(
          R.layout.effect, null);
      viewHolder = new EffectViewHolder();
      RelativeLayout imgStDyn = (RelativeLayout) holderView.findViewById(R.id.img_st_dyn);
      viewHolder.image = (ImageView) imgStDyn.findViewById(R.id.staticImage);
      viewHolder.container = (RelativeLayout) holderView.findViewById(R.id.relativeLayout1);
      holderView.setTag(viewHolder);
    } else {
      holderView = convertView;
      viewHolder = (EffectViewHolder) holderView.getTag();
    }

    // A null effect leaves the cell with whatever image and container state it had before, and the
    // view is still returned, not null.
    if (effect == null) {
      Logger.error("AD_EffectsGrid", "effect in pos " + position + " = null -> return null");
    } else {

      try {
        // A non-negative sequence is used directly as a drawable resource id; a negative value
        // means the preview bitmap must be loaded from the context first.
        if (effect.sequence >= 0) {
          viewHolder.image.setImageResource(effect.sequence);
        } else {
          effect.loadPreview(context);
          viewHolder.image.setImageBitmap(effect.getPreview());
        }
      } catch (Throwable e) {
        Log.e("AD_EffectsGrid", "outOfMemoryError", e);
      }

      // Branch order matters: featured is checked before caricature type, which is checked before
      // the group name, so a featured effect in the animals group is tested against the new-group
      // product. In each branch the container is visible when the matching product is not
      // purchased, and the flags are reloaded before every check.
      if (!FeatureFlags.proVersion) {
        if (effect.isFeatured) {
          EffectGroupFlags.load();
          boolean isCheckMarkHidden = !EffectGroupFlags.isPurchased(context, ProductId.F_GROUP_NEW);
          viewHolder.container.setVisibility(isCheckMarkHidden ? View.VISIBLE : View.INVISIBLE);
        } else if (effect.effectType == EffectType.TEMPLATE_CARICATURE) {
          EffectGroupFlags.load();
          boolean isCheckMarkHidden = !EffectGroupFlags.isPurchased(context, ProductId.F_GROUP_CARICATURE);
          viewHolder.container.setVisibility(isCheckMarkHidden ? View.VISIBLE : View.INVISIBLE);
        } else if (effect.groupName.equals("animals")) {
          EffectGroupFlags.load();
          boolean isCheckMarkHidden = !EffectGroupFlags.isPurchased(context, ProductId.F_GROUP_ANIMALS);
          viewHolder.container.setVisibility(isCheckMarkHidden ? View.VISIBLE : View.INVISIBLE);
        } else if (effect.groupName.equals("backgr")) {
          EffectGroupFlags.load();
          boolean isCheckMarkHidden = !EffectGroupFlags.isPurchased(context, ProductId.F_GROUP_BACKGROUND_EFFECTS);
          viewHolder.container.setVisibility(isCheckMarkHidden ? View.VISIBLE : View.INVISIBLE);
        } else if (effect.groupName.equals("stylized")) {
          EffectGroupFlags.load();
          boolean isCheckMarkHidden = EffectGroupFlags.isPurchased(context, ProductId.F_GROUP_STYLIZED_EFFECTS);
          viewHolder.container.setVisibility(isCheckMarkHidden ? View.INVISIBLE : View.VISIBLE);
        } else {
          viewHolder.container.setVisibility(View.INVISIBLE);
        }
      } else {
        viewHolder.container.setVisibility(View.INVISIBLE);
      }

      // Runs for every non-null effect, whichever visibility branch was taken above.
      EffectViews.setEffectIcons((ViewGroup) holderView, effect, 1, true);
    }

    return holderView;
  }
}
