package cn.jpush.android;

import android.content.Context;

/** The application's context, kept from the library's first call with one. */
public final class ContextHolder {
  public static Context appContext;
}
