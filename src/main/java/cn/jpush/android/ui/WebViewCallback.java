package cn.jpush.android.ui;

import android.content.Context;

import cn.jpush.android.data.RichPushListener;

/** The JavaScript interface that the library's web views add for the message they show. */
public class WebViewCallback {
  public WebViewCallback(Context context, RichPushListener message) {
  }
}
