package cn.jpush.android.util;

/** Where SystemUtils.resolveDeviceId found the device id. */
public enum IdSource {
  CACHED, SETTINGS, EXTERNAL_FILE, FALLBACK, GENERATED
}
