package cn.jpush.android.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageChecker {
  /** True when the package is installed at the given version name (at any version when none is given). */
  public static boolean isInstalled(String packageName, String version, Context context) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
      return version == null || version.equals(info.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
