/*
 * Saves local notifications through LocalNotificationManager and checks what the main looper has
 * scheduled. Work posted to the looper stays queued until idle is called, so the tests can inspect
 * it first. setUp nulls the static store so each test opens the database again. Because the schema
 * cannot be created, save, refresh and restore are expected to return false or schedule nothing,
 * and the log must show the CREATE TABLE warning.
 */
package cn.jpush.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import cn.jpush.android.data.DatabaseHelper;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.data.MessageRecord;
import cn.jpush.android.data.MessageStore;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalNotificationManagerTest {
  private Application app;
  private LocalNotificationManager manager;
  private ShadowLooper looper;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    manager = LocalNotificationManager.getInstance(app);
    // Nulling the static store makes the manager open the database again for this test.
    LocalNotificationManager.store = null;
    looper = shadowOf(Looper.getMainLooper());
  }

  /**
   * Builds a notification due delay milliseconds from now and returns saveNotification's result.
   */
  private boolean save(long id, long delay) {
    JPushLocalNotification n = new JPushLocalNotification();
    n.setNotificationId(id);
    n.setBroadcastTime(System.currentTimeMillis() + delay);
    n.setContent("c");
    return manager.saveNotification(app, n);
  }

  @Test
  public void dueNotificationIsNotStoredButItsTriggerRunsTheDueCheck() throws Exception {
    assertFalse(save(7, 0));
    // stops in DatabaseHelper.onCreate: CREATE TABLE with blank table/column names fails, no row is kept
    SQLiteDatabase db = SQLiteDatabase.openDatabase(
        app.getDatabasePath(DatabaseHelper.class.getName()).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    // Version 0 means onCreate never finished, so no table exists.
    assertEquals(0, db.getVersion());
    db.close();
    // A due notification posts work at once. Idling runs it, that work submits to the static
    // executor, and the empty task then waits behind it.
    assertFalse(looper.isIdle());
    looper.idle();
    Field f = LocalNotificationManager.class.getDeclaredField("executor");
    f.setAccessible(true);
    ((ExecutorService) f.get(null)).submit(() -> {}).get();
    assertTrue(ShadowLog.getLogs().stream()
        .anyMatch(l -> l.type == Log.WARN && l.msg.contains("CREATE TABLE")));
  }

  @Test
  public void notificationDueWithinFiveMinutesIsPostedDelayed() {
    save(8, 60_000L);
    assertTrue(looper.isIdle());
    // A 60-second delay lands at least 59 seconds past the current uptime; the second of slack
    // covers the time between save and this check.
    assertTrue(looper.getNextScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 59_000L);
  }

  @Test
  public void notificationDueLaterIsNotScheduled() {
    // 300001 ms is just past five minutes, so nothing is posted and false is returned.
    assertFalse(save(9, 300_001L));
    // Duration.ZERO from getNextScheduledTaskTime means nothing is queued.
    assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
  }

  @Test
  public void negativeIdIsNeverScheduled() {
    // An id of -1 is refused even though the notification is due now.
    save(-1, 0);
    assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
  }

  @Test
  public void initStoreLetsTheSchemaErrorEscape() {
    // blank table/column names in DatabaseHelper's CREATE TABLE; initStore has no catch
    assertThrows(SQLiteException.class, () -> LocalNotificationManager.initStore(app));
  }

  @Test
  public void refreshNotificationReportsTheStoreFailure() {
    // the same blank-name schema error as initStore
    assertFalse(LocalNotificationManager.refreshNotification(app, 7));
  }

  @Test
  public void aStoredRowKeepsItsWholeNotificationId() {
    // A one-row cursor with eight columns. The value 1_700_000_000_000 is beyond the int range, so
    // an id narrowed to int would not match.
    MatrixCursor row = new MatrixCursor(new String[] {"_id", "a", "b", "c", "d", "e", "f", "g"});
    row.addRow(new Object[] {1, 1_700_000_000_000L, 1, 0, 0, "c", 5L, 6L});
    row.moveToFirst();
    MessageRecord record = new MessageRecord();
    MessageStore.fillMessage(row, record);
    assertEquals(1_700_000_000_000L, record.getNotificationId());
  }

  @Test
  public void restoreNotificationsSchedulesNothingWhenTheStoreFails() {
    // With the store failing, restoring schedules nothing on the looper.
    manager.restoreNotifications(app);
    assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
  }
}
