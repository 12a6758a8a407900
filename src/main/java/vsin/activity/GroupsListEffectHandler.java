/*
 * Handler that opens an effect by name. msg.obj holds the name, which is resolved through the
 * effect cache and passed to the list's openEffectScreen. A null name or an effect that is not
 * cached ends the message silently.
 */
package vsin.activity;

import android.os.Handler;
import android.os.Message;

import common.vsin.entity.Effect;
import common.vsin.managers.EffectGroupManager;
import vsin.settings.FeatureFlags;
import vsin.utils.EffectsGroupsInitializer;

final class GroupsListEffectHandler
extends Handler {
    final A_GroupsList list;

    GroupsListEffectHandler(A_GroupsList list) {
        super();
        this.list = list;
    }

    @Override
    final public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any obj other than a String or null throws ClassCastException here.
        String effectName = (String) msg.obj;
        if (effectName == null)
            return;

        Effect effect = EffectGroupManager.findCachedEffect(effectName);
        if (effect == null)
            return;

        if (effect.isFeatured && !FeatureFlags.proVersion) {
            EffectsGroupsInitializer.isAvailable();
        }

        list.openEffectScreen(effect.name);
    }
}
