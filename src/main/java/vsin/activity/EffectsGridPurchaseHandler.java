/*
 * Handler for billing results sent to the effects grid, with the result carried in msg.obj. A
 * cancelled request shows a toast, then refreshes the group flags and redraws the grid. A purchase
 * is mapped to a ProductId and recorded through EffectGroupFlags. Then the flags are refreshed and
 * the adapter is redrawn, and a thank-you toast appears only when this product was not owned
 * before and recording succeeded.
 */
package vsin.activity;

import android.os.Handler;
import android.os.Message;

import com.quweizhaopian.R;

import common.vsin.utils.ui.ToastMessage;
import vsin.billing.ProductCatalog;
import vsin.billing.ProductId;
import vsin.utils.EffectsGroupsInitializer;
import vsin.utils.helpers.EffectGroupFlags;

final class EffectsGridPurchaseHandler extends Handler {
    // parent
    final A_EffectsGrid grid;

    EffectsGridPurchaseHandler(A_EffectsGrid parent) {
        super();
        this.grid = parent;
    }

    @Override
    final public synchronized void  handleMessage(Message msg) {
        com.android.vending.billing.a.c purchaseResult = (com.android.vending.billing.a.c) msg.obj;
        switch (purchaseResult.a) {
            case CANCELED:
                // A cancel still refreshes, so the grid redraws from the current flags.
                ToastMessage.showActivityToast(grid, grid.getString(R.string.inappbilling_purchase_request_cancelled));
                EffectsGroupsInitializer.refreshGroupFlags(grid);
                grid.refreshAdapter();
                break;
            case PURCHASED:
                // A product string with no ProductId gives null, and then nothing is recorded,
                // refreshed or shown.
                ProductId id = ProductCatalog.toProductId(purchaseResult.b);
                if (id != null) {
                    EffectGroupFlags.load();
                    // Ownership is read before recording, so hadPurchase tells whether this
                    // product was owned already. A repeat purchase result therefore produces no
                    // second toast.
                    boolean hadPurchase = EffectGroupFlags.isPurchased(grid, id);
                    EffectGroupFlags.load();
                    boolean isSet = EffectGroupFlags.setPurchased(grid, id);
                    // Recorded before the refresh, so the grid shows the product unlocked
                    EffectsGroupsInitializer.refreshGroupFlags(grid);
                    grid.refreshAdapter();

                    // Say thank you, once: only for a product not owned before
                    if (hadPurchase || !isSet) {
                        break;
                    }
                    // F_GROUP_NEW and F_GROUP_ANIMALS show the same message, and any other product
                    // gets no toast.
                    switch (id) {
                         case F_GROUP_CARICATURE:
                            ToastMessage.showToast(grid, grid.getString(R.string.inappbilling_succesfully_paid_group_cartoon));
                            break;
                         case F_GROUP_NEW:
                            ToastMessage.showToast(grid, grid.getString(R.string.inappbilling_succesfully_paid_group_new));
                            break;
                         case F_GROUP_ANIMALS:
                            ToastMessage.showToast(grid, grid.getString(R.string.inappbilling_succesfully_paid_group_new));
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
