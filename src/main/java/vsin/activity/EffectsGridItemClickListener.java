/*
 * Click handler for the effects grid. It looks up the grid's current group by name, fetches the
 * effect at the clicked position within that group and passes the effect's name to the grid's
 * photo-choosing step. A missing group or effect is logged and the click is dropped. Every effect
 * that resolves reaches startChoosePhoto.
 */
package vsin.activity;

import android.view.View;
import android.widget.AdapterView;

import common.vsin.entity.Effect;
import common.vsin.entity.EffectType;
import common.vsin.entity.groups.EffectsGroup;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;
import vsin.settings.FeatureFlags;
import vsin.utils.EffectsGroupsInitializer;

final class EffectsGridItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    /**
     * Owning grid activity, which supplies the group name and receives the chosen effect.
     */
    final A_EffectsGrid grid;

    EffectsGridItemClickListener(A_EffectsGrid parent) {
        this.grid = parent;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
        // The group is looked up again on every click, so a name the manager no longer knows makes
        // clicks do nothing.
        EffectsGroup effectsGroup = EffectGroupManager.findGroup(grid.groupName);
        Logger.verbose("A_EffectsGrid");
        if (effectsGroup == null) {
            Logger.error("A_EffectsGrid", "OnEffectItemClickListener: error while getting effectsGroup");
            return;
        }
        // The adapter position is used directly as the index inside the group's effects of that
        // type, so the grid order must match the manager's order.
        Effect effect = EffectGroupManager.getEffect(effectsGroup.type, grid.groupName, position);
        if (effect == null) {
            Logger.error("A_EffectsGrid", "OnEffectItemClickListener: effect = null");
            return;
        }
        if (!FeatureFlags.proVersion) {
            if (effect.isFeatured) {
                EffectsGroupsInitializer.isAvailable();
            }
            else if (effect.effectType == EffectType.TEMPLATE_CARICATURE) {
                EffectsGroupsInitializer.isAvailable();
            }
            else if (effect.groupName.equals("animals")) {
                EffectsGroupsInitializer.isAvailable();
            }
            else if (effect.groupName.equals("backgr")) {
                EffectsGroupsInitializer.isAvailable();
            }
        }
        // Reached for every resolved effect, in the pro build or not.
        grid.startChoosePhoto(effect.name);
    }
}
