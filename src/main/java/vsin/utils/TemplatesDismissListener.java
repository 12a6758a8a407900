/*
 * OK button handler for the templates dialog; it cancels the dialog unless the dialog is null.
 */
package vsin.utils;

import android.content.DialogInterface;

final class TemplatesDismissListener implements DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (dialog != null)
        {
            dialog.cancel();
        }
    }

}
