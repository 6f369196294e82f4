package cn.jpush.android.data;

/** A rich message listed with its image. */
public class RichPushEntity extends RichPushListener {
  public RichEntity imageInfo;
}
