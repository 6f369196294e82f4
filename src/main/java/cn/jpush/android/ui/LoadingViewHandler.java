/*
 * Lets other threads show or hide WebPageView's loading view by sending message codes. Codes other
 * than 0 and 4 are ignored.
 */
package cn.jpush.android.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** WebPageView's handler: message 0 shows the loading view, message 4 hides it. */
final class LoadingViewHandler extends Handler {
  final WebPageView pageView;

  LoadingViewHandler(WebPageView pageView) {
    // Bound to the main looper because view changes must happen on the UI thread.
    super(Looper.getMainLooper());
    this.pageView = pageView;
  }

  @Override
  public void handleMessage(Message message) {
    if (message.what == 0) {
      WebPageView.showLoadingView(pageView);
    } else if (message.what == 4) {
      WebPageView.hideLoadingView(pageView);
    }
  }
}
