package cn.jpush.android.util;

/** Told the result of HttpUtil.requestAsync: whether the URL was fetched into the path. */
public interface Callback {
  void onResult(boolean success, String path);
}
