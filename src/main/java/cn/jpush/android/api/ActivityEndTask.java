package cn.jpush.android.api;

import android.content.Context;

/** Ends an activity's page on the tracker's executor. */
final class ActivityEndTask extends SessionEndTask {
  ActivityEndTask(PageSessionTracker tracker, Context context) {
    super(tracker, context);
  }
}
