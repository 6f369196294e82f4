package cn.jpush.android.data;

import java.util.ArrayList;

/** A message shown with its own page and media. */
public class RichPushMessage extends RichPushListener {
  public String summary;
  public String mediaPath;
  public ArrayList<String> mediaPaths;
}
