/*
 * Sets the enabled flag of the two known effect groups to match their purchase state, while
 * isAvailable always reports true. Both methods are synchronized on the class, so refreshes do not
 * interleave.
 */
package vsin.utils;

import android.content.Context;

import common.vsin.entity.groups.EffectsGroup;
import common.vsin.managers.EffectGroupManager;

import vsin.billing.ProductId;
import vsin.utils.helpers.EffectGroupFlags;

public final class EffectsGroupsInitializer
{

    public static synchronized boolean isAvailable()
    {
        return true;
    }

    /**
     * Groups missing from the manager are skipped; load runs before each isPurchased check.
     */
    public static synchronized void refreshGroupFlags(Context context)
    {
        EffectsGroup g;
        g = EffectGroupManager.findGroup("group_new");
        if (g != null)
        {
            EffectGroupFlags.load();
            // enabled is overwritten on every call, so a purchase that is no longer reported
            // disables the group again.
            g.enabled = EffectGroupFlags.isPurchased(context, ProductId.F_GROUP_NEW);
        }
        g = EffectGroupManager.findGroup("group_caricature");
        if (g != null)
        {
            EffectGroupFlags.load();
            g.enabled = EffectGroupFlags.isPurchased(context, ProductId.F_GROUP_CARICATURE);
        }
    }
}
