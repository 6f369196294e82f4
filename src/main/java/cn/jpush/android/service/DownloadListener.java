package cn.jpush.android.service;

/** What FileDownloader tells about a download. */
interface DownloadListener {
  void onProgress(long downloadedBytes, long totalBytes);

  void onComplete(String filePath, boolean isMd5Valid);

  void onFailure(int errCode);
}
