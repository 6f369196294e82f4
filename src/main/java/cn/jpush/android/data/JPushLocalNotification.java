package cn.jpush.android.data;

import org.json.JSONArray;

/** A notification the app asks the library to show at a given time. */
public class JPushLocalNotification {
  private long notificationId;
  private long broadcastTime;
  private String content;

  public long getNotificationId() {
    return notificationId;
  }

  public void setNotificationId(long notificationId) {
    this.notificationId = notificationId;
  }

  /** When to show it, in milliseconds since the epoch. */
  public long getBroadcastTime() {
    return broadcastTime;
  }

  public void setBroadcastTime(long broadcastTime) {
    this.broadcastTime = broadcastTime;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /** What MessageStore keeps and the broadcast carries: id, time and content. */
  public String toJSON() {
    return new JSONArray().put(notificationId).put(broadcastTime).put(content).toString();
  }
}
