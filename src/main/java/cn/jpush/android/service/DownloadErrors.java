package cn.jpush.android.service;

/** FileDownloader's failure codes: 1 cancelled or not ready, 2 failed, 3 file not found. */
final class DownloadErrors {
  /** Every failure but a cancelled download is reported. */
  static boolean isReportable(int errCode) {
    return errCode != 1;
  }
}
