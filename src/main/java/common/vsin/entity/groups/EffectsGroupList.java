/*
 * An ordered list of effect groups kept under a list name, which defaults to groups_list when none
 * is given. addGroup creates a group only if findGroup finds none with that name, so group names
 * stay unique and insertion order is kept.
 */
package common.vsin.entity.groups;

import common.vsin.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public final class EffectsGroupList {
    private ArrayList mGroups;
    private String mListName;

    public EffectsGroupList(String listName) {
        mListName = "groups_list";
        mGroups = new ArrayList<EffectsGroup>();
        if (listName != null) {
            mListName = listName;
        }
    }

    public final int size() {
        return mGroups == null ? 0 : mGroups.size();
    }

    public final EffectsGroup getGroup(int index) {
        return index < 0 || index >= mGroups.size() ? null : (EffectsGroup) mGroups.get(index);
    }

    /**
     * Returns the first group whose name equals groupName, skipping null entries, or null when
     * nothing matches or the argument is null. The do-while makes one pass over the list, leaving
     * at the first match or at the end.
     */
    public final EffectsGroup findGroup(String groupName) {
        if (mGroups == null || groupName == null) {
            return null;
        }
        Iterator iterator = mGroups.iterator();
        EffectsGroup group = null;
        do {
            if (iterator.hasNext()) {
                EffectsGroup curGroup = (EffectsGroup) iterator.next();
                if (curGroup == null || !(curGroup.groupName.equals(groupName))) {
                    continue;
                } else {
                    group = curGroup;
                    break;
                }
            }
            group = null;
            break;
        } while (group == null);
        return group;
    }

    /**
     * Idempotent by name: an existing group is returned unchanged, and its displayName, iconResId
     * and type are not updated.
     */
    public final EffectsGroup addGroup(String groupName, String displayName, int iconResId, GroupType groupType) {
        // A null name is logged and rejected with null, and nothing is added.
        if (groupName == null) {
            Logger.error("EffectsGroupList", "AddGroup: groupName = null");
            return null;
        }
        EffectsGroup group = findGroup(groupName);
        if (group == null) {
            group = new EffectsGroup(groupName, displayName, iconResId, groupType);
            mGroups.add(group);
        }
        return group;
    }
}
