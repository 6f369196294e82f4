package cn.jpush.android.service;

/** Posted when a saved local notification falls due: runs the manager's due check, which broadcasts it. */
final class NotificationTrigger implements Runnable {
  final LocalNotificationManager manager;

  NotificationTrigger(LocalNotificationManager manager, long notificationId) {
    this.manager = manager;
  }

  @Override
  public void run() {
    manager.loadNotificationsAsync(manager.context);
  }
}
