/*
 * Handler run when the featured-groups task reports back. It splits the task's comma-separated
 * featured and new group lists and merges them into the group manager. Then it refreshes the list
 * UI. It stops early when the activity is destroyed or both lists are absent.
 */
package vsin.activity;

import android.os.Handler;
import android.os.Message;

import common.vsin.managers.EffectGroupManager;
import common.vsin.utils.xml.grouping.EffectGroupMerger;

final class GroupsListFeaturedHandler
extends Handler {
    final A_GroupsList list;

    GroupsListFeaturedHandler(A_GroupsList parent) {
        super();
        this.list = parent;
    }

    @Override
    final public void handleMessage(Message msg) {
        if (list.destroyed)
            return;

        String[] xmlFeatured = null;
        if (list.featuredLoadTask.featuredGroups != null)
            xmlFeatured = list.featuredLoadTask.featuredGroups.split(",");

        String[] xmlNew = null;
        if (list.featuredLoadTask.newGroups != null)
            xmlNew = list.featuredLoadTask.newGroups.split(",");

        // An empty string splits to one empty entry of length 1, so it still reaches the merge.
        // Only a string made of commas alone, such as ",", gives length 0.
        if ((xmlFeatured == null  ||  xmlFeatured.length == 0) && (xmlNew == null  ||  xmlNew.length == 0))
            // neither new nor featured groups
            return;

        int addedCount = EffectGroupMerger.mergeGroups(xmlFeatured, xmlNew);

        // finishLoading runs only when the merge reports added groups, but the UI refresh below
        // runs either way.
        if (addedCount != 0)
            EffectGroupManager.finishLoading();

        list.refreshGroupsOnUi();
    }
}
