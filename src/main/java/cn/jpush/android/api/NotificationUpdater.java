/*
 * Handler on a looper the caller chooses that posts one prepared notification. A message's what is
 * used as the notification id, and its obj is an optional Bitmap for the large icon, as
 * ImageNotificationUpdater sends after fetching an image.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Posts its notification on the given looper, with the image a message carries. */
final class NotificationUpdater extends Handler {
  final Notification notification;
  final NotificationManager notificationManager;

  NotificationUpdater(Looper looper, Notification notification, NotificationManager notificationManager) {
    super(looper);
    this.notification = notification;
    this.notificationManager = notificationManager;
  }

  @Override
  public void handleMessage(Message message) {
    // A null obj comes from a failed fetch, and the notification is then posted without a large
    // icon.
    if (message.obj != null) {
      notification.largeIcon = (Bitmap) message.obj;
    }
    notificationManager.notify(message.what, notification);
  }
}
