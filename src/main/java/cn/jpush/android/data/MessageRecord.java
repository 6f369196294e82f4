package cn.jpush.android.data;

/** One row of MessageStore's table: a saved local notification. */
public class MessageRecord {
  private long millisecond;
  private int type;
  private int receivedStatus;
  private int displayStatus;
  private String content;
  private long msgId;
  private long appKey;

  public void setMillisecond(long millisecond) {
    this.millisecond = millisecond;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setReceivedStatus(int receivedStatus) {
    this.receivedStatus = receivedStatus;
  }

  public void setDisplayStatus(int displayStatus) {
    this.displayStatus = displayStatus;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setMsgId(long msgId) {
    this.msgId = msgId;
  }

  public void setAppKey(long appKey) {
    this.appKey = appKey;
  }

  /** The notification id, kept in the millisecond column. */
  public long getNotificationId() {
    return millisecond;
  }

  /** 1 while the notification waits to be shown, kept in the type column. */
  public int getState() {
    return type;
  }

  public String getContent() {
    return content;
  }

  /** When the notification falls due, kept in the message id column. */
  public long getBroadcastTime() {
    return msgId;
  }

  /** When it was saved, kept in the app key column. */
  public long getCreateTime() {
    return appKey;
  }
}
