/*
 * Dialog button handler that cancels its own dialog, whichever button fired.
 */
package vsin.utils;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
