/*
 * A single shared holder for one wake lock reference. Setting it just replaces the stored
 * reference, and the getter returns null until one is set.
 */
package cn.jpush.android.service;

import android.os.PowerManager;

/** Keeps the wake lock that SystemUtils acquires and releases. */
public final class WakeLockHolder {
  private static final WakeLockHolder instance = new WakeLockHolder();
  private PowerManager.WakeLock wakeLock;

  public static WakeLockHolder getInstance() {
    return instance;
  }

  public void setWakeLock(PowerManager.WakeLock wakeLock) {
    this.wakeLock = wakeLock;
  }

  public PowerManager.WakeLock getWakeLock() {
    return wakeLock;
  }
}
