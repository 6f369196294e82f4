/*
 * Exercises JsonCacheManager's reporting, cache-file and trimming paths and HttpUtil.postJson
 * under Robolectric. Failures on background threads are caught by a default uncaught-exception
 * handler installed in setUp, which queues only throwables whose stack trace mentions
 * JsonCacheManager. Tests poll that queue with a timeout. tearDown restores the earlier handler
 * and clears the static cachedJson, which tests set directly, so one test's cache never leaks into
 * the next.
 */
package cn.jpush.android.util;

import static org.junit.Assert.*;

import android.app.Application;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class JsonCacheManagerTest {
  private Application app;
  private final BlockingQueue<Throwable> uncaught = new LinkedBlockingQueue<>();
  private Thread.UncaughtExceptionHandler saved;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    saved = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      // Filtering on the stack trace keeps failures from unrelated threads out of the queue.
      if (Arrays.toString(e.getStackTrace()).contains("JsonCacheManager")) uncaught.add(e);
    });
  }

  @After
  public void tearDown() {
    Thread.setDefaultUncaughtExceptionHandler(saved);
    // cachedJson is static, so without this reset a cache set by a trim test would survive into
    // later tests.
    JsonCacheManager.cachedJson = null;
  }

  @Test
  public void reportStopsAtTheBlankConnectivityServiceName() throws Exception {
    // The failure is read from the uncaught handler, not from this call, so report does its work
    // on another thread and returns normally.
    JsonCacheManager.report(app, new JSONObject().put("k", 1));
    // isNetworkConnected asks getSystemService for a blank name, gets null and dereferences it
    Throwable t = uncaught.poll(5, TimeUnit.SECONDS);
    assertTrue(t instanceof NullPointerException);
    assertTrue(t.getMessage().contains("ConnectivityManager"));
  }

  @Test
  public void reportAsyncQueuesNothingWithoutContextOrRecords() throws Exception {
    JsonCacheManager.reportAsync(null, new JSONArray().put(new JSONObject()));
    JsonCacheManager.reportAsync(app, new JSONArray());
    // Nothing arriving within 300 ms is taken to mean no worker ran and failed: both a null
    // context and an empty array return before queuing anything.
    assertNull(uncaught.poll(300, TimeUnit.MILLISECONDS));
  }

  @Test
  public void postJsonFailsOnTheBlankUrl() throws Exception {
    // -1 is the failure result postJson returns here.
    assertEquals(-1, HttpUtil.postJson(app, new JSONObject().put("k", 1), true));
  }

  @Test
  public void blankCacheFileNameIsRefused() {
    assertFalse(JsonCacheManager.writeCacheFile(app, "", new JSONObject()));
    assertNull(JsonCacheManager.readCacheFile(app, ""));
  }

  @Test
  public void namedCacheFileStopsAtTheBlankCharset() throws Exception {
    // getBytes("") and new String(bytes, "") throw UnsupportedEncodingException
    assertFalse(JsonCacheManager.writeCacheFile(app, "cache", new JSONObject().put("k", 1)));
    // File.length() is 0 for an empty file and for a missing one alike, so this only proves
    // nothing was written.
    assertEquals(0, app.getFileStreamPath("cache").length());
    // Writing valid JSON directly tests the read path alone: the content is sound, so the null
    // comes from decoding it.
    try (FileOutputStream out = app.openFileOutput("cache", 0)) {
      out.write("{\"k\":1}".getBytes(StandardCharsets.UTF_8));
    }
    assertNull(JsonCacheManager.readCacheFile(app, "cache"));
  }

  @Test
  public void trimCacheBelowTheLimitKeepsTheCache() throws Exception {
    // One record in an array under the blank key.
    JSONObject cache = new JSONObject().put("", new JSONArray().put(new JSONObject().put("a", 1)));
    JsonCacheManager.cachedJson = cache;
    // the blank charset makes the cache measure 0 bytes, so nothing is ever trimmed
    JsonCacheManager.trimCache(app, 204_799);
    // assertSame shows the same object was left in place, not rebuilt or replaced.
    assertSame(cache, JsonCacheManager.cachedJson);
    assertEquals(1, cache.getJSONArray("").length());
  }

  @Test
  public void trimCacheAtTheLimitClearsTheCache() throws Exception {
    JsonCacheManager.cachedJson = new JSONObject().put("k", 1);
    // One more than the previous test's value, and here the whole cache is dropped rather than
    // trimmed.
    JsonCacheManager.trimCache(app, 204_800);
    assertNull(JsonCacheManager.cachedJson);
  }

  @Test
  public void signaturesAreNullBeforeThePushServiceStarts() {
    // PushService has not been started in this test, and the builders return null both for a real
    // JSON body and for the literal "null".
    assertNull(JsonCacheManager.buildSignature(app));
    assertNull(JsonCacheManager.buildSignedPayload(app, "{\"k\":1}", 2));
    assertNull(JsonCacheManager.buildSignedPayload(app, "null", 2));
  }
}
