/*
 * Holds a context and a message so that NotificationHelper.dispatchNotification can be called
 * later by whichever thread or executor runs this task.
 */
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.RichPushListener;

/** Dispatches a notification off the main thread. */
final class DispatchTask implements Runnable {
  final Context context;
  final RichPushListener msg;

  DispatchTask(Context context, RichPushListener msg) {
    this.context = context;
    this.msg = msg;
  }

  @Override
  public void run() {
    NotificationHelper.dispatchNotification(context, msg);
  }
}
