/*
 * Captures a tracker and a context so that PageSessionTracker.processEnd runs later on an
 * executor; ActivityEndTask and FlushTask reuse it unchanged.
 */
package cn.jpush.android.api;

import android.content.Context;

/** Ends a page on the tracker's executor. */
class SessionEndTask implements Runnable {
  final PageSessionTracker tracker;
  final Context context;

  SessionEndTask(PageSessionTracker tracker, Context context) {
    this.tracker = tracker;
    this.context = context;
  }

  @Override
  public void run() {
    PageSessionTracker.processEnd(tracker, context);
  }
}
