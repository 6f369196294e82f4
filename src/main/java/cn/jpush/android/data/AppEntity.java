package cn.jpush.android.data;

/** An app to download and install. */
public class AppEntity extends RichPushListener {
  public String downloadUrl;
  public String apkPath;
  public String appVersion;
  public boolean installed;

  @Override
  public String getUrl() {
    return downloadUrl;
  }
}
