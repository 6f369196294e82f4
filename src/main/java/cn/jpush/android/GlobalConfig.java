package cn.jpush.android;

/** Settings the app gives the library. */
public final class GlobalConfig {
  public static String appKey;
  public static String clientInfo;
  public static boolean skipInstrumentationCheck;
}
