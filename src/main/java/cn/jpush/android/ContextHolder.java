package cn.jpush.android;

import android.content.Context;

/** The application's context, set in PushService.onCreate and ActivityLifecycleRegistrar.registerLifecycle. */
public final class ContextHolder {
  public static Context appContext;
}
