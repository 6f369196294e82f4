/*
 * Walks through the library's public entry points on one Robolectric application: lifecycle
 * registration, a notification, a local notification, page tracking, a download and the device id.
 * Each step runs through step, which prints either the step's result or the Throwable that ended
 * it. One step's failure therefore never stops the later steps, and the test itself has no
 * assertions to fail.
 */
package cn.jpush.android.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.ActivityLifecycleRegistrar;
import cn.jpush.android.api.NotificationHelper;
import cn.jpush.android.api.PageSessionTracker;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.data.RichEntity;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.LocalNotificationManager;
import cn.jpush.android.util.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What an app writes to use the library, with Robolectric as the host. Run it as the README says. */
@RunWith(RobolectricTestRunner.class)
public class Example {
  /**
   * Like Callable, but the returned value is printed as the step's outcome.
   */
  interface Call {
    Object run() throws Exception;
  }

  static void step(String name, Call call) {
    try {
      System.out.println(name + ": " + call.run());
    } catch (Throwable e) {
      System.out.println(name + ": stopped at " + e);
    }
  }

  @Test
  public void run() {
    final Application app = RuntimeEnvironment.getApplication();
    step("registerLifecycle", () -> {
      ActivityLifecycleRegistrar.registerLifecycle(app);
      return "registered";
    });
    final RichPushListener msg = new RichPushListener();
    msg.messageId = "42";
    msg.title = "Hello";
    msg.content = "A message";
    step("notification", () -> {
      NotificationHelper.dispatchNotification(app, msg);
      return "dispatched";
    });
    step("local notification", () -> {
      JPushLocalNotification local = new JPushLocalNotification();
      local.setNotificationId(7);
      // Due one second from now.
      local.setBroadcastTime(System.currentTimeMillis() + 1000);
      local.setContent("Later");
      return LocalNotificationManager.getInstance(app).saveNotification(app, local);
    });
    step("page tracking", () -> {
      Activity activity = Robolectric.buildActivity(Activity.class).get();
      PageSessionTracker.getInstance().startPage(activity, "home");
      PageSessionTracker.getInstance().endPage(activity, "home");
      return "page recorded";
    });
    step("download", () -> {
      RichEntity file = new RichEntity();
      file.id = "file1";
      // Port 1 on localhost is not expected to have a listener, so the connection should fail.
      file.resourceUrl = "http://localhost:1/none";
      file.remainingAttempts = 1;
      // The entity travels under the extra key named after RichPushListener's class, the same key
      // DownloadServiceTest uses.
      Intent intent = new Intent(app, DownloadService.class).putExtra(RichPushListener.class.getName(), file);
      // Robolectric creates the service and delivers one start command with flags 0 and start id
      // 1.
      Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
      return "started";
    });
    step("device id", () -> SystemUtils.resolveDeviceId(app));
  }
}
