package cn.jpush.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/** Checks a downloaded file against its MD5; a file that comes without one passes. */
public final class FileVerifier {
  public static boolean verify(String md5, File file) {
    if (StringUtils.isEmpty(md5)) {
      return true;
    }
    try (InputStream in = new FileInputStream(file)) {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        digest.update(buffer, 0, n);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        hex.append(String.format("%02x", b));
      }
      return md5.equalsIgnoreCase(hex.toString());
    } catch (IOException | java.security.NoSuchAlgorithmException e) {
      return false;
    }
  }
}
