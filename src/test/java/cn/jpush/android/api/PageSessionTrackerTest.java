/*
 * Exercises the PageSessionTracker singleton under Robolectric. setUp clears the private static
 * instance by reflection, so each test gets fresh page records and times. It also routes uncaught
 * exceptions from worker threads into a queue. startPage and endPage hand work to the tracker's
 * executor, so drain submits an empty task and waits for it. That relies on earlier tasks running
 * first.
 */
package cn.jpush.android.api;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import cn.jpush.android.ContextHolder;
import cn.jpush.android.util.PrefUtils;
import java.lang.reflect.Field;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PageSessionTrackerTest {
  private Application app;
  private PageSessionTracker tracker;
  private final BlockingQueue<Throwable> uncaught = new LinkedBlockingQueue<>();
  private Thread.UncaughtExceptionHandler saved;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // instance is private, so reflection resets it; without the reset, records and times from an
    // earlier test would remain.
    Field f = PageSessionTracker.class.getDeclaredField("instance");
    f.setAccessible(true);
    f.set(null, null);
    tracker = PageSessionTracker.getInstance();
    saved = Thread.getDefaultUncaughtExceptionHandler();
    // Failures on the tracker's threads would otherwise only be printed; queuing them lets tests
    // assert their type.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
  }

  @After
  public void tearDown() {
    // Restores the previous handler so later test classes are unaffected.
    Thread.setDefaultUncaughtExceptionHandler(saved);
  }

  private void drain() throws Exception {
    Field f = PageSessionTracker.class.getDeclaredField("executor");
    f.setAccessible(true);
    ((ExecutorService) f.get(tracker)).submit(() -> {}).get();
  }

  @Test
  public void startAndEndPageRecordThePageAndItsEndTime() throws Exception {
    tracker.startPage(app, "a");
    tracker.endPage(app, "a");
    drain();
    // One start/end pair makes one record. The end time is saved under the blank preference key,
    // and the JSON cache is filled.
    assertEquals(1, tracker.pageRecords.size());
    assertEquals("a", tracker.pageRecords.get(0).pageName);
    assertEquals(tracker.endTime, PrefUtils.getLong(app, "", -1L));
    assertNotNull(tracker.cachedJson);
  }

  @Test
  public void sessionStartStopsReadingTheBlankPrefKeyAsString() throws Exception {
    tracker.startPage(app, "a");
    drain();
    // start time is saved under the blank key, then resolveDeviceId reads that blank key as a String
    assertTrue(uncaught.poll(5, TimeUnit.SECONDS) instanceof ClassCastException);
    assertEquals(tracker.startTime, PrefUtils.getLong(app, "", -1L));
    assertNull(tracker.sessionHash);
  }

  @Test
  public void secondStartPageIsIgnored() throws Exception {
    tracker.startPage(app, "a");
    // A second startPage while a page is open is ignored, so the record keeps the first name.
    tracker.startPage(app, "b");
    tracker.endPage(app, "a");
    drain();
    assertEquals("a", tracker.pageRecords.get(0).pageName);
  }

  @Test
  public void endPageWithoutStartRecordsNothing() throws Exception {
    tracker.endPage(app, "a");
    drain();
    assertTrue(tracker.pageRecords.isEmpty());
    // -1 is the default passed to getLong, so getting it back proves nothing was written under the
    // blank key.
    assertEquals(-1L, PrefUtils.getLong(app, "", -1L));
  }

  @Test
  public void endPageWithOtherNameDropsTheOpenPage() throws Exception {
    tracker.startPage(app, "a");
    // An end with a different name discards the open page, so the matching end that follows finds
    // nothing to record.
    tracker.endPage(app, "b");
    tracker.endPage(app, "a");
    drain();
    assertTrue(tracker.pageRecords.isEmpty());
  }

  @Test
  public void flushRecordsTheOpenPageAndKeepsTracking() throws Exception {
    // Flushing with no open page records nothing.
    tracker.flush(app);
    assertTrue(tracker.pageRecords.isEmpty());
    tracker.startPage(app, "a");
    // The flush records the open page but keeps it open, so the later endPage adds a second
    // record.
    tracker.flush(app);
    tracker.endPage(app, "a");
    drain();
    assertEquals(2, tracker.pageRecords.size());
  }

  @Test
  public void activityCallsOutsideTheBlankNamedMethodAreRefused() {
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    // checkCaller looks for a caller method with the blank name on the stack and never finds it
    assertThrows(SecurityException.class, () -> tracker.onActivityResume(activity));
    assertThrows(SecurityException.class, () -> tracker.onActivityPause(activity));
  }

  @Test
  public void applicationContextAndDisabledTrackerOpenNoPage() throws Exception {
    // The application context is not an Activity, so its resume opens no page. After
    // setEnabled(false), an activity resume opens none either, leaving only the explicit start/end
    // pair.
    tracker.onActivityResume(app);
    tracker.setEnabled(false);
    tracker.onActivityResume(Robolectric.buildActivity(Activity.class).get());
    tracker.startPage(app, "a");
    tracker.endPage(app, "a");
    drain();
    assertEquals(1, tracker.pageRecords.size());
  }

  @Test
  public void registeredLifecycleReachesTheTracker() {
    ActivityLifecycleRegistrar.registerLifecycle(app);
    // Registering also stores the application in ContextHolder.
    assertSame(app, ContextHolder.appContext);
    // the resume callback hits checkCaller's blank method name and throws
    assertThrows(SecurityException.class, () -> Robolectric.buildActivity(Activity.class).setup());
  }
}
