package vsin.activity;

import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.e;

import vsin.billing.ProductCatalog;
import vsin.billing.ProductId;
import vsin.utils.EffectsGroupsInitializer;
import vsin.utils.helpers.EffectGroupFlags;

/**
 * Purchase results heard by the groups list: a purchased product is recorded as owned, then the
 * group flags and the list are refreshed.
 */
final class GroupsListPurchaseHandler extends Handler {
    final A_GroupsList list;

    GroupsListPurchaseHandler(A_GroupsList parent) {
        super();
        this.list = parent;
    }

    @Override
    final public void handleMessage(Message msg) {
        com.android.vending.billing.a.c purchaseResult = (com.android.vending.billing.a.c) msg.obj;
        if (purchaseResult.a == e.PURCHASED) {
            // An id the catalog does not know is not recorded, but the list is still refreshed.
            ProductId id = ProductCatalog.toProductId(purchaseResult.b);
            if (id != null)
                EffectGroupFlags.setPurchased(list, id);
        }
        // Runs for every message, whatever its result, so the flags and the list are always
        // redrawn.
        EffectsGroupsInitializer.refreshGroupFlags(list);
        list.refreshGroupsOnUi();
    }
}
