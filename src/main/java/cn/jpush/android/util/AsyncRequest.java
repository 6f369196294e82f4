/*
 * Fetches the URL with HttpUtil's retrying call, writes the bytes to the path, and then calls the
 * callback with whether both steps succeeded, passing the path back.
 */
package cn.jpush.android.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Fetches a URL into a file, then tells the callback. */
final class AsyncRequest implements Runnable {
  final String url;
  final String path;
  final Callback callback;

  AsyncRequest(String url, String path, Callback callback) {
    this.url = url;
    this.path = path;
    this.callback = callback;
  }

  @Override
  public void run() {
    byte[] bytes = HttpUtil.getBytesWithRetry(url, 5, 5000L, 4);
    boolean success = false;
    if (bytes != null) {
      try {
        // Files.write creates or truncates the file; a null fetch or a write error leaves success
        // false.
        Files.write(new File(path).toPath(), bytes);
        success = true;
      } catch (IOException e) {
        DebugLog.ioError();
      }
    }
    callback.onResult(success, path);
  }
}
