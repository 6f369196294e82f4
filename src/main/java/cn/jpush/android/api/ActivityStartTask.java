package cn.jpush.android.api;

import android.content.Context;

/** Starts an activity's session on the tracker's executor. */
final class ActivityStartTask extends SessionStartTask {
  ActivityStartTask(PageSessionTracker tracker, Context context) {
    super(tracker, context);
  }
}
