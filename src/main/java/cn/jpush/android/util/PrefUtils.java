/*
 * Wraps one private SharedPreferences file, named after this class, behind static getters and
 * setters keyed by string. Every call opens the file again through prefs, so all callers share the
 * same store. Writes use commit, which saves before returning.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The library's one preference store. */
public final class PrefUtils {
  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PrefUtils.class.getName(), Context.MODE_PRIVATE);
  }

  public static String getString(Context context, String key, String defaultValue) {
    return prefs(context).getString(key, defaultValue);
  }

  public static void putString(Context context, String key, String value) {
    // commit blocks until the value is written, and its boolean result is dropped, so a failed
    // write goes unnoticed by the caller.
    prefs(context).edit().putString(key, value).commit();
  }

  public static int getInt(Context context, String key, int defaultValue) {
    return prefs(context).getInt(key, defaultValue);
  }

  public static long getLong(Context context, String key, long defaultValue) {
    return prefs(context).getLong(key, defaultValue);
  }

  public static void putLong(Context context, String key, long value) {
    prefs(context).edit().putLong(key, value).commit();
  }

  /** The short code kept in the store, 0 before one is saved. */
  public static short getShort(Context context) {
    // Reads the int under the blank key and narrows it to short, so only the low 16 bits survive:
    // a stored 70000 comes back as 4464 (70000 - 65536).
    return (short) getInt(context, "", 0);
  }
}
