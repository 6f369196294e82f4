/*
 * Stores the application as the shared context and attaches activity lifecycle callbacks to it,
 * and keeps static state for the rest of the package: a first-launch flag, a debug switch, a level
 * map and three cached string slots. The tag is decoded once at class load.
 */
package cn.jpush.android.api;

import android.app.Application;

import cn.jpush.android.ContextHolder;

import java.util.HashMap;

public final class ActivityLifecycleRegistrar
{
  /**
   * Starts true and is only cleared by clearFirstLaunch.
   */
  static boolean firstLaunch = true;

  public static boolean debugMode = false;
  static String tag;
  static HashMap<String, Integer> levelMap = new HashMap<String, Integer>();

  static String cachedName = null;
  static String cachedTag = null;
  static String cachedKey = null;

  public static void registerLifecycle(Application application)
  {
    // Set before registration so the shared context is in place by the time any callback fires.
    ContextHolder.appContext = application;
    LifecycleCallbacks callbacks = new LifecycleCallbacks();
    application.unregisterActivityLifecycleCallbacks(callbacks);
    application.registerActivityLifecycleCallbacks(callbacks);
  }

  /**
   * The argument is ignored, and the method returns false whatever is passed.
   */
  static boolean clearFirstLaunch(boolean ignored)
  {
    firstLaunch = false;
    return false;
  }

  // The tag is stored XOR-masked and decoded once at class load.
  static {
    char[] buf = "".toCharArray();
    int i = 0;
    while (i < buf.length) {
      char ch = buf[i];
      int mask;
      // The mask cycles through five values by position: index 7 gives 7 % 5 = 2, so that char is
      // XORed with 113.
      switch (i % 5) {
      case 0: mask = 40;
        break;
      case 1: mask = 95;
        break;
      case 2: mask = 113;
        break;
      case 3: mask = 30;
        break;
      default:
        mask = 38;
        break;
      }
      buf[i] = (char) (ch ^ mask);
      i++;
    }
    tag = new String(buf).intern();
  }
}
