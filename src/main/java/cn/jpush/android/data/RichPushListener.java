package cn.jpush.android.data;

import android.content.Context;
import android.net.Uri;

import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.HttpUtil;
import cn.jpush.android.util.PathUtils;
import cn.jpush.android.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A push message and what it carries; it travels in intent extras. Its kinds are
 * RichPushMessage, RichPushEntity, RichEntity (a rich page's file) and AppEntity (an app to install).
 */
public class RichPushListener implements Serializable {
  public String messageId;
  public String message;
  public String contentType;
  public String title;
  public String content;
  public String appId;
  public String extra;
  public String attachment;
  public String packageName;
  public String targetPackage;
  public String tag;
  public int msgType;
  public int notifyType = -1;
  public int iconType;
  public int flagMode;
  public int defaultsMode;
  public int builderStyle;
  public boolean useCustomLayout;
  public boolean customNotify;
  public boolean openExternally;
  public String iconUrl;
  public String iconPath;
  public String notifyImageUrl;
  public String bigPictureUrl;
  public String bigPicturePath;
  public boolean bigPictureLoaded;
  public String resourceUrl;
  public boolean resourceLoaded;
  public ArrayList<String> actionList;

  // the message as a download
  public String id;
  public String md5;
  public int remainingAttempts = 3;
  public String filePath;
  public boolean downloadSucceeded;
  public boolean downloadFailed;
  public boolean downloadFinished;

  public boolean hasAttachment() {
    return !StringUtils.isEmpty(attachment);
  }

  /** A message with a page to show opens in PushActivity. */
  public boolean isActivityMode() {
    return !StringUtils.isEmpty(resourceUrl);
  }

  public String getUrl() {
    return resourceUrl;
  }

  public String getMd5() {
    return md5;
  }

  public boolean isAppEntity() {
    return this instanceof AppEntity;
  }

  public boolean isRichEntity() {
    return this instanceof RichEntity;
  }

  public boolean isFileEntity() {
    return !isAppEntity() && !isRichEntity();
  }

  /** A rich page's file is kept in the cache folder. */
  public boolean isCacheType() {
    return isRichEntity();
  }

  /** An app's package is kept in the external files folder. */
  public boolean isExternalType() {
    return isAppEntity();
  }

  /** Any other file is kept in a cache folder of its own. */
  public boolean isItemCacheType() {
    return isFileEntity();
  }

  /** Fetches the message's resource into its folder; null when that fails. */
  public static RichPushListener fetchResource(Context context, RichPushListener msg) {
    byte[] bytes = HttpUtil.getBytesWithRetry(msg.resourceUrl, 5, 5000L, 4);
    if (bytes == null) {
      return null;
    }
    String path = PathUtils.getStorageDir(context, msg.messageId) + Uri.parse(msg.resourceUrl).getLastPathSegment();
    if (!FileUtils.writeBytes(path, bytes, context)) {
      return null;
    }
    msg.filePath = path;
    return msg;
  }
}
