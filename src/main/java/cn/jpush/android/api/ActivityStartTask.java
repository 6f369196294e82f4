package cn.jpush.android.api;

import android.content.Context;

/** Starts an activity's session on the tracker's executor. */
final class ActivityStartTask implements Runnable {
  final PageSessionTracker tracker;
  final Context context;

  ActivityStartTask(PageSessionTracker tracker, Context context) {
    this.tracker = tracker;
    this.context = context;
  }

  @Override
  public void run() {
    PageSessionTracker.processStart(tracker, context);
  }
}
