package cn.jpush.android.util;

/** One installed package, as SystemUtils.getInstalledPackagesJson lists it. */
public final class AppInfo {
  public String name;
  public String packageName;
  public String versionName;
  public int versionCode;
}
