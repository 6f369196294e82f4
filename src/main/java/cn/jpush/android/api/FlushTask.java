package cn.jpush.android.api;

import android.content.Context;

/** Saves the page that is open on the tracker's executor. */
final class FlushTask extends SessionEndTask {
  FlushTask(PageSessionTracker tracker, Context context) {
    super(tracker, context);
  }
}
