package cn.jpush.android.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Checks a downloaded file against its MD5; a file that comes without one passes. */
public final class FileVerifier {
  public static boolean verify(String md5, File file) {
    if (StringUtils.isEmpty(md5)) {
      return true;
    }
    try {
      return md5.equalsIgnoreCase(SystemUtils.digestBytesToHex(Files.readAllBytes(file.toPath())));
    } catch (IOException e) {
      return false;
    }
  }
}
