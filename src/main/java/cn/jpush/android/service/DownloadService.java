/*
 * Each start runs one download on a new thread through FileDownloader. An entity already in the
 * shared downloadingEntities list is skipped. updateProgress shows the progress as a notification.
 * The static finish and failure helpers either hand an app package to the installer or drop the
 * entity, and then stop the service.
 */
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jpush.android.api.NotificationHelper;
import cn.jpush.android.data.AppEntity;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the entity it is started with, under the entity's class name as the extra's key,
 * off the main thread, showing the progress as a notification.
 */
public class DownloadService extends Service {
  /**
   * Shared across all starts: onStartCommand ignores any entity in this list, and onDownloadFailed
   * removes entities from it.
   */
  static final List<RichPushListener> downloadingEntities = new ArrayList<RichPushListener>();
  static final List<RichPushListener> pending = new ArrayList<RichPushListener>();

  RichPushListener entity;
  NotificationManager notificationManager;
  ToastHandler handler;
  private final Bundle progress = new Bundle();

  @Override
  public void onCreate() {
    super.onCreate();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    handler = new ToastHandler(this, this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The key is RichPushListener's class name for every subclass, including AppEntity.
    final RichPushListener item = (RichPushListener) intent.getSerializableExtra(RichPushListener.class.getName());
    if (item == null || downloadingEntities.contains(item)) {
      return START_NOT_STICKY;
    }
    // entity keeps only the most recent start, while several download threads may be running at
    // once.
    entity = item;
    downloadingEntities.add(item);
    // The same id goes to the callback, so each progress update replaces a single notification
    // instead of adding new ones.
    final int notificationId = NotificationHelper.getNotificationId(item, 0);
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The downloader object is not kept; it reports through DownloadCallback, sharing this
        // service's progress bundle.
        new FileDownloader(DownloadService.this, item, progress,
            new DownloadCallback(DownloadService.this, false, notificationId), 0);
      }
    }).start();
    // With START_NOT_STICKY, a killed service is not restarted with this intent.
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  final void updateProgress(RichPushListener item, int notificationId, long downloaded, long total) {
    Notification notification = new Notification(android.R.drawable.stat_sys_download, item.title,
        System.currentTimeMillis());
    // The percentage uses integer division; for example, 512 of 2048 bytes gives 25%.
    notification.setLatestEventInfo(this, item.title, (int) (downloaded * 100 / total) + "%", null);
    notificationManager.notify(notificationId, notification);
  }

  /** A finished download: an app that is not installed yet is handed to the installer. */
  static void onDownloadFinished(DownloadService service, RichPushListener item) {
    // Only an AppEntity that is not yet installed goes to the installer; other entities just stop
    // the service.
    if (item instanceof AppEntity && !((AppEntity) item).installed) {
      SystemUtils.installApk(service, ((AppEntity) item).apkPath);
    }
    service.stopSelf();
  }

  /** A failed download. */
  static void onDownloadFailed(DownloadService service, int notificationId, RichPushListener item, int errCode) {
    // Removing the item lets a later start try the same entity again.
    downloadingEntities.remove(item);
    service.stopSelf();
  }
}
