/*
 * Starts DownloadService through Robolectric with a RichEntity under the RichPushListener
 * class-name extra and follows the download thread it begins. The uncaught handler keeps only
 * exceptions whose stack passes through FileDownloader. Each test can then wait up to ten seconds
 * for the crash in the failure report. After that it checks the entity's flags, the server's hit
 * count and the static downloadingEntities collection, which tearDown clears.
 */
package cn.jpush.android.service;

import static org.junit.Assert.*;

import android.content.Intent;
import cn.jpush.android.data.RichEntity;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.LenientServer;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.Arrays;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DownloadServiceTest {
  private final BlockingQueue<Throwable> uncaught = new LinkedBlockingQueue<>();
  private final AtomicInteger hits = new AtomicInteger();
  private Thread.UncaughtExceptionHandler saved;
  private LenientServer lenient;
  private HttpServer server;

  @Before
  public void setUp() {
    saved = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      // Filtering by stack trace keeps unrelated background errors out of the queue.
      if (Arrays.toString(e.getStackTrace()).contains("FileDownloader")) uncaught.add(e);
    });
  }

  @After
  public void tearDown() throws IOException {
    Thread.setDefaultUncaughtExceptionHandler(saved);
    // downloadingEntities is static and outlives the service, so it is cleared before the next
    // test can see this test's entity.
    DownloadService.downloadingEntities.clear();
    if (lenient != null) lenient.close();
    if (server != null) server.stop(0);
  }

  /**
   * LenientServer is used where the JDK server would reject the blank header name before any
   * handler runs.
   */
  private String lenientUrl(int status) throws IOException {
    lenient = new LenientServer(status);
    return lenient.url("/f.bin");
  }

  private DownloadService start(RichEntity entity) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
    if (entity != null) intent.putExtra(RichPushListener.class.getName(), entity);
    // create then startCommand runs the service's start handling; the download itself proceeds off
    // the test thread.
    return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
  }

  private RichEntity entity(String url) {
    RichEntity e = new RichEntity();
    e.id = "file1";
    e.resourceUrl = url;
    return e;
  }

  @Test
  public void aDownloadFromAServerFailsAndStopsReportingIt() throws Exception {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Counts any request that reaches the handler; the test expects none.
    server.createContext("/", ex -> { hits.incrementAndGet(); ex.sendResponseHeaders(200, -1); ex.close(); });
    server.start();
    DownloadService service = start(entity("http://localhost:" + server.getAddress().getPort() + "/f.bin"));
    // the blank header name gets a 400 (failure 2); onFailure then stops in getDeviceInfoJson at getSystemService("")
    Throwable t = uncaught.poll(10, TimeUnit.SECONDS);
    assertTrue(t instanceof NullPointerException);
    // The top stack frame is the method that dereferenced null, which places the crash in the
    // failure report rather than in the download.
    assertEquals("getNetworkTypeName", t.getStackTrace()[0].getMethodName());
    assertEquals(0, hits.get());
    assertTrue(service.entity.downloadFailed);
    assertFalse(service.entity.downloadFinished);
    // The failed entity stays in downloadingEntities.
    assertTrue(DownloadService.downloadingEntities.contains(service.entity));
  }

  @Test
  public void aServedFileWithoutALengthFailsAsTwo() throws Exception {
    DownloadService service = start(entity(lenientUrl(200)));
    // parseContentLength's getFirstHeader("") finds no length; failure 2 stops at getSystemService("")
    Throwable t = uncaught.poll(10, TimeUnit.SECONDS);
    assertEquals("getNetworkTypeName", t.getStackTrace()[0].getMethodName());
    assertTrue(service.entity.downloadFailed);
    // No file is left under the entity id in the service's cache folder.
    assertFalse(new File(service.getCacheDir(), "file1").exists());
  }

  @Test
  public void aMissingFileIsReportedAsFailureThree() throws Exception {
    DownloadService service = start(entity(lenientUrl(404)));
    // -3 leads to onFailure(3), which stops at the same getSystemService("") as any reported failure
    Throwable t = uncaught.poll(10, TimeUnit.SECONDS);
    assertEquals("getNetworkTypeName", t.getStackTrace()[0].getMethodName());
    // The file was requested exactly once.
    assertEquals(1, lenient.hits.get());
    assertTrue(service.entity.downloadFailed);
  }

  @Test
  public void anEntityAlreadyDownloadingIsNotStartedAgain() throws Exception {
    RichEntity e = entity(lenientUrl(200));
    // The second start gets the same entity while it is still being downloaded, so it must not
    // begin another download.
    start(e);
    start(e);
    assertNotNull(uncaught.poll(10, TimeUnit.SECONDS));
    // No second crash within half a second, and a single server hit, show that only one download
    // ran.
    assertNull(uncaught.poll(500, TimeUnit.MILLISECONDS));
    assertEquals(1, lenient.hits.get());
  }

  @Test
  public void aStartWithoutAnEntityDoesNothing() {
    // With no extra, the service keeps a null entity and tracks nothing.
    assertNull(start(null).entity);
    assertTrue(DownloadService.downloadingEntities.isEmpty());
  }
}
