package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.ContextHolder;
import cn.jpush.android.util.SystemUtils;

/**
 * The push service, started by the system. Each start runs PushRunnable off the main thread.
 * Its connection to the push server is not part of this library's files and is not written.
 */
public class PushService extends Service {
  /** The server's time in seconds at the last sync, and the local time in seconds of that sync. */
  public static long serverTime;
  public static long syncTime;
  public static long mainThreadId;
  private static long startTime;

  volatile boolean running;

  @Override
  public void onCreate() {
    super.onCreate();
    mainThreadId = Thread.currentThread().getId();
    startTime = System.currentTimeMillis() / 1000L;
    ContextHolder.appContext = getApplicationContext();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (!running) {
      new Thread(new PushRunnable(this)).start();
    }
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /** When the service started, in seconds; 0 before it has. */
  public static long getStartTime(Context context) {
    return startTime;
  }

  /** The tag that signs reports: the saved registration id. */
  public static String getTag(Context context) {
    return SystemUtils.getSavedRegistrationId(context);
  }

  /** Keeps the device awake while the service works and restores the saved local notifications. */
  static void startWork(PushService service, boolean checkEnvironment, boolean keepAwake, boolean restoreLocal) {
    if (checkEnvironment) {
      SystemUtils.checkPushEnvironment(service);
    }
    if (keepAwake) {
      SystemUtils.acquireWakeLock(service);
    }
    if (restoreLocal) {
      LocalNotificationManager manager = LocalNotificationManager.getInstance(service);
      manager.restoreNotifications(service);
      manager.loadNotificationsAsync(service);
    }
  }

  /** Lets the device sleep again. */
  static void finishWork(PushService service) {
    SystemUtils.releaseWakeLock();
  }
}
