/*
 * Measures how long each named page or activity stays in front, groups these times into sessions,
 * and reports or caches them as JSON. The start calls (startPage, onActivityResume) and end calls
 * (endPage, onActivityPause) flip the tracking flag and stamp times on the caller's thread. An end
 * call adds a PageRecord of whole seconds under lock, and each call queues a task on a
 * single-thread executor. processStart opens a new session once the gap since the last end exceeds
 * intervalSeconds. processEnd merges records into the cached JSON and writes it to a cache file.
 * Starts and ends must alternate, and repeated starts or unmatched ends are logged and dropped.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;

import cn.jpush.android.service.PushService;
import cn.jpush.android.util.IdGenerator;
import cn.jpush.android.util.JsonCacheManager;
import cn.jpush.android.util.PrefUtils;
import cn.jpush.android.util.StringUtils;
import cn.jpush.android.util.SystemUtils;
import cn.jpush.android.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageSessionTracker {
  static final String TAG;

  private static PageSessionTracker instance = null;

  /**
   * A single worker runs queued tasks one at a time, in the order they were submitted.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();

  /**
   * For activities this holds the context's class name, which the pause call compares against.
   */
  private String currentPage = null;

  /**
   * Hex digest of app key, device id and session start time, or the value restored from
   * preferences when a session continues.
   */
  String  sessionHash  = null;

  /**
   * Guarded by lock and replaced with an empty list once cached data has been reported.
   */
  ArrayList<PageRecord> pageRecords = new ArrayList<PageRecord>();

  /**
   * Session gap threshold. With 30, a start 31 s after the last end opens a new session, while
   * exactly 30 s continues the old one (the test is <=).
   */
  long intervalSeconds = 30L;

  /**
   * Both are millisecond timestamps from System.currentTimeMillis.
   */
  long startTime = 0L;
  long endTime = 0L;
  /**
   * Set by processStart; processEnd merges saved records only when this is false.
   */
  boolean shouldReport = false;
  /**
   * On the first start, the gap is measured from the end time persisted in preferences rather than
   * from endTime.
   */
  boolean firstRun = true;
  /**
   * Saved records are merged into pageRecords at most once per instance.
   */
  boolean needsLoad = true;
  private boolean tracking = false;
  private boolean enabled = true;

  public static boolean pageStartFlag = false;
  public static boolean pageEndFlag = false;

  private PageSessionTracker() {
  }

  public final void setIntervalSeconds(long seconds)
  {
    intervalSeconds = seconds;
  }

  public final boolean getEnabled() {
    return this.enabled;
  }

  public final void setEnabled(boolean enable) {
    this.enabled = enable;
  }

  /**
   * Created on first use; every caller then shares this one instance.
   */
  public static PageSessionTracker getInstance() {
    if (instance == null) {
      synchronized (PageSessionTracker.class) {
        instance = new PageSessionTracker();
      }
    }
    return instance;
  }

  public final void startPage(Context context, String pageName) {
    // A second start before an end keeps the first page and start time.
    if (tracking) {
      DebugLog.error(TAG, stringTable[14]);
      return;
    }
    tracking = true;
    currentPage = pageName;
    startTime = System.currentTimeMillis();
    try {
      this.executor.execute(new SessionStartTask(this, context));
    } catch (Exception ignored) {
    }
  }

  public final void endPage(Context context, String pageName) {
    if (!tracking) {
      DebugLog.error(TAG, stringTable[11]);
      return;
    }
    // Cleared before the name check, so an end for a different page stops tracking without adding
    // a record.
    tracking = false;
    if ((currentPage == null) || (!currentPage.equals(pageName))) {
      DebugLog.error(TAG, stringTable[10]);
      return;
    }
    endTime = System.currentTimeMillis();
    // Integer division truncates: a start at 10000 ms and an end at 12500 ms give 2 s.
    long duration = (endTime - startTime) / 1000L;

    PageRecord record = new PageRecord(currentPage, duration);
    synchronized (lock) {
      pageRecords.add(record);
    }
    try {
      executor.execute(new SessionEndTask(this, context));
    } catch (Exception ignored) {
    }
  }

  public final void onActivityResume(Context context) {
    if (!checkCaller(context, stringTable[0])) {
      return;
    }
    pageStartFlag = true;
    try {
      // Builds a fresh object of the context's class; a TabActivity forces tracking off, so its
      // resume passes the duplicate-start check. If construction fails (for example, there is no
      // usable no-arg constructor), the exception is printed and the check is skipped.
      Class cls = Class.forName(context.getClass().getName());
      Object obj = cls.newInstance();
      if ((obj instanceof TabActivity)) {
        tracking = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (tracking) {
      DebugLog.error(TAG, stringTable[1]);
      return;
    }
    tracking = true;
    startTime = System.currentTimeMillis();
    currentPage = context.getClass().getName();
    try{
      executor.execute(new ActivityStartTask(this, context));
    } catch (Exception ignored) {
    }
  }

  public final void onActivityPause(Context context) {
    if (!checkCaller(context, stringTable[22])) {
      return;
    }
    pageEndFlag = true;
    try
    {
      // Mirror of the resume case: a TabActivity forces tracking on, so its pause passes the
      // unmatched-end check.
      Class cls = Class.forName(context.getClass().getName());
      Object obj = cls.newInstance();
      if ((obj instanceof TabActivity)) {
        tracking = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!tracking) {
      DebugLog.error(TAG, stringTable[21]);
      return;
    }
    tracking = false;
    // tracking is already false here, so a pause from another activity discards the open page.
    if ((currentPage == null) || (!currentPage.equals(context.getClass().getName()))) {
      DebugLog.debug();
      return;
    }
    endTime = System.currentTimeMillis();
    long duration = (endTime - startTime) / 1000L;

    PageRecord record = new PageRecord(currentPage, duration);
    synchronized (lock) {
      pageRecords.add(record);
    }
     try {
      executor.execute(new ActivityEndTask(this, context));
    } catch (Exception ignored) {
    }
  }

  /**
   * Records the open page's time so far, but leaves tracking and startTime unchanged. It does
   * nothing unless a page is being tracked.
   */
  public final void flush(Context context) {
    try {
      if ((this.currentPage == null) || (!this.tracking)) {
        return;
      }
      this.endTime = System.currentTimeMillis();
      long duration = (this.endTime - this.startTime) / 1000L;

      PageRecord record = new PageRecord(this.currentPage, duration);
      synchronized (this.lock) {
        this.pageRecords.add(record);
      }
      try {
        this.executor.execute(new FlushTask(this, context));
      } catch (Exception e) {
      }
    } catch (Exception ignored) {
    }
  }

  private boolean checkCaller(Context context, String callerName) {
    // Checks run in order. Disabled, null and Application contexts return false quietly, and only
    // a caller that is not an Activity method throws.
    if (!enabled) {
      DebugLog.debug();
      return false;
    }
    if (context == null) {
      DebugLog.debug();
      return false;
    }
    if ((context instanceof Application)) {
      DebugLog.error(TAG, new StringBuilder(stringTable[3]).append(callerName).toString());
      return false;
    }
    if (!isCalledFromActivity(callerName)) {
      throw new SecurityException(stringTable[2]);
    }
    return true;
  }

  private static void addDeviceInfo(JSONObject json) throws JSONException {
    // Needs at least two pieces after the split; the first two are stored under two keys.
    String[] deviceIds = IdGenerator.next().split("");
    String first = deviceIds[0];
    String second = deviceIds[1];

    json.put(stringTable[12], first);
    json.put(stringTable[13], second);
  }

  private JSONObject buildSessionJson(Context context, long now) {
    // The persisted start time is what processEnd later subtracts from endTime to get the session
    // length.
    PrefUtils.putLong(context, stringTable[8], startTime);
    StringBuilder builder = new StringBuilder();
    String appKey = SystemUtils.getAppKeyFromManifest(context);
    if (!StringUtils.isEmpty(appKey)) {
      builder.append(appKey);
    }
    String deviceId = SystemUtils.resolveDeviceId(context);
    if (!StringUtils.isEmpty(deviceId)) {
      builder.append(deviceId);
    }
    builder.append(now);
    // Empty app key or device id parts are skipped, so the hash may rest on the time alone.
    sessionHash = SystemUtils.digestToHex(builder.toString());

    PrefUtils.putString(context, stringTable[7], sessionHash);

    JSONObject json = new JSONObject();
    try {
      addDeviceInfo(json);
      // Server time plus the absolute gap between now and the sync time, in seconds. With
      // serverTime 1000, syncTime 500 and now 800000 ms, the value is 1000 + |800 − 500| = 1300.
      json.put(stringTable[6], PushService.serverTime + Math.abs(now / 1000L - PushService.syncTime));
      json.put(stringTable[7], sessionHash);
      json.put(stringTable[5], stringTable[9]);
      return json;
    } catch (JSONException ignored) {
    }
    return null;
  }

  /**
   * In-memory copy of the cache file; it is read and written under lock in the processing methods.
   */
  JSONObject cachedJson = null;

  private WeakReference<JSONObject> cachedJsonRef = null;

  /**
   * Guards pageRecords and cachedJson across the executor thread and the callers' threads.
   */
  Object lock = new Object();

  final JSONObject getCachedJson(Context context) {
    // A null read leaves the field null, so the file is read again on the next call.
    if (cachedJson == null) {
      cachedJson = JsonCacheManager.readCacheFile(context, stringTable[4]);
    }
    return cachedJson;
  }

  // True when a method with the given name on the call stack belongs to an Activity subclass.
  private static boolean isCalledFromActivity(String targetMethod) {
    StackTraceElement[] elements = new Throwable().getStackTrace();
    if (elements.length < 2) {
      return false;
    }
    boolean found = false;
    try{
      // Every frame whose method name matches is checked. The superclass walk starts at the
      // parent, so a frame in Activity itself does not count. Any exception, such as an unloadable
      // class, ends the scan with the result found so far.
      for (int i = 0; i < elements.length; i++) {
        StackTraceElement el = elements[i];
        String methodName = el.getMethodName();
        if (methodName.equals(targetMethod)) {
          Class cls = Class.forName(el.getClassName());
          do {
            cls = cls.getSuperclass();
            if (cls == null) break;
            if (cls == Activity.class) {
              found = true;
              break;
            }
          }
          while (true);
        }
      }

    } catch (Exception el) {
    }
    return found;
  }

  // Starts a new session when the interval since the last one has passed and reports it with any cached data.
  static void processStart(PageSessionTracker tracker, Context context) {
    boolean report = true;
    // A missing persisted end (-1) means a new session. Example with interval 30: lastEnd 100000
    // and start 125000 give a 25000 ms gap, which is at most 30000 ms, so no report is made.
    if (tracker.firstRun) {
      tracker.firstRun = false;
      DebugLog.info();
      long lastEnd = PrefUtils.getLong(context, stringTable[16], -1L);
      if (lastEnd != -1L && tracker.startTime - lastEnd <= tracker.intervalSeconds * 1000L) {
        report = false;
      }
    } else if (tracker.startTime - tracker.endTime <= tracker.intervalSeconds * 1000L) {
      report = false;
    }
    tracker.shouldReport = report;
    if (tracker.shouldReport) {
      DebugLog.info();
      JSONArray reportArray = new JSONArray();
      JSONObject sessionJson = tracker.buildSessionJson(context, tracker.startTime);
      if (sessionJson != null) {
        reportArray.put(sessionJson);
      }
      JSONObject cached;
      // Under lock, the cached data is stamped with a type and a time, then the file, the memory
      // copy and pageRecords are cleared, so the same records are not written again.
      synchronized (tracker.lock) {
        cached = tracker.getCachedJson(context);
        if (cached != null && cached.length() > 0) {
          try {
            cached.put(stringTable[5], stringTable[20]);
            cached.put(stringTable[6], PushService.serverTime + Math.abs(System.currentTimeMillis() / 1000L - PushService.syncTime));
          } catch (Exception ignored) {
          }
          JsonCacheManager.writeCacheFile(context, stringTable[4], null);
          tracker.cachedJson = null;
          tracker.pageRecords = new ArrayList<PageRecord>();
        }
      }
      // The cached object is added outside the lock, after the session object, so the session
      // comes first in the report.
      if (cached != null && cached.length() > 0) {
        reportArray.put(cached);
      }
      JsonCacheManager.reportAsync(context, reportArray);
      return;
    }
    // A continuing session reuses the persisted hash.
    tracker.sessionHash = PrefUtils.getString(context, stringTable[7], null);
  }

  // Saves the end time and writes the collected page records to the cache.
  static void processEnd(PageSessionTracker tracker, Context context) {
    if (context == null) {
      return;
    }
    synchronized (tracker.lock) {
      // The first key is the one processStart reads on its first run.
      PrefUtils.putLong(context, stringTable[16], tracker.endTime);
      PrefUtils.putLong(context, stringTable[19], tracker.endTime);
      if (tracker.needsLoad) {
        tracker.needsLoad = false;
        JSONArray savedRecords;
        // Saved records come first, followed by the in-memory ones, which keeps the oldest entries
        // at the front.
        if (!tracker.shouldReport && tracker.getCachedJson(context) != null
            && (savedRecords = tracker.getCachedJson(context).optJSONArray(stringTable[15])) != null) {
          ArrayList<PageRecord> restored = new ArrayList<PageRecord>();
          for (int i = 0; i < savedRecords.length(); i++) {
            try {
              JSONObject item = savedRecords.optJSONObject(i);
              Iterator<String> iterator;
              // Each saved item maps a page to seconds; only its first key is read, and a bad item
              // is logged and skipped.
              if (item != null && (iterator = item.keys()).hasNext()) {
                String page = iterator.next();
                long seconds = item.getLong(page);
                restored.add(new PageRecord(page, seconds));
              }
            } catch (Exception e) {
              DebugLog.warn();
            }
          }
          restored.addAll(tracker.pageRecords);
          tracker.pageRecords = new ArrayList<PageRecord>();
          tracker.pageRecords.addAll(restored);
        }
      }
      JSONObject json = tracker.getCachedJson(context);
      if (json == null) {
        json = new JSONObject();
      }
      // The whole record array is rebuilt from pageRecords on each call and replaces the stored
      // one.
      JSONArray records = new JSONArray();
      for (int i = 0; i < tracker.pageRecords.size(); i++) {
        PageRecord record = tracker.pageRecords.get(i);
        JSONObject item = new JSONObject();
        try {
          item.put(record.pageName, record.duration);
          records.put(item);
        } catch (JSONException ignored) {
        }
      }
      if (records.length() > 0) {
        try {
          json.put(stringTable[15], records);
        } catch (JSONException ignored) {
        }
      }
      if (json.length() > 0) {
        try {
          long sessionStart = PrefUtils.getLong(context, stringTable[8], 0L);
          // A missing session start defaults to 0. Otherwise, a start of 100000 ms and an end of
          // 160000 ms give 60 s.
          long sessionSeconds = (tracker.endTime - sessionStart) / 1000L;
          json.put(stringTable[17], sessionSeconds);
          json.put(stringTable[6], PushService.serverTime + Math.abs(System.currentTimeMillis() / 1000L - PushService.syncTime));
          json.put(stringTable[7], tracker.sessionHash);
          addDeviceInfo(json);
        } catch (Exception ignored) {
        }
        tracker.cachedJson = json;
        if (tracker.cachedJson != null) {
          try {
            // The cache is trimmed based on the JSON's byte length in the encoding named by
            // stringTable[18].
            JsonCacheManager.trimCache(context, tracker.cachedJson.toString().getBytes(stringTable[18]).length);
          } catch (UnsupportedEncodingException ignored) {
          }
        }
        JsonCacheManager.writeCacheFile(context, stringTable[4], json);
      }
    }
  }

  /**
   * Holds 23 entries, indexed 0 to 22 by the code above.
   */
  static final String[] stringTable = new String[23];
  // Strings are stored XOR-masked and decoded once at class load.
  static {
    String[] chunks = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""};
    for (int ci = 0; ci < chunks.length; ci++) {
      String chunk = chunks[ci];
      char[] buf = chunk.toCharArray();
      int i = 0;
      while (i < buf.length) {
        char ch = buf[i];
        int mask = 0;
        // Masks cycle 74, 21, 114, 112, 95 by position; index 6 gives 6 % 5 = 1, so that char is
        // XORed with 21.
        switch (i % 5) {
        case 0: mask = 74;
          break;
        case 1: mask = 21;
          break;
        case 2: mask = 114;
          break;
        case 3: mask = 112;
          break;
        default:
          mask = 95;
          break;
        }
        buf[i] = (char) (ch ^ mask);
        i++;
      }
      stringTable[ci] = new String(buf).intern();
    }
  }

  static {
     // The log tag is this class's simple name.
     TAG = PageSessionTracker.class.getSimpleName();
  }
}
