package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

/** Where a message's files are kept. */
public final class PathUtils {
  /** The message's own folder, made if missing, with a trailing separator. */
  public static String getStorageDir(Context context, String messageId) {
    File dir = new File(context.getFilesDir(), messageId);
    dir.mkdirs();
    return dir.getAbsolutePath() + File.separator;
  }

  /** The base URL for the media files in the message's folder. */
  public static String getBaseUrl(Context context, String messageId) {
    return new File(getStorageDir(context, messageId)).toURI().toString();
  }
}
