/*
 * Decides, for each URL a page navigates to, whether an app is started for it, the WebView loads
 * it, or it is dropped. The checks run in a fixed order. If the message's openExternally flag is
 * set, any URL is sent to a view intent. Otherwise a strings[18] suffix, and then either of the
 * strings[5] or strings[13] suffixes, are opened with fixed MIME types. A strings[6] prefix is
 * loaded in the WebView, and a strings[4] prefix is parsed into a send intent. Three of these
 * branches report action 1016 for the message id through ServiceInterface.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.ContextHolder;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.DebugLog;

public final class WebUrlClient extends WebViewClient {
    private final RichPushListener message;

    public WebUrlClient(RichPushListener message) {
        this.message = message;
    }

    /**
     * Returning true tells the WebView not to load the URL itself, and false lets it proceed.
     * Every branch that launches an intent returns true.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        StringBuilder stringBuilder = new StringBuilder(strings[19]);
        stringBuilder.append(url);
        DebugLog.info();

        try {
            // The report detail is strings[16] formatted with the raw URL. It is built before
            // branching, so all reporting branches share it.
            String action = String.format(strings[16], url);

            // This flag is checked before any suffix test, so it overrides the MIME-typed
            // branches. This branch reports and returns true.
            if (message.openExternally) {
                context.startActivity(new Intent(strings[3], Uri.parse(url)));
                ServiceInterface.reportActionResult(message.messageId, 1016, action, ContextHolder.appContext);
                return true;
            } else if (url.endsWith(strings[18])) {
                Intent intent = new Intent(strings[3]);
                intent.setDataAndType(Uri.parse(url), strings[7]);
                view.getContext().startActivity(intent);
                return true;
            } else if (!url.endsWith(strings[5]) && !url.endsWith(strings[13])) {
                String schemeSMS;

                if (url.startsWith(strings[6])) {
                    // loadUrl is called explicitly and false is still returned, so the WebView
                    // also proceeds with its own load.
                    view.loadUrl(url);
                    ServiceInterface.reportActionResult(message.messageId, 1016, action, ContextHolder.appContext);
                    return false;
                } else if (url != null && url.startsWith(schemeSMS = strings[4])) {
                    int start;
                    if ((start = url.lastIndexOf(strings[2])) < 0 && !url.startsWith(schemeSMS)) {
                        if (url.indexOf("") > 0) {
                            url = url + strings[9];
                        } else {
                            url = url + strings[14];
                        }

                        start = url.lastIndexOf(strings[2]);
                    }

                    schemeSMS = url.substring(0, url.indexOf(""));
                    url = url.substring(url.indexOf(""));
                    stringBuilder = new StringBuilder(strings[15]);
                    stringBuilder.append(schemeSMS);
                    DebugLog.verbose();
                    stringBuilder = new StringBuilder(strings[8]);
                    stringBuilder.append(url);
                    DebugLog.verbose();
                    Intent smsIntent = null;

                    if (schemeSMS.startsWith(strings[4])) {
                        String numberInfo[] = schemeSMS.split("");
                        String number = null;
                        String body = null;

                        // The send intent is built only when the split yields exactly two pieces.
                        // The second piece becomes the single address, and the number and body are
                        // cut from the URL between the strings[12] and strings[10] markers.
                        if (numberInfo != null && numberInfo.length == 2) {
                            start = url.indexOf(strings[12]) + 6;
                            int numberEnd = url.indexOf(strings[10]);
                            number = url.substring(start, numberEnd);
                            body = url.substring(numberEnd + 9);

                            String[] addresses = new String[]{numberInfo[1]};

                            smsIntent = new Intent(strings[0]);
                            smsIntent.setType(strings[20]);
                            smsIntent.putExtra(strings[1], addresses);
                            smsIntent.putExtra(strings[11], number);
                            smsIntent.putExtra(strings[17], body);
                        }
                    }

                    // When no intent was built, nothing is launched, yet the action is still
                    // reported and true is returned. Such a URL is never loaded.
                    if (smsIntent != null) {
                        context.startActivity(smsIntent);
                    }

                    ServiceInterface.reportActionResult(message.messageId, 1016, action, ContextHolder.appContext);
                    return true;
                }

            } else {
                Intent pdfIntent = new Intent(strings[3]);
                pdfIntent.setDataAndType(Uri.parse(url), strings[21]);
                view.getContext().startActivity(pdfIntent);
                return true;


            }
        } catch (Exception exception) {

            DebugLog.error();
            return true;
        }

        // Reached only for URLs that match none of the suffixes and neither the strings[6] nor the
        // strings[4] prefix, so the WebView loads them normally.
        return false;
    }

    /**
     * These three overrides only delegate to WebViewClient and add no behaviour.
     */
    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Twenty-two entries that supply intent actions, MIME types, URL prefixes and suffixes, extra
     * keys, a format string and log prefixes for shouldOverrideUrlLoading.
     */
    private static final String[] strings;

    // strings are stored XOR-obfuscated with a five-value cycle
    private static String decode(String encoded) {
        // Position-modulo-5 XOR with keys 71, 97, 82, 88, 45. For example, index 8 gives 8 % 5 =
        // 3, so key 88.
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 45;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    static {
        // Fills all 22 slots once at class load. Indices used in shouldOverrideUrlLoading must
        // stay below 22.
        String[] arrayOfString;
        (arrayOfString = new String[22])[0] = decode("");
        arrayOfString[1] = decode("");
        arrayOfString[2] = decode("");
        arrayOfString[3] = decode("");
        arrayOfString[4] = decode("");
        arrayOfString[5] = decode("");
        arrayOfString[6] = decode("");
        arrayOfString[7] = decode("");
        arrayOfString[8] = decode("");
        arrayOfString[9] = decode("");
        arrayOfString[10] = decode("");
        arrayOfString[11] = decode("");
        arrayOfString[12] = decode("");
        arrayOfString[13] = decode("");
        arrayOfString[14] = decode("");
        arrayOfString[15] = decode("");
        arrayOfString[16] = decode("");
        arrayOfString[17] = decode("");
        arrayOfString[18] = decode("");
        arrayOfString[19] = decode("");
        arrayOfString[20] = decode("");
        arrayOfString[21] = decode("");
        strings = arrayOfString;
    }
}
