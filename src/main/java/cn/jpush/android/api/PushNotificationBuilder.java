/*
 * Keeps a style number and builds a plain notification from the global application context: the
 * app's icon, the app's label as the title, and the content as both ticker and text.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.jpush.android.ContextHolder;

import java.util.Map;

/** Builds the notification for a custom message: the app's icon and name with the content. */
public class PushNotificationBuilder {
  private final int style;

  PushNotificationBuilder(int style) {
    this.style = style;
  }

  /**
   * The tag is the style number as text; for example, style 2 gives "2".
   */
  public String getBuilderTag() {
    return String.valueOf(style);
  }

  public Notification build(String content, Map<String, String> extras) {
    // ContextHolder.appContext must already be set, by PushService.onCreate or the lifecycle
    // registrar, before build is called.
    Context context = ContextHolder.appContext;
    ApplicationInfo info = context.getApplicationInfo();
    Notification notification = new Notification(info.icon, content, System.currentTimeMillis());
    notification.setLatestEventInfo(context, info.loadLabel(context.getPackageManager()), content, null);
    return notification;
  }
}
