/*
 * Shows the same long toast on the main thread of the given context for every message it receives,
 * whatever that message carries.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler
{

  /**
   * Binds to the context's main looper, so handleMessage runs on the UI thread even when messages
   * are sent from a worker thread.
   */
  public ToastHandler(DownloadService service, Context context)
  {
    super(context.getMainLooper());
    this.service = service;
    this.context = context;
  }

  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    Toast.makeText(context, MESSAGE, Toast.LENGTH_LONG).show();
  }

  final DownloadService service;
  private Context context;
  private static final String MESSAGE;

  /**
   * Builds MESSAGE once at class load: each char of the encoded text is XORed with one of five
   * keys chosen by its position modulo 5, and the result is interned.
   */
  static
  {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int position = 0;
    int end = length;
    char[] buffer = chars;
    int checkEnd;
    if (length == 1)
      checkEnd = 0;
    else
      checkEnd = 1;
    while (true)
    {
      if (checkEnd == 0)
      {
        char[] current = buffer;
        int charIndex = position;
        while (true)
        {
          char ch = current[charIndex];
          int key;
          switch (position % 5)
          {
          case 0:
            key = 11;
            break;

          case 1:
            key = 122;
            break;

          case 2:
            key = 71;
            break;

          case 3:
            key = 119;
            break;

          default:
            key = 39;
            break;
          }
          current[charIndex] = (char)(ch ^ key);
          position++;
          if (end != 0)
            break;
          current = buffer;
          charIndex = end;
        }
        checkEnd = 1;
        continue;
      }
      if (end <= position)
      {
        MESSAGE = new String(buffer).intern();
        break;
      }
      checkEnd = 0;
    }
  }
}
