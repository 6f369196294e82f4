/*
 * Captures a tracker and a context so that PageSessionTracker.processStart runs later on an
 * executor; ActivityStartTask reuses it unchanged.
 */
package cn.jpush.android.api;

import android.content.Context;

/** Starts a page's session on the tracker's executor. */
class SessionStartTask implements Runnable {
  final PageSessionTracker tracker;
  final Context context;

  SessionStartTask(PageSessionTracker tracker, Context context) {
    this.tracker = tracker;
    this.context = context;
  }

  @Override
  public void run() {
    PageSessionTracker.processStart(tracker, context);
  }
}
