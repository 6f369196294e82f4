/*
 * A checked exception that carries only its message, passed to Exception.
 */
package cn.jpush.android;

public class DownloadException extends Exception {
  public DownloadException(String message) {
    super(message);
  }
}
