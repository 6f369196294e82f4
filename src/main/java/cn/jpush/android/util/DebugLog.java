/*
 * A logging front with two kinds of methods. Twenty-two no-argument methods are empty markers. Six
 * tag-and-message methods forward to android.util.Log at error, warn, info or debug level.
 */
package cn.jpush.android.util;

import android.util.Log;

/**
 * The library's log. The calls without arguments mark a place in the code and print nothing;
 * the tag and message forms go to the Android log.
 */
public final class DebugLog {
  /**
   * These calls cost only the call itself and never write anything, whatever the build or the
   * device.
   */
  public static void debug() {}
  public static void info() {}
  public static void warn() {}
  public static void error() {}
  public static void trace() {}
  public static void verbose() {}
  public static void warning() {}
  public static void severe() {}
  public static void notice() {}
  public static void failure() {}
  public static void logFailure() {}
  public static void logIoFailure() {}
  public static void logVerbose() {}
  public static void logException() {}
  public static void logWarn() {}
  public static void logStackTrace() {}
  public static void logDebug() {}
  public static void logInfo() {}
  public static void logError() {}
  public static void protocolError() {}
  public static void ioError() {}
  public static void interrupted() {}

  /**
   * These overloads share names with the markers; a call that passes a tag and a message picks
   * them and always reaches Log.
   */
  public static void error(String tag, String message) {
    Log.e(tag, message);
  }

  public static void warn(String tag, String message) {
    Log.w(tag, message);
  }

  public static void info(String tag, String message) {
    Log.i(tag, message);
  }

  public static void debug(String tag, String message) {
    Log.d(tag, message);
  }

  /**
   * logDebug and logInfo behave exactly like debug and info, using Log.d and Log.i.
   */
  public static void logDebug(String tag, String message) {
    Log.d(tag, message);
  }

  public static void logInfo(String tag, String message) {
    Log.i(tag, message);
  }
}
