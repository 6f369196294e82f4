/*
 * Turns a Context's cache folder and external files folder into absolute path strings. The item
 * path is the cache folder joined with the id, and nothing is created on disk here.
 */
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

/** The folders that FileDownloader writes to. */
public final class StorageUtil {
  public static String getCacheDir(Context context) {
    return context.getCacheDir().getAbsolutePath();
  }

  public static String getExternalDir(Context context) {
    File dir = context.getExternalFilesDir(null);
    // getExternalFilesDir returns null when shared storage is unavailable, so callers must handle
    // a null path.
    return dir == null ? null : dir.getAbsolutePath();
  }

  public static String getItemCacheDir(Context context, String id) {
    return new File(context.getCacheDir(), id).getAbsolutePath();
  }
}
