/*
 * Thread whose run creates an HttpHelper and then calls the static HttpHelper.cleanUp, holding a
 * result screen and a fixed code.
 */
package vsin.activity;

import common.vsin.utils.http.HttpHelper;

final class BackgroundTaskThread extends Thread
{

  BackgroundTaskThread(A_ResultScreen resultScreen)
  {
    super();
    screen = resultScreen;
    code = 936;
  }

  @Override
  public final void run()
  {
    new HttpHelper();
    int code = this.code;
    HttpHelper.cleanUp();
  }

  final A_ResultScreen screen;
  final int code;
}
