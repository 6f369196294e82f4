package cn.jpush.android.service;

import cn.jpush.android.util.DebugLog;

final class PushRunnable
  implements Runnable
{

  PushRunnable(PushService pushService)
  {
    this.pushService = pushService;
  }

  @Override
  public final void run() {
    pushService.running = true;
    PushService.access$1300(pushService, false, true, true);
    DebugLog.trace();
    PushService.access$1400(pushService);
    pushService.running = false;
  }
  final PushService pushService;
}
