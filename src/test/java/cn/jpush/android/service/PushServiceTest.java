/*
 * Starts PushService under Robolectric and follows the PushRunnable thread it begins. The
 * runnable's crash is captured by an uncaught handler that keeps only exceptions passing through
 * PushRunnable. setUp resets PushService.mainThreadId and tearDown restores GlobalConfig.appKey,
 * because both are static and the tests change them. The remaining cases check what
 * checkPushEnvironment logs and that receiver registrations stay unchanged.
 */
package cn.jpush.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Log;
import cn.jpush.android.ContextHolder;
import cn.jpush.android.GlobalConfig;
import cn.jpush.android.util.SystemUtils;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushServiceTest {
  private final BlockingQueue<Throwable> uncaught = new LinkedBlockingQueue<>();
  private Thread.UncaughtExceptionHandler saved;
  private Application app;
  private String appKey;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    appKey = GlobalConfig.appKey;
    // 0 matches no thread, so the first test can tell that starting the service sets it to the
    // test thread.
    PushService.mainThreadId = 0;
    saved = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      if (Arrays.toString(e.getStackTrace()).contains("PushRunnable")) uncaught.add(e);
    });
  }

  @After
  public void tearDown() {
    Thread.setDefaultUncaughtExceptionHandler(saved);
    GlobalConfig.appKey = appKey;
  }

  @Test
  public void theSystemStartsTheServiceAndItsRunnableStopsAtTheWakeLock() throws Exception {
    assertTrue(ServiceInterface.isPushStopped(app));
    // Whole seconds since the epoch, the unit getStartTime is compared in.
    long before = System.currentTimeMillis() / 1000L;
    PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
    assertEquals(Thread.currentThread().getId(), PushService.mainThreadId);
    assertTrue(PushService.getStartTime(app) >= before);
    assertSame(app, ContextHolder.appContext);
    // After a start, isPushStopped reports false.
    assertFalse(ServiceInterface.isPushStopped(app));
    // acquireWakeLock asks getSystemService for a blank name, gets null and dereferences it
    Throwable t = uncaught.poll(10, TimeUnit.SECONDS);
    assertTrue(t instanceof NullPointerException);
    assertEquals("acquireWakeLock", t.getStackTrace()[0].getMethodName());
    // running is still true after the runnable's thread has ended.
    assertTrue(service.running);
  }

  @Test
  public void aStartWhileTheRunnableIsMarkedRunningStartsNoOther() throws Exception {
    ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
    assertNotNull(uncaught.poll(10, TimeUnit.SECONDS));
    // A second start command while running is set must not begin another runnable; no second crash
    // within half a second shows none began.
    controller.startCommand(0, 2);
    assertNull(uncaught.poll(500, TimeUnit.MILLISECONDS));
  }

  @Test
  public void checkPushEnvironmentFailsAtTheFirstBlankServiceAction() {
    // Sets an app key so the environment check runs with one present.
    GlobalConfig.appKey = "key";
    ShadowLog.clear();
    // PushService is found; the query for services with the blank action "" finds none
    assertFalse(SystemUtils.checkPushEnvironment(app));
    List<String> errors = ShadowLog.getLogs().stream().filter(l -> l.type == Log.ERROR)
        .map(l -> l.msg).collect(Collectors.toList());
    // Exactly one error line is logged, and it is blank.
    assertEquals(Arrays.asList(""), errors);
  }

  @Test
  public void theDeclaredPushReceiverIsNeitherRegisteredNorUnregistered() {
    assertTrue(SystemUtils.isReceiverDeclared(app, PushReceiver.class.getCanonicalName()));
    int manifestReceivers = shadowOf(app).getRegisteredReceivers().size();
    SystemUtils.checkPushEnvironment(app);
    SystemUtils.unregisterPushReceiver(app);
    // Neither call changes the number of registered receivers.
    assertEquals(manifestReceivers, shadowOf(app).getRegisteredReceivers().size());
  }
}
