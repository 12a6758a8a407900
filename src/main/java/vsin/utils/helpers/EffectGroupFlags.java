package vsin.utils.helpers;

import android.content.Context;

import com.android.vending.billing.requests.BillingRequest;
import com.android.vending.billing.requests.BillingRequestStore;

import common.vsin.utils.storage.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import vsin.billing.ProductCatalog;
import vsin.billing.ProductId;

/**
 * Owned flags of the paid products, kept in the preferences under each product's store id and
 * false until a purchase is recorded. load() drops the flags read so far, so the next check reads
 * the preferences again; release() frees them.
 */
public final class EffectGroupFlags {

    private static Map<ProductId, Boolean> owned = null;

    public static synchronized void load() {
        // A fresh, empty map; isPurchased fills it one product at a time from the preferences.
        owned = new HashMap<ProductId, Boolean>();
    }

    public static synchronized void release() {
        owned = null;
    }

    public static synchronized boolean isPurchased(Context context, ProductId id) {
        // After release() the first check builds the map again.
        if (owned == null)
            load();
        Boolean flag = owned.get(id);
        if (flag == null) {
            // Only the stored string "1" counts as owned. Any other value, or none, reads as false
            // and is cached as false.
            flag = "1".equals(PreferenceUtils.getString(context, ProductCatalog.productOf(id).a));
            owned.put(id, flag);
        }
        return flag;
    }

    /**
     * Records the product as owned; true when the record was written.
     */
    public static synchronized boolean setPurchased(Context context, ProductId id) {
        boolean isSet = PreferenceUtils.putString(context, ProductCatalog.productOf(id).a, "1");
        // While the map is released nothing is cached; the next check reads the written "1" from
        // the preferences.
        if (isSet && owned != null)
            owned.put(id, true);
        return isSet;
    }

    /**
     * A purchase of the product was started and the store has not opened it yet.
     */
    public static synchronized boolean wasPending(Context context, ProductId id) {
        BillingRequest request = BillingRequestStore.getRecord(context, ProductCatalog.productOf(id).a);
        // A product with no stored request counts as not pending.
        return request != null && request.started && !request.opened;
    }
}
