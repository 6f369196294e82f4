package cn.jpush.android.data;

import android.os.Handler;
import android.os.Looper;

/** RichPushView's handler, on the main thread. */
final class ViewHandler extends Handler {
  ViewHandler(RichPushView view) {
    super(Looper.getMainLooper());
  }
}
