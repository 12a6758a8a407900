/*
 * Feeds a list of all effect groups, fetching each row's group from EffectGroupManager by
 * position. Rows are inflated once, and their views are cached in a GroupViewHolder tag for reuse.
 * Each row shows the group's name and icon, a marker for new or disabled groups, and a count line.
 * The count line splits the group's effects into featured and non-featured ones, with wording
 * adjusted for Russian plural forms.
 */
package vsin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.entity.groups.EffectsGroup;
import common.vsin.entity.groups.GroupType;
import common.vsin.managers.EffectGroupManager;

import java.util.Locale;

public final class GroupsAdapter extends BaseAdapter {

  private final Context context;
  private final GroupType group;
  private final LayoutInflater inflater;

  public GroupsAdapter(Context context) {
    this.context = context;
    this.group = GroupType.ALL_GROUPS;
    inflater = LayoutInflater.from(this.context);
  }

  @Override
  public int getCount() {
    // The row count is whatever the manager reports for ALL_GROUPS; getGroupAt may still return
    // null for a position, which the view code tolerates.
    return EffectGroupManager.getEffectsCount(group);
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public synchronized View getView(int position, View convertView, ViewGroup parent) {
    // Reuse existing views
    GroupViewHolder holder;
    View groupView;
    // Unlike the grid adapter, any non-null recycled view is assumed to carry a GroupViewHolder
    // tag.
    if (convertView == null) {
      holder = new GroupViewHolder();
      groupView = inflater.inflate(R.layout.groups_listview_item, null);
      RelativeLayout imgStDyn = (RelativeLayout) groupView.findViewById(R.id.img_st_dyn);
      holder.icon = (ImageView) imgStDyn.findViewById(R.id.staticImage);
      holder.title = (TextView) groupView.findViewById(R.id._gli_TextView01);

      holder.badgeLayout = (LinearLayout) groupView.findViewById(R.id.LinearLayout02);
      holder.countText = (TextView) holder.badgeLayout.findViewById(R.id.TextView01);
      holder.detailText = (TextView) holder.badgeLayout.findViewById(R.id.TextView02);
      holder.newBadge = (ImageView) groupView.findViewById(R.id.imageView1);

      groupView.setTag(holder);
    } else {
      groupView = convertView;
      holder = (GroupViewHolder) groupView.getTag();
    }

    // When the group is null, the recycled row is returned unchanged and still shows a previous
    // group's texts.
    EffectsGroup item = EffectGroupManager.getGroupAt(group, position);
    if (item != null) {
      holder.title.setText(item.displayName);

      try {
        // iconResId is passed as a drawable resource id; an invalid id is logged and the row keeps
        // its previous icon.
        holder.icon.setImageResource(item.iconResId);
      } catch (Throwable e) {
        e.printStackTrace();
      }

      // The badge marker shows for new groups and for groups that are not enabled.
      if (item.enabled && !item.isNew) {
        // Not new
        holder.newBadge.setVisibility(View.GONE);
      } else {
        // New group(s)
        holder.newBadge.setVisibility(View.VISIBLE);
      }

      int effectsInGroup = item.size();
      // The featured group itself and empty groups show no count badge at all.
      if (item.type == GroupType.FEATURED || effectsInGroup <= 0) {
        holder.badgeLayout.setVisibility(View.GONE);
      } else {

        int featuredEffects = item.countFeatured();
        // Clamped at zero in case countFeatured exceeds size. Example: 10 effects with 3 featured
        // give countText "7 effects + " and detailText "3 <newStr> <effects>"; with 0 featured the
        // row shows "7 effects" and an empty detail.
        int nonFeaturedEffects = Math.max(0, effectsInGroup - featuredEffects);

        String effectString = context.getString(R.string.effect);
        String effectsString = context.getString(R.string.effects);
        String countString = nonFeaturedEffects == 1 ? effectString : effectsString;

        if (featuredEffects > 0) {
          if (nonFeaturedEffects > 0) {
            holder.countText.setText(nonFeaturedEffects + " " + countString + " + ");
          } else {
            holder.countText.setText("");
          }

          boolean isMany = true;
          // The language name is taken in English and lowercased, so a Russian locale yields
          // "russian", which contains "ru"; a single featured effect then uses the singular
          // newStrForOneEffect.
          if (featuredEffects == 1) {

            if (Locale.getDefault().getDisplayLanguage(Locale.US).toLowerCase().contains("ru")) {
              isMany = false;
            }
          }

          String newString = isMany ? context.getString(R.string.newStr) : context.getString(R.string.newStrForOneEffect);

          if (Locale.getDefault().getDisplayLanguage(Locale.US).toLowerCase().contains("ru")) {
            // In Russian, NEW groups with 2 to 4 featured effects use the few-form word; other
            // group types drop the effect word entirely, leaving only the number and the new
            // label.
            if (item.type == GroupType.NEW) {
              // Russian plural form for 2..4
              if (featuredEffects > 1 && featuredEffects < 5) {
                effectsString = context.getString(R.string.effectsStrForCoupleEffects);
              }
            } else {
              effectsString = "";
              effectString = "";
            }
          }

          String moreNewEffectsString = featuredEffects != 1 ? effectsString : effectString;

          holder.detailText.setText(Integer.toString(featuredEffects) + " " + newString + " " + moreNewEffectsString);
        } else {
          holder.countText.setText(nonFeaturedEffects + " " + countString);
          holder.detailText.setText("");
        }

        holder.badgeLayout.setVisibility(View.VISIBLE);
      }

    } // item != null

    return groupView;
  }

  @Override
  public boolean isEnabled(int position) {
    // Because group is fixed to ALL_GROUPS in the constructor, this returns true for every row.
    return (this.group != GroupType.FEATURED || EffectGroupManager.isLoaded());
  }
}
