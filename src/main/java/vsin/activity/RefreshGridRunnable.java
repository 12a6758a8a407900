/*
 * Tells the grid adapter that its data changed, so the grid redraws. It is skipped while the
 * adapter does not exist yet, and it must run on the UI thread.
 */
package vsin.activity;

final class RefreshGridRunnable implements Runnable {

    final A_EffectsGrid effectsGrid;

    RefreshGridRunnable(A_EffectsGrid effectsGrid) {
        this.effectsGrid = effectsGrid;
    }

    @Override
    public final void run() {
        if (effectsGrid.adapter != null) {
            effectsGrid.adapter.notifyDataSetChanged();
        }
    }

}
