/*
 * Builds the rich push views under Robolectric for a message whose resource is an asset page URL:
 * RichPushView, PushActivity with its WebPageView, WebUrlClient and MessageListAdapter. Views are
 * reached by child index, so the tests fix the view tree's layout. That layout is a title bar and
 * content holder in RichPushView, a WebView as the second child of WebPageView, and nested text
 * lines in each list row. The loading view is driven by handler messages 0 and 4. URL clicks are
 * checked through the activity each client starts.
 */
package cn.jpush.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import cn.jpush.android.ContextHolder;
import cn.jpush.android.data.*;
import cn.jpush.android.util.SystemUtils;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RichViewsTest {
  private static final String URL = "file:///android_asset/page.html";
  private Application app;
  private RichPushListener msg;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Points the static holder at this test's application for code that reads it.
    ContextHolder.appContext = app;
    msg = new RichPushListener();
    msg.messageId = "9";
    msg.resourceUrl = URL;
  }

  private ActivityController<PushActivity> open() {
    // The push intent carries the message, with false as the third argument, and PushActivity
    // reads the message from it.
    return Robolectric.buildActivity(PushActivity.class, SystemUtils.buildPushIntent(app, msg, false)).setup();
  }

  @Test // the blank asset names are missing, so the title icon stays empty
  public void richPushViewLoadsTheUrlIntoANewWebView() {
    RichPushView view = new RichPushView(app, msg);
    // The view's first child wraps the title bar at index 0 and the content holder at index 1.
    ViewGroup outer = (ViewGroup) view.getChildAt(0);
    ViewGroup titleBar = (ViewGroup) outer.getChildAt(0);
    assertNull(((ImageView) titleBar.getChildAt(0)).getDrawable());
    // Loading the URL hides the title bar and places exactly one new WebView in the content
    // holder.
    view.loadUrl(URL, false, false);
    ViewGroup content = (ViewGroup) ((ViewGroup) outer.getChildAt(1)).getChildAt(0);
    assertEquals(View.GONE, titleBar.getVisibility());
    assertEquals(1, content.getChildCount());
    assertEquals(URL, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
  }

  @Test
  public void pushActivityShowsTheMessagePage() {
    ActivityController<PushActivity> controller = open();
    // android.R.id.content holds the activity's root view, here the WebPageView.
    WebPageView page = (WebPageView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    assertFalse(controller.get().isFinishing());
    assertEquals(URL, shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
    controller.destroy();
    // Destroying the activity removes all of the page's children.
    assertEquals(0, page.getChildCount());
  }

  @Test
  public void pushActivityFinishesWithoutAMessage() {
    // An intent without a message makes the activity finish during setup.
    assertTrue(Robolectric.buildActivity(PushActivity.class, new Intent()).setup().get().isFinishing());
  }

  @Test // the blank asset name is missing: the loading view is not added, but gets the click listener
  public void addLoadingViewKeepsTheListenerWhenTheIconIsMissing() {
    WebPageView page = new WebPageView(app, msg);
    page.addLoadingView(v -> {});
    assertNull(page.loadingView.getParent());
    assertTrue(page.loadingView.hasOnClickListeners());
    // Without the icon, addLoadingView queues no message 0.
    assertFalse(page.handler.hasMessages(0));
  }

  @Test
  public void loadingViewShowsOnMessage0AndHidesOnTheScheduledMessage4() {
    WebPageView page = new WebPageView(app, msg);
    // Before addLoadingView there is no loading view, so message 0 schedules no message 4.
    page.handler.sendEmptyMessage(0);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(page.handler.hasMessages(4));
    page.addLoadingView(null);
    page.handler.sendEmptyMessage(0);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, page.loadingView.getVisibility());
    // Message 0 shows the loading view and queues message 4, which hides it as INVISIBLE within
    // two seconds.
    assertTrue(page.handler.hasMessages(4));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(View.INVISIBLE, page.loadingView.getVisibility());
  }

  @Test // url.endsWith("") always holds: every URL is opened as a view intent with a blank action and type
  public void urlClientOpensEveryUrlThroughTheBlankTypedBranch() {
    Activity activity = open().get();
    WebView web = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    // true means the client handled the URL itself instead of letting the WebView load it.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/a"));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("https://example.com/a", started.getDataString());
    // The type is the blank string, not null, unlike the external-open case.
    assertEquals("", started.getType());
  }

  @Test // the external open reports through ServiceInterface; the upload stops at getSystemService("") on its thread
  public void urlClientOpensExternallyAndReports() throws Exception {
    BlockingQueue<Throwable> uncaught = new LinkedBlockingQueue<>();
    Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    // The report thread's crash is collected here, and the previous handler comes back in finally.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
    try {
      msg.openExternally = true;
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      assertTrue(new WebUrlClient(msg).shouldOverrideUrlLoading(new WebView(activity), "https://example.com/a"));
      Intent started = shadowOf(activity).getNextStartedActivity();
      assertEquals("https://example.com/a", started.getDataString());
      // The external open sets no type.
      assertNull(started.getType());
      Throwable e = uncaught.poll(5, TimeUnit.SECONDS);
      assertTrue(e instanceof NullPointerException);
      // The top frame places the crash in the network check on the report thread.
      assertEquals("isNetworkConnected", e.getStackTrace()[0].getMethodName());
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(saved);
    }
  }

  @Test // from the application context the start fails without FLAG_ACTIVITY_NEW_TASK; the error is swallowed
  public void urlClientSwallowsAFailedStart() {
    // Still returns true even though no activity was started.
    assertTrue(new WebUrlClient(msg).shouldOverrideUrlLoading(new WebView(app), "https://example.com/a"));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  private RichPushEntity listed(String id, String content) {
    RichPushEntity item = new RichPushEntity();
    item.messageId = id;
    item.content = content;
    item.imageInfo = new RichEntity();
    // A path in the files folder that the test never creates, so there is no image for the row.
    item.imageInfo.localPath = new java.io.File(app.getFilesDir(), "none.png").getPath();
    return item;
  }

  private static String line(View row, int index) {
    // In a row, the first child's first child is the head; the head's second child holds the
    // message id line at index 0 and the body line at index 1.
    ViewGroup head = (ViewGroup) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
    return ((TextView) ((ViewGroup) head.getChildAt(1)).getChildAt(index)).getText().toString();
  }

  @Test // the blank background asset is missing, so the row has no background
  public void adapterShowsEachRowsOwnMessageIdAndBody() {
    MessageListAdapter adapter = new MessageListAdapter(app, 0, Arrays.asList(listed("m1", "b1"), listed("m2", "b2")));
    View row = adapter.getView(0, null, null);
    assertNull(row.getBackground());
    assertEquals("m1", line(row, 0));
    assertEquals("b1", line(row, 1));
    // Passing the first row back as convertView checks that a reused view is refilled with the
    // second item's data.
    View recycled = adapter.getView(1, row, null);
    assertEquals("m2", line(recycled, 0));
    assertEquals("b2", line(recycled, 1));
  }
}
