package cn.jpush.android.data;

/** A file of a rich message, downloaded to localPath. */
public class RichEntity extends RichPushListener {
  public String localPath;
}
