package vsin.activity;

import android.view.ContextMenu;
import android.view.View;

import com.quweizhaopian.R;

/**
 * Long-press menu of a recent image (its index is the view's tag): use it, remove it, clear all.
 */
final class RecentImagesContextMenu implements View.OnCreateContextMenuListener {

    final A_ChoosePhoto activity;

    RecentImagesContextMenu(A_ChoosePhoto activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The tag must be an Integer; null or another type throws here, before any item is added.
        int index = (Integer) v.getTag();
        // The items keep this order, so their positions are 0 use, 1 remove, 2 clear all.
        menu.add(R.string.recent_use).setOnMenuItemClickListener(new ChoosePhotoMenuListener(this, index));
        menu.add(R.string.recent_remove).setOnMenuItemClickListener(new MarkEffectMenuListener(this, index));
        menu.add(R.string.recent_clear_all).setOnMenuItemClickListener(new ClearMenuListener(this));
    }

}
