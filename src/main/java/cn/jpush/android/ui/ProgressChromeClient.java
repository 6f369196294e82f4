/*
 * Passes each WebView progress value, from 0 to 100, straight to the bar. A bar with the default
 * max of 100 is therefore full when the page finishes loading.
 */
package cn.jpush.android.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** Moves the bar with the page's loading progress. */
final class ProgressChromeClient extends WebChromeClient {
  final ProgressBar progressBar;

  ProgressChromeClient(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    progressBar.setProgress(newProgress);
  }
}
