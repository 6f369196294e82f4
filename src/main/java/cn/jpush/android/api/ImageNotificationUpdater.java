package cn.jpush.android.api;

import android.graphics.BitmapFactory;

import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.util.Callback;

/** When the notification's image is fetched, puts it on the notification and posts it. */
final class ImageNotificationUpdater implements Callback {
  final NotificationUpdater updater;
  final int notificationId;

  ImageNotificationUpdater(NotificationUpdater updater, int notificationId, RichPushListener msg) {
    this.updater = updater;
    this.notificationId = notificationId;
  }

  @Override
  public void onResult(boolean success, String path) {
    updater.obtainMessage(notificationId, success ? BitmapFactory.decodeFile(path) : null).sendToTarget();
  }
}
