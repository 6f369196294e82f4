package cn.jpush.android.api;

import android.content.Context;

/** Ends an activity's page on the tracker's executor. */
final class ActivityEndTask implements Runnable {
  final PageSessionTracker tracker;
  final Context context;

  ActivityEndTask(PageSessionTracker tracker, Context context) {
    this.tracker = tracker;
    this.context = context;
  }

  @Override
  public void run() {
    PageSessionTracker.processEnd(tracker, context);
  }
}
