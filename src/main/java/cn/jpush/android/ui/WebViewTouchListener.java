package cn.jpush.android.ui;

import android.view.MotionEvent;
import android.view.View;

/** Shows WebPageView's loading view for a while on each touch. */
final class WebViewTouchListener implements View.OnTouchListener {
  final WebPageView pageView;

  WebViewTouchListener(WebPageView pageView) {
    this.pageView = pageView;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    WebPageView.showLoadingView(pageView);
    return false;
  }
}
