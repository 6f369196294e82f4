package cn.jpush.android.service;

import android.content.Context;

/** Runs the manager's check for saved local notifications that are due. */
final class NotificationCheckTask implements Runnable {
  final LocalNotificationManager manager;
  final Context context;

  NotificationCheckTask(LocalNotificationManager manager, Context context) {
    this.manager = manager;
    this.context = context;
  }

  @Override
  public void run() {
    LocalNotificationManager.sendDueNotifications(manager, context);
  }
}
