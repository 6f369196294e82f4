package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.util.JsonCacheManager;
import cn.jpush.android.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the library reports about a message: each report goes to JsonCacheManager's upload path. */
public final class ServiceInterface {
  public static void reportActionResult(String messageId, int code, String detail, Context context) {
    JSONArray result = new JSONArray().put(messageId).put(code);
    if (detail != null) {
      result.put(detail);
    }
    JSONObject report = SystemUtils.buildReportJson(SystemUtils.getSavedRegistrationId(context), result);
    if (report != null) {
      JsonCacheManager.report(context, report);
    }
  }

  /** True while the push service has not started. */
  public static boolean isPushStopped(Context context) {
    return PushService.mainThreadId == 0;
  }
}
