package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.util.SystemUtils;

/**
 * Takes the clicks on the library's notifications, which are addressed to it, and opens the app;
 * the system's broadcasts it is registered for start the push service.
 */
public class PushReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getComponent() != null) {
      SystemUtils.launchMainActivity(context);
    } else {
      context.startService(new Intent(context, PushService.class));
    }
  }
}
