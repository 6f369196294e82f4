/*
 * Handler on the given looper that reports the downloader's byte counts to the listener for each
 * message and then schedules itself again two seconds later, so a single message starts the loop.
 */
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Reports a download's progress every two seconds until the downloader removes its messages. */
final class ProgressHandler extends Handler {
  final FileDownloader downloader;
  final DownloadListener listener;

  ProgressHandler(FileDownloader downloader, Looper looper, DownloadListener listener) {
    super(looper);
    this.downloader = downloader;
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message message) {
    // Until a positive total size is known, each tick only schedules the next one.
    if (downloader.totalBytes > 0) {
      listener.onProgress(downloader.bytesDownloaded, downloader.totalBytes);
    }
    sendEmptyMessageDelayed(0, 2000);
  }
}
