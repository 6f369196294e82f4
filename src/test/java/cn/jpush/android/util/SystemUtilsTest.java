/*
 * Drives SystemUtils through device identity, device and package reports, screen metrics,
 * broadcasts, notifications, app launching and wake locks. Results are read back through
 * Robolectric shadows of the application, package manager and notification manager. Many checks
 * pin where a call ends, given the blank names it passes to the framework: either a thrown
 * exception or an empty result. PushService's static times and the WakeLockHolder singleton are
 * process-wide, so tearDown zeroes the times and drops the held lock after each test.
 */
package cn.jpush.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.service.*;
import java.net.InetAddress;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
  private static final String PKG = "com.example.app";
  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    // Both statics feed buildReportJson's timestamp; resetting them keeps a later test from
    // inheriting the values.
    PushService.serverTime = PushService.syncTime = 0;
    WakeLockHolder.getInstance().setWakeLock(null);
  }

  @Test // the IMEI stops at hasPermission(""): a UUID is kept
  public void uniqueIdIsAKeptUuid() {
    String id = SystemUtils.getUniqueId(app);
    // fromString throws unless the id parses as a UUID; the second call shows the same value is
    // kept and returned.
    java.util.UUID.fromString(id);
    assertEquals(id, SystemUtils.getUniqueId(app));
  }

  @Test // the settings read stops at hasPermission("")
  public void resolveDeviceIdStops() {
    assertThrows(IllegalArgumentException.class, () -> SystemUtils.resolveDeviceId(app));
  }

  @Test // blank preference keys: the unique id is the cached device id
  public void resolveDeviceIdReadsTheCachedId() {
    String id = SystemUtils.getUniqueId(app);
    assertEquals(id, SystemUtils.resolveDeviceId(app));
    // idSource holds the ordinal of the source the id was taken from.
    assertEquals(IdSource.CACHED.ordinal(), SystemUtils.idSource);
  }

  @Test // a blank id is skipped; a real one stops at hasPermission("")
  public void saveDeviceId() {
    // An id of only whitespace returns without throwing.
    SystemUtils.saveDeviceId(app, " ");
    assertThrows(IllegalArgumentException.class, () -> SystemUtils.saveDeviceId(app, "abcdefghijkl"));
  }

  @Test // any sourceDir starts with the blank prefix: flag 1
  public void deviceInfoJoinsTheFacts() {
    // The expected string joins release, SDK level, model and device with no separators, then "
    // 1.0" followed by the flag 1, then the screen size.
    assertEquals(Build.VERSION.RELEASE + Build.VERSION.SDK_INT + Build.MODEL + Build.DEVICE + " 1.01"
        + SystemUtils.getScreenSize(app), SystemUtils.getDeviceInfo(app, "1.0"));
  }

  @Test // getSystemService("") gives no ConnectivityManager
  public void deviceInfoJsonStops() {
    assertThrows(NullPointerException.class, () -> SystemUtils.getDeviceInfoJson(app, "ch"));
  }

  @Test // blank keys: each package keeps only its version code
  public void installedPackagesList() {
    // Every field of a package entry goes under the same blank key, so each put overwrites the
    // last and only the version code remains; one entry appears, at code 0.
    assertEquals("[{\"\":0}]", SystemUtils.getInstalledPackagesJson(app).toString());
  }

  @Test // blank keys: the time overwrites the rest
  public void reportTimeAddsTheSyncDistance() throws Exception {
    PushService.serverTime = 1000;
    // syncTime is set 30 seconds ahead of now, in seconds, so the report time is 1000 + 30 = 1030,
    // or 1029 if a second ticks between the two clock reads.
    PushService.syncTime = System.currentTimeMillis() / 1000 + 30;
    var report = SystemUtils.buildReportJson("r", new JSONArray().put(1));
    long time = report.getLong("");
    assertTrue(report.length() == 1 && time >= 1029 && time <= 1030);
    // An empty array yields no report at all.
    assertNull(SystemUtils.buildReportJson("r", new JSONArray()));
  }

  @Test
  @Config(qualifiers = "w320dp-h470dp-hdpi")
  public void screenSizeAndDpToPx() {
    // w320dp-h470dp at hdpi (1.5x) gives 480 by 705 pixels, with width and height joined without a
    // separator.
    assertEquals("480705", SystemUtils.getScreenSize(app));
    // 3.3 dp times 1.5 is 4.95, and the result is 4, so the conversion drops the fraction rather
    // than rounding.
    assertEquals(4, SystemUtils.dpToPx(app, 3.3f));
  }

  @Test // IntentFilter("") finds no battery intent
  public void batteryLevelStops() {
    assertThrows(NullPointerException.class, () -> SystemUtils.getBatteryLevel(app));
  }

  @Test
  public void localIpAddress() throws Exception {
    String ip = SystemUtils.getLocalIpAddress();
    // When the result is empty, a fixed address is parsed only so getByName has input; the
    // assertion then ignores it.
    InetAddress a = InetAddress.getByName(ip.isEmpty() ? "::2" : ip);
    // A non-empty result must be a 4-byte IPv4 address that is not loopback.
    assertTrue(ip.isEmpty() || a.getAddress().length == 4 && !a.isLoopbackAddress());
  }

  @Test // blank keys: the attachment, put last, is the extra
  public void pushBroadcast() {
    RichPushListener msg = new RichPushListener();
    msg.packageName = PKG;
    msg.attachment = "a.png";
    SystemUtils.sendPushBroadcast(app, msg);
    // get(0) is the first broadcast this application sent during the test.
    var sent = shadowOf(app).getBroadcastIntents().get(0);
    // The target package is carried as a category of the intent.
    assertTrue(sent.hasCategory(PKG));
    assertEquals("a.png", sent.getStringExtra(""));
  }

  @Test
  public void broadcastWithPackage() {
    SystemUtils.sendBroadcastWithPackage(app, "act", "s");
    var sent = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals("act", sent.getAction());
    assertEquals("s", sent.getStringExtra(""));
  }

  @Test // CertificateFactory.getInstance("") fails: nothing shown
  public void showNotificationStops() {
    SystemUtils.showNotification(app, "t", "m");
    assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
  }

  @Test // getSystemService("") gives no NotificationManager
  public void showNotificationWithExtraStops() {
    assertThrows(NullPointerException.class, () -> SystemUtils.showNotificationWithExtra(app, "t", "m", 3));
  }

  @Test
  public void scheduleDefaults() {
    assertFalse(SystemUtils.isInAllowedSchedule(app));
    assertFalse(SystemUtils.isInQuietHours(app));
  }

  @Test
  public void installApkStartsTheFile() {
    SystemUtils.installApk(app, "/sdcard/a.apk");
    // The path becomes a file: URI set as the started activity's data.
    assertEquals("file:///sdcard/a.apk", shadowOf(app).getNextStartedActivity().getDataString());
  }

  @Test
  public void createShortcut() {
    SystemUtils.createShortcut(app, "t", "https://a", android.R.drawable.sym_def_app_icon);
    Intent.ShortcutIconResource i = shadowOf(app).getBroadcastIntents().get(0).getParcelableExtra("");
    // The icon arrives under the blank extra key as a ShortcutIconResource naming the drawable.
    assertEquals("android:drawable/sym_def_app_icon", i.resourceName);
  }

  @Test
  public void startAppLaunchesAPackage() throws Exception {
    ComponentName main = new ComponentName(PKG, PKG + ".Main");
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    var pm = shadowOf(app.getPackageManager());
    // The MAIN/LAUNCHER filter registered next is what lets startApp resolve a launch activity for
    // the package when no activity name is given.
    pm.addActivityIfNotPresent(main);
    pm.addIntentFilterForActivity(main, filter);
    assertTrue(SystemUtils.startApp(app, PKG, null));
    assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
  }

  @Test // a missing package needs an activity; a failed start is false
  public void startAppRefusals() {
    // A null context throws rather than returning false.
    assertThrows(IllegalArgumentException.class, () -> SystemUtils.startApp(null, PKG, null));
    assertFalse(SystemUtils.startApp(app, "", null));
    // With no activity registered, the package alone resolves nothing to launch.
    assertFalse(SystemUtils.startApp(app, PKG, null));
    // checkActivities(true) makes Robolectric throw on a start it cannot resolve, so the explicit
    // class name now fails and startApp answers false.
    shadowOf(app).checkActivities(true);
    assertFalse(SystemUtils.startApp(app, PKG, PKG + ".Main"));
  }

  @Test // the blank action and category resolve nothing
  public void launchMainActivityStops() {
    assertThrows(NullPointerException.class, () -> SystemUtils.launchMainActivityWith(app, "x"));
  }

  @Test // getSystemService("") gives no PowerManager
  public void wakeLockStopsReleaseWorks() {
    assertThrows(NullPointerException.class, () -> SystemUtils.acquireWakeLock(app));
    // The lock comes from the real PowerManager service, so its release can be checked through
    // isHeld.
    var lock = app.getSystemService(PowerManager.class).newWakeLock(1, "t");
    lock.acquire();
    WakeLockHolder.getInstance().setWakeLock(lock);
    // releaseWakeLock acts on the lock stored in the singleton, not on one it obtains itself.
    SystemUtils.releaseWakeLock();
    assertFalse(lock.isHeld());
  }
}
