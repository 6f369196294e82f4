package cn.jpush.android.api;

/** The library's notification styles: style 0 is the default, any other is custom. */
public final class JPushInterface {
  static PushNotificationBuilder getNotificationBuilder(int builderStyle) {
    return new PushNotificationBuilder(builderStyle);
  }

  static boolean isCustomStyle(int builderStyle) {
    return builderStyle != 0;
  }
}
