/*
 * Click handler for the groups list, where the group type at the clicked position picks the
 * action. FREE_ALL and FEATURED rows open the group found at the same position in ALL_GROUPS. NEW,
 * STYLIZED, CARICATURE, ANIMALS and BACKGROUND_EFFECTS open a fixed group name. After any click,
 * if FeatureFlags.crashReporting is set, one analytics event is sent and the flag is cleared.
 */
package vsin.activity;

import android.view.View;
import android.widget.AdapterView;

import common.vsin.entity.groups.EffectsGroup;
import common.vsin.entity.groups.GroupType;
import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;
import vsin.settings.FeatureFlags;
import vsin.utils.AnalyticsTracker;
import vsin.utils.EffectsGroupsInitializer;

final class GroupsListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final A_GroupsList list;

    GroupsListItemClickListener(A_GroupsList parent) {
        this.list = parent;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
        GroupType groupType = EffectGroupManager.getGroupTypeAt(position);
        EffectsGroup effectsGroup = null;
        // A null groupType throws NullPointerException in this enum switch.
        switch (groupType) {
            case FREE_ALL:
                Logger.verbose("A_GroupsList");
                // The row position indexes ALL_GROUPS directly, so the list rows and that
                // collection must keep the same order. A null result skips opening.
                effectsGroup = EffectGroupManager.getGroupAt(GroupType.ALL_GROUPS, position);
                if (effectsGroup != null)
                    list.openGroup(effectsGroup.groupName);
                break;
            case FEATURED:
                Logger.verbose("A_GroupsList");
                effectsGroup = EffectGroupManager.getGroupAt(GroupType.ALL_GROUPS, position);
                if (effectsGroup != null)
                    list.openGroup(effectsGroup.groupName);
                break;
            case NEW:
                Logger.verbose("A_GroupsList");
                EffectsGroupsInitializer.isAvailable();
                list.openGroup("group_new");
                break;
            case STYLIZED:
                Logger.verbose("A_GroupsList");
                EffectsGroupsInitializer.isAvailable();
                list.openGroup("stylized");
                break;
            case CARICATURE:
                Logger.verbose("A_GroupsList");
                EffectsGroupsInitializer.isAvailable();
                list.openGroup("group_caricature");
                break;
            case ANIMALS:
                Logger.verbose("A_GroupsList");
                EffectsGroupsInitializer.isAvailable();
                list.openGroup("animals");
                break;
            case BACKGROUND_EFFECTS:
                Logger.verbose("A_GroupsList");
                EffectsGroupsInitializer.isAvailable();
                list.openGroup("backgr");
                break;
            // Unknown types are only logged, and the analytics step below still runs.
            default:
                Logger.error("A_GroupsList", "There is no OnItemClickListener for the group with GroupTag id = " + groupType);
                break;
        }
        // Looked up again because the fixed-name branches never set effectsGroup. The event
        // reports the group at this position even when a fixed name was opened.
        effectsGroup = EffectGroupManager.getGroupAt(GroupType.ALL_GROUPS, position);
        if (effectsGroup != null && FeatureFlags.crashReporting) {
            AnalyticsTracker.trackEventWithValue("1st_run_group_choice", "choice", effectsGroup.groupName, 0);
            // Cleared after sending, so later clicks send nothing until something sets the flag
            // again.
            FeatureFlags.crashReporting = false;
        }
    }
}
