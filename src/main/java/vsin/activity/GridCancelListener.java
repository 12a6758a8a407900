/*
 * Closes the whole A_EffectsGrid activity when the dialog this listener is attached to is
 * cancelled, such as by the back key, instead of only dismissing the dialog.
 */
package vsin.activity;

import android.content.DialogInterface;

import common.vsin.log.Logger;

final class GridCancelListener implements DialogInterface.OnCancelListener {

    final A_EffectsGrid effectsGrid;

    GridCancelListener(A_EffectsGrid effectsGrid) {
        this.effectsGrid = effectsGrid;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Logger.debug("A_EffectsGrid");
        effectsGrid.finish();
    }

}
