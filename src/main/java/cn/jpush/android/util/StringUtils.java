package cn.jpush.android.util;

public final class StringUtils {
  public static boolean isEmpty(String s) {
    return s == null || s.trim().length() == 0;
  }

  /** Empty, or the text "null" that a missing JSON value turns into. */
  public static boolean isEmptyOrError(String s) {
    return isEmpty(s) || "null".equals(s.trim());
  }

  /** The hex MD5 digest of the string. */
  public static String encode(String s) {
    return SystemUtils.digestBytesToHex(s.getBytes());
  }
}
