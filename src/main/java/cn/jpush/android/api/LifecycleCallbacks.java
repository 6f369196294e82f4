/*
 * Implements the application's activity callbacks and forwards only the resume and pause of each
 * activity to the shared PageSessionTracker. Because of this, activities do not need to extend
 * InstrumentedActivity to be tracked.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Hands each activity's resume and pause to PageSessionTracker. */
final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
  @Override
  public void onActivityResumed(Activity activity) {
    PageSessionTracker.getInstance().onActivityResume(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    PageSessionTracker.getInstance().onActivityPause(activity);
  }

  /**
   * The other five callbacks are left empty, so the tracker hears nothing about creation, start,
   * stop, saved state or destruction.
   */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {}

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {}
}
