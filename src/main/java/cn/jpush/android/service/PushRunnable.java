/*
 * Runs one work pass of a PushService on whatever thread executes it, holding the service's
 * running flag true from before startWork until after finishWork.
 */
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
    PushService.startWork(pushService, false, true, true);
    DebugLog.trace();
    PushService.finishWork(pushService);
    pushService.running = false;
  }
  final PushService pushService;
}
