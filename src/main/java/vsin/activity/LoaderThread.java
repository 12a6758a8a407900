package vsin.activity;

import common.vsin.utils.ui.notifications.NotificationDownloader;

/**
 * Downloads the notification with the given id off the UI thread; the downloader's handler gets
 * the result.
 */
final class LoaderThread extends Thread
{

  /**
   * Start it with start(); calling run() directly would download on the caller's thread.
   */
  LoaderThread(A_GroupsList list, NotificationDownloader downloader, String id)
  {
    super();
    this.list = list;
    this.downloader = downloader;
    this.id = id;
  }

  @Override
  public final void run()
  {
    downloader.download(id);
  }

  final A_GroupsList list;
  final NotificationDownloader downloader;
  final String id;
}
