/*
 * Reads the push message from its launch intent and closes at once if none is found. Otherwise it
 * shows the message in a WebPageView and loads its resource URL when one is present.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.util.StringUtils;
import cn.jpush.android.util.SystemUtils;

/** Shows the message that SystemUtils.buildPushIntent hands it, its page in a WebPageView. */
public class PushActivity extends Activity {
  private WebPageView pageView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RichPushListener message = SystemUtils.getPushMessage(getIntent());
    // Returning early here means setContentView is never called, so pageView stays null.
    if (message == null) {
      finish();
      return;
    }
    pageView = new WebPageView(this, message);
    setContentView(pageView);
    if (!StringUtils.isEmpty(message.resourceUrl)) {
      pageView.loadUrl(message.resourceUrl);
    }
  }

  @Override
  protected void onDestroy() {
    // The null check covers the early finish in onCreate, where no page view was created.
    if (pageView != null) {
      pageView.release();
    }
    super.onDestroy();
  }
}
