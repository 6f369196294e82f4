/*
 * Runs NotificationHelper and the push intent builder under Robolectric, with a fresh message per
 * test (id "7", content "hello"). Many cases expect a NullPointerException whose message names the
 * NotificationManager method called on null. Others check the fields buildNotification sets and
 * the ids derived from the tag or message id. One case confirms that the icon download sends no
 * request. PushService.mainThreadId decides whether showNotification works on the caller's thread
 * or hands the work to another thread.
 */
package cn.jpush.android.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContextWrapper;
import android.content.Intent;
import cn.jpush.android.ContextHolder;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.data.RichPushMessage;
import cn.jpush.android.service.PushService;
import cn.jpush.android.util.SystemUtils;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Adler32;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
  private Application app;
  private RichPushListener msg;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Sets the static holder so any code that reads ContextHolder.appContext sees this test's
    // application.
    ContextHolder.appContext = app;
    msg = new RichPushListener();
    msg.messageId = "7";
    msg.content = "hello";
  }

  /**
   * Checks the helpful NullPointerException message, which names the method invoked on null. A
   * null coming from some other call therefore fails the test.
   */
  private static void assertNpeAt(String call, Runnable r) {
    NullPointerException e = assertThrows(NullPointerException.class, r::run);
    assertTrue(e.getMessage(), e.getMessage().contains(call));
  }

  // Stops at nm.notify: getSystemService(blank name) returns null.
  @Test
  public void showOffMainThreadStopsAtBlankNotificationService() {
    // Thread ids are positive, so -1 matches no thread and showNotification takes the
    // off-main-thread path.
    PushService.mainThreadId = -1;
    assertNpeAt("NotificationManager.notify", () -> NotificationHelper.showNotification(app, msg));
  }

  @Test
  public void showOnMainThreadDispatchesOnAnotherThread() throws Exception {
    // The latch lets the test wait up to five seconds for the broadcast sent from the other
    // thread; got holds the sending thread and the intent.
    CountDownLatch sent = new CountDownLatch(1);
    Object[] got = new Object[2];
    ContextWrapper ctx = new ContextWrapper(app) {
      @Override public void sendBroadcast(Intent intent) {
        got[0] = Thread.currentThread();
        got[1] = intent;
        sent.countDown();
      }
    };
    // Marks the test thread as the main thread, so showNotification must move the work to another
    // thread.
    PushService.mainThreadId = Thread.currentThread().getId();
    msg.notifyType = 0;
    NotificationHelper.showNotification(ctx, msg);
    assertTrue(sent.await(5, TimeUnit.SECONDS));
    assertNotSame(Thread.currentThread(), got[0]);
    // assertSame requires the very message instance back from the extra stored under the blank
    // key.
    assertSame(msg, ((Intent) got[1]).getSerializableExtra(""));
  }

  // Icon download stops in HttpUtil.getBytes: the blank request header name gets a 400, so nothing is shown.
  @Test
  public void iconDownloadStopsAtBlankHeaderName() throws Exception {
    // A one-element array so the handler lambda can count requests.
    int[] hits = {0};
    HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Any request that arrives is counted and answered with an empty 200.
    srv.createContext("/", x -> { hits[0]++; x.sendResponseHeaders(200, -1); x.close(); });
    srv.start();
    try {
      msg.notifyType = 0;
      msg.iconUrl = "http://localhost:" + srv.getAddress().getPort() + "/i.png";
      NotificationHelper.dispatchNotification(app, msg);
    } finally {
      srv.stop(0);
    }
    // Zero hits shows the request never reached the server. No icon path was stored and no
    // broadcast went out.
    assertEquals(0, hits[0]);
    assertNull(msg.iconPath);
    assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
  }

  @Test
  public void buildNotificationSetsIconFlagsDefaults() {
    // flagMode 1 should yield only FLAG_AUTO_CANCEL, defaultsMode 2 only DEFAULT_VIBRATE, and the
    // ticker comes from the content.
    msg.flagMode = 1;
    msg.defaultsMode = 2;
    Notification n = NotificationHelper.buildNotification(app, 3, new Intent(), msg, false, false);
    // The icon must equal this fixed resource id when both trailing arguments are false.
    assertEquals(17301647, n.icon);
    assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
    assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
    assertEquals("hello", n.tickerText);
  }

  @Test
  public void buildNotificationModeRules() {
    // Checks that flagMode 9 gives FLAG_SHOW_LIGHTS and defaultsMode 0 gives DEFAULT_ALL when the
    // last two arguments are false and true.
    msg.flagMode = 9;
    msg.defaultsMode = 0;
    Notification n = NotificationHelper.buildNotification(app, 3, new Intent(), msg, false, true);
    assertEquals(Notification.FLAG_SHOW_LIGHTS, n.flags);
    assertEquals(Notification.DEFAULT_ALL, n.defaults);
    // With a custom layout and the fifth argument true, defaults become sound plus vibrate and the
    // icon is the application's own icon.
    msg.useCustomLayout = true;
    n = NotificationHelper.buildNotification(app, 3, new Intent(), msg, true, false);
    assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
    assertEquals(app.getApplicationInfo().icon, n.icon);
  }

  // iconType -1 and big pictures stop in loadResourceIds: a blank resource class name throws NullPointerException.
  @Test
  public void appIconAndBigPictureStopAtBlankResourceNames() {
    assertThrows(NullPointerException.class, () -> NotificationHelper.getDefaultIconId(-1));
    msg.bigPicturePath = app.getFilesDir() + "/big.png";
    // Checks that a set bigPicturePath makes buildNotification return null rather than throw, so
    // the exception is handled inside.
    assertNull(NotificationHelper.buildNotification(app, 3, new Intent(), msg, false, false));
  }

  @Test
  public void richMessageWithoutSummaryGoesOnToNotify() {
    // A rich message with content but no summary still goes on to post the notification.
    RichPushMessage rich = new RichPushMessage();
    rich.content = "c";
    assertNpeAt("NotificationManager.notify", () -> NotificationHelper.sendNotification(app, rich, false, false));
  }

  // Custom layout without content broadcasts; with content it stops at nm.notify (blank service name).
  @Test
  public void customLayoutMessage() {
    RichPushMessage rich = new RichPushMessage();
    rich.useCustomLayout = rich.customNotify = true;
    // Without content, the custom-layout message is broadcast with the app's package as category
    // instead of being posted.
    NotificationHelper.sendNotification(app, rich, false, false);
    assertTrue(shadowOf(app).getBroadcastIntents().get(0).hasCategory(app.getPackageName()));
    rich.content = "c";
    assertNpeAt("NotificationManager.notify", () -> NotificationHelper.sendNotification(app, rich, false, false));
  }

  // Each cancel stops at nm.cancel: getSystemService(blank name) returns null.
  @Test
  public void cancelStopsAtBlankNotificationService() {
    assertNpeAt("NotificationManager.cancel", () -> NotificationHelper.cancelNotification(app, 1));
    // The two calls below pass a null context. The NullPointerException still comes from the
    // cancel call, not from the context argument.
    assertNpeAt("NotificationManager.cancel", () -> NotificationHelper.cancelMessageNotification(null, msg, 0));
    assertNpeAt("NotificationManager.cancel", () -> NotificationHelper.cancelNotificationsByTag(null, "news"));
    // cancelPendingNotifications is only expected to return without throwing.
    NotificationHelper.cancelPendingNotifications(app);
  }

  @Test
  public void notificationIdRules() {
    // With no tag and second argument 1, the id is the message id read as a number: "7" gives 7.
    assertEquals(7, NotificationHelper.getNotificationId(msg, 1));
    msg.tag = "news";
    // With a tag, the id is the tag's Adler-32 checksum as int: "news" gives a = 1+110+101+119+115
    // = 446 and b = 1100, so 1100*65536+446 = 72090046. Argument 1 adds 13889152, giving 85979198.
    Adler32 a = new Adler32();
    a.update("news".getBytes());
    assertEquals((int) a.getValue(), NotificationHelper.getNotificationId(msg, 0));
    assertEquals((int) a.getValue() + 13889152, NotificationHelper.getNotificationId(msg, 1));
    // A blank tag counts as no tag, and a null message id then yields 0 instead of throwing.
    msg.tag = " ";
    msg.messageId = null;
    assertEquals(0, NotificationHelper.getNotificationId(msg, 1));
  }

  // showDetail and the message share the blank extra key, so only the message survives.
  @Test
  public void pushIntentCarriesMessage() {
    Intent intent = SystemUtils.buildPushIntent(app, msg, true);
    assertSame(msg, SystemUtils.getPushMessage(intent));
    assertTrue(intent.hasCategory(app.getPackageName()));
    // Only FLAG_ACTIVITY_NEW_TASK is set, which starting an activity from a non-activity context
    // needs.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    assertFalse(intent.getBooleanExtra("", false));
  }
}
