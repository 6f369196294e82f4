package cn.jpush.android.api;

import android.content.Context;

/** Saves the page that is open on the tracker's executor. */
final class FlushTask implements Runnable {
  final PageSessionTracker tracker;
  final Context context;

  FlushTask(PageSessionTracker tracker, Context context) {
    this.tracker = tracker;
    this.context = context;
  }

  @Override
  public void run() {
    PageSessionTracker.processEnd(tracker, context);
  }
}
