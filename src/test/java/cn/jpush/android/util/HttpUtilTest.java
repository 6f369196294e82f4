/*
 * Checks HttpUtil's GET, retrying byte download, async request and response check against two
 * local servers: a JDK HttpServer on a loopback port whose handler counts hits and answers "ok",
 * and a LenientServer made on demand. setUp starts the JDK server before each test. tearDown stops
 * it, and closes the lenient one only if the test created it. The hit counters show whether a
 * request reached a handler and how many rounds were tried.
 */
package cn.jpush.android.util;

import static org.junit.Assert.*;

import cn.jpush.android.LenientServer;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HttpUtilTest {
  private HttpServer server;
  private LenientServer lenient;
  /**
   * Written by the server's handler thread and read by the test thread, hence atomic; it counts
   * only requests that got past the server's own parsing into the handler.
   */
  private final AtomicInteger hits = new AtomicInteger();

  @Before
  public void setUp() throws Exception {
    // Port 0 asks for any free port; url() reads the real one back through getAddress().
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", ex -> {
      hits.incrementAndGet();
      // The length 2 matches the two bytes of "ok", so the body is sent with a fixed length.
      ex.sendResponseHeaders(200, 2);
      ex.getResponseBody().write("ok".getBytes());
      ex.close();
    });
    server.start();
  }

  @After
  public void tearDown() throws IOException {
    server.stop(0);
    // Null in tests that never call lenientUrl().
    if (lenient != null) lenient.close();
  }

  private String url() {
    return "http://localhost:" + server.getAddress().getPort() + "/f.txt";
  }

  private String lenientUrl() throws IOException {
    // Storing it in the field is what lets tearDown close it; a second call would replace the
    // first server unclosed, so each test calls this once.
    lenient = new LenientServer(200);
    return lenient.url("/f.txt");
  }

  @Test
  public void httpGetIsRefusedBecauseOfTheBlankHeaderName() {
    // the request carries a header with a blank name: the server answers 400 before its handler runs
    String body = HttpUtil.httpGet(url(), 5, 200L);
    assertEquals("", body);
    assertTrue(HttpUtil.isInvalidResponse(body));
    assertEquals(0, hits.get());
  }

  @Test
  public void httpGetLosesTheBodyBecauseTheDefaultCharsetIsBlank() throws Exception {
    // a server that takes the blank header answers "ok", but EntityUtils.toString(entity, "") fails in Charset.forName("")
    assertEquals("", HttpUtil.httpGet(lenientUrl(), 5, 200L));
    assertEquals(1, lenient.hits.get());
  }

  @Test
  public void getBytesWithRetryDropsTheBodyBecauseTheLengthHeaderNameIsBlank() throws Exception {
    // getFirstHeader("") finds no length, taken as 0, so each of the 4 rounds drops the "ok" body and answers null
    assertNull(HttpUtil.getBytesWithRetry(lenientUrl(), 5, 5000L, 4));
    // Four hits show every round reached the server and got its 200, yet the result is still null.
    assertEquals(4, lenient.hits.get());
  }

  @Test
  public void requestAsyncWithAnEmptyUrlAnswersFalseAtOnce() {
    Object[] got = new Object[1];
    // got[0] is read right after the call, so with an empty URL the callback must run on the
    // calling thread before requestAsync returns.
    HttpUtil.requestAsync("", "/p", (ok, path) -> got[0] = ok);
    assertEquals(false, got[0]);
  }

  @Test
  public void requestAsyncFetchesOnAThreadAndReportsTheFailure() throws Exception {
    // each round of AsyncRequest's fetch is refused with 400 for the blank header name
    File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "f.txt");
    BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();
    HttpUtil.requestAsync(" " + url() + " ", out.getPath(),
        (ok, path) -> got.add(new Object[] {ok, path, Thread.currentThread()}));
    // Waits up to 10 seconds for the worker; on timeout poll returns null and result[0] then fails
    // with a NullPointerException.
    Object[] result = got.poll(10, TimeUnit.SECONDS);
    assertEquals(false, result[0]);
    assertEquals(out.getPath(), result[1]);
    assertNotSame(Thread.currentThread(), result[2]);
    // A failed fetch leaves no output file behind.
    assertFalse(out.exists());
  }

  @Test
  public void isInvalidResponseAcceptsOnlyNonBlankText() {
    // Null counts as invalid, like the empty body checked in the first test.
    assertTrue(HttpUtil.isInvalidResponse(null));
    assertFalse(HttpUtil.isInvalidResponse("ok"));
  }
}
