/*
 * Receives progress, completion and failure events for one download run by a DownloadService and
 * writes the outcome back into the service's shared entity. Progress updates the notification only
 * when the download is not silent. Completion stores the file path on the entity according to its
 * kind, reports a result code, and passes the entity to DownloadService.onDownloadFinished.
 * Failure cancels the notification, reports only for some error codes, and passes the entity to
 * onDownloadFailed. All three paths read service.entity at call time rather than a copy captured
 * at construction.
 */
package cn.jpush.android.service;

import cn.jpush.android.data.AppEntity;
import cn.jpush.android.data.PackageChecker;
import cn.jpush.android.data.RichEntity;
import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.SystemUtils;

final class DownloadCallback
  implements DownloadListener
{

  /**
   * When true, progress events leave the notification alone; completion and failure still run in
   * full.
   */
  final boolean silent;
  /**
   * Id of the notification this download updates; onComplete also uses it as the message code sent
   * to service.handler, and onFailure cancels it.
   */
  final int notificationId;
  final DownloadService service;

  DownloadCallback(DownloadService service, boolean silent, int notificationId)
  {
    this.service = service;
    this.silent = silent;
    this.notificationId = notificationId;
  }

  /**
   * Passes both byte counts to service.updateProgress so the notification shows them; for a silent
   * download the call is only traced.
   */
  @Override
  public final void onProgress(long downloadedBytes, long totalBytes) {
    new StringBuilder(STRINGS[2]).append((int)((float)downloadedBytes / (float)totalBytes * 100.0F))
    .append(STRINGS[1]).append(downloadedBytes).append(STRINGS[0])
    .append(totalBytes).toString();
    DebugLog.trace();

    if (!silent) {
      service.updateProgress(service.entity, notificationId, downloadedBytes, totalBytes);
    }

  }

  /**
   * Marks success and removes the entity from the shared downloading set before reporting, and
   * sets downloadFinished last, just before the service callback. The reported code starts at
   * 1001, becomes 1003 for an already installed app or 1004 for a rich entity, and isMd5Valid true
   * replaces any of these with 1013; for example an installed app with isMd5Valid true reports
   * 1013.
   */
  @Override
  public final void onComplete(String filePath, boolean isMd5Valid) {
    service.entity.downloadSucceeded = true;
    DownloadService.downloadingEntities.remove(service.entity);

    int errCode = 1001;

    // The kinds are tested in this order and only the first match stores the path; a file entity
    // keeps the starting code.
    if (service.entity.isAppEntity()) {
      AppEntity appEntity = (AppEntity)service.entity;
      appEntity.apkPath = filePath;
      appEntity.installed = false;
      // the package is already installed on the device
      if (PackageChecker.isInstalled(appEntity.packageName, appEntity.appVersion, service)) {
        appEntity.installed = true;
        errCode = 1003;
      }
    } else if (service.entity.isRichEntity()) {
      RichEntity richEntity = (RichEntity)service.entity;
      richEntity.localPath = filePath;
      errCode = 1004;
    } else if (service.entity.isFileEntity()) {
      service.entity.filePath = filePath;
    }

    if (isMd5Valid) {
      errCode = 1013;
    }

    ServiceInterface.reportActionResult(service.entity.messageId, errCode, null, service);
    // File entities skip this; for the others a message whose code is the notification id is
    // posted to service.handler after 500 ms.
    if (!service.entity.isFileEntity()) {
      service.handler.sendEmptyMessageDelayed(notificationId, 500L);
    }

    service.entity.downloadFinished = true;
    DownloadService.onDownloadFinished(service, service.entity);
  }

  /**
   * The notification is cancelled for every error code. The entity is flagged failed and two
   * reports (1011, then 1022 with device info) are sent only when DownloadErrors.isReportable
   * accepts the code. downloadFinished is set either way before onDownloadFailed.
   */
  @Override
  public final void onFailure(int errCode) {
    service.notificationManager.cancel(notificationId);
    if (DownloadErrors.isReportable(errCode)) {
      service.entity.downloadFailed = true;
      ServiceInterface.reportActionResult(service.entity.messageId, 1011, null, service);

      String downloadUrl = "";

      // The cast fails for an entity that is not an AppEntity; the exception is swallowed and
      // downloadUrl keeps its initial value for the device-info report.
      try {
        downloadUrl = ((AppEntity)service.entity).downloadUrl;
      }
      catch (Exception e) {

      }

      ServiceInterface.reportActionResult(service.entity.messageId, 1022, SystemUtils.getDeviceInfoJson(service, downloadUrl), service);
    }

    service.entity.downloadFinished = true;
    DownloadService.onDownloadFailed(service, notificationId, service.entity, errCode);
  }

  private static final String[] STRINGS;
  /**
   * Builds STRINGS once at class load. Each pass XORs every char of the current encoded text with
   * one of five keys chosen by its position modulo 5, interns the result and stores it. The first
   * pass fills slot 0 and the next fills slot 1; the pass that fills slot 2 then publishes the
   * array.
   */
  static
  {
    String[] decoded = new String[3];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    int nextStep = -1;
    outer:
    while (true)
    {
      int step = nextStep;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int end = length;
      char[] buffer = chars;
      int checkEnd;
      if (length == 1)
        checkEnd = 0;
      else
        checkEnd = 1;
      while (true)
      {
        if (checkEnd == 0)
        {
          char[] current = buffer;
          int charIndex = position;
          while (true)
          {
            char ch = current[charIndex];
            int key;
            switch (position % 5)
            {
            case 0:
              key = 25;
              break;

            case 1:
              key = 6;
              break;

            case 2:
              key = 65;
              break;

            case 3:
              key = 113;
              break;

            default:
              key = 85;
              break;
            }
            current[charIndex] = (char)(ch ^ key);
            position++;
            if (end != 0)
              break;
            current = buffer;
            charIndex = end;
          }
          checkEnd = 1;
          continue;
        }
        if (end <= position)
        {
          String value = new String(buffer).intern();
          switch (step)
          {
          case 0:
            target[index] = value;
            target = decoded;
            index = 2;
            encoded = "";
            nextStep = 1;
            continue outer;

          case 1:
            target[index] = value;
            STRINGS = decoded;
            break outer;

          default:
            target[index] = value;
            target = decoded;
            index = 1;
            encoded = "";
            nextStep = 0;
            continue outer;
          }
        }
        checkEnd = 0;
      }
    }
  }
}
