/*
 * Dialog button listener that opens the store details page for this app's own package name and
 * then reports that the page was opened to the result screen.
 */
package vsin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkClickListener
  implements android.content.DialogInterface.OnClickListener
{

  MarketLinkClickListener(A_ResultScreen resultScreen)
  {
    super();
    screen = resultScreen;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    Uri uri = Uri.parse((new StringBuilder("market://details?id=")).append(screen.getApplicationContext().getPackageName()).toString());
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    // The intent is started only when some activity can handle the market URI, because
    // startActivity would otherwise throw; with no such activity the click does nothing.
    if(screen.getPackageManager().queryIntentActivities(intent, 0).size() > 0)
    {
      screen.startActivity(intent);
      A_ResultScreen.onStorePageOpened(screen);
    }
  }

  final A_ResultScreen screen;
}
