package cn.jpush.android.api;

/** How long a page was shown, in seconds. */
final class PageRecord {
  final String pageName;
  final long duration;

  PageRecord(String pageName, long duration) {
    this.pageName = pageName;
    this.duration = duration;
  }
}
