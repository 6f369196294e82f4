package cn.jpush.android.util;

import java.util.UUID;

/** Ids for report records: two random UUIDs joined, which PageSessionTracker splits into two ids. */
public final class IdGenerator {
  public static String next() {
    return UUID.randomUUID().toString() + UUID.randomUUID().toString();
  }
}
