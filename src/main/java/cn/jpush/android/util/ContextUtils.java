/*
 * Argument check that throws IllegalArgumentException when the context is null.
 */
package cn.jpush.android.util;

import android.content.Context;

public final class ContextUtils {
  public static void check(Context context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }
  }
}
