/*
 * Sends HTTP requests through Apache HttpClient. There are two retrying GETs: one returns body
 * text or a sentinel string, and the other returns raw bytes. A third method runs a request on a
 * background thread, and a fourth POSTs a signed, gzip-compressed JSON body and returns a status
 * code. The two GET methods build a fresh client through createHttpClient on each attempt, set the
 * shared hasRequested flag before each execute, and sleep between failed attempts. Every header
 * name, charset and sentinel comes from the STRINGS table, which the static initializer fills
 * before any method can run. isInvalidResponse recognises the sentinels that httpGet returns.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without making an instance.
 */
public final class HttpUtil
{

    /**
     * Makes at most five attempts, one per pass of the outer loop. Only exceptions and missing
     * responses are retried; any HTTP status ends the call with the text chosen for that status.
     */
    public static String httpGet(String url, int maxTries, long interval)
    {
        (new StringBuilder(STRINGS[34])).append(url).toString();
        DebugLog.debug();
        // An interval outside 200 to 60000 ms becomes 2000 ms, so 100 turns into 2000 while 5000
        // is kept.
        if(interval < 200L || interval > 60000L)
            interval = 2000L;
        HttpGet httpget = new HttpGet(url);
        // The same header from the table goes on every attempt, because the request object is
        // reused across retries.
        httpget.addHeader(STRINGS[7], STRINGS[0]);
        HttpEntity httpentity = null;
        int attempts = 0;
        while(true)
        {
            // Leaving this block with break attempt marks a retryable failure; reaching its end
            // always returns.
            attempt:
            {
                HttpResponse httpresponse;
                try
                {
                    // Set before execute, so an attempt that throws still marks that a request was
                    // made.
                    hasRequested = true;
                    httpresponse = createHttpClient().execute(httpget);
                    if(httpresponse == null || httpresponse.getStatusLine() == null)
                        break attempt;
                }
                catch(Exception exception)
                {
                    DebugLog.logFailure();
                    break attempt;
                }
                int status = httpresponse.getStatusLine().getStatusCode();
                String result = null;
                // A 2xx body is decoded with the charset from the table; a null body or a read
                // error yields the STRINGS[10] sentinel.
                if(status >= 200 && status < 300)
                {
                    try
                    {
                        httpentity = httpresponse.getEntity();
                        result = EntityUtils.toString(httpentity, STRINGS[22]);
                        if(result == null)
                        {
                            DebugLog.logFailure();
                            result = STRINGS[10];
                        }
                    }
                    catch(Exception exception)
                    {
                        DebugLog.error();
                        result = STRINGS[10];
                    }
                    finally
                    {
                        if(httpentity != null)
                            try
                            {
                                // Consuming the entity releases the underlying connection even
                                // when decoding failed.
                                httpentity.consumeContent();
                            }
                            catch(IOException ioexception)
                            {
                                DebugLog.logIoFailure();
                            }
                    }
                } else
                if(status >= 400 && status < 500)
                {
                    if(400 == status)
                    {
                        (new StringBuilder(STRINGS[38])).append(url).toString();
                        DebugLog.debug();
                        result = STRINGS[11];
                    } else
                    if(401 == status)
                    {
                        (new StringBuilder(STRINGS[37])).append(url).toString();
                        DebugLog.debug();
                        result = STRINGS[10];
                    } else
                    if(404 == status)
                    {
                        (new StringBuilder(STRINGS[3])).append(url).toString();
                        DebugLog.debug();
                        result = STRINGS[10];
                    } else
                    if(406 == status)
                    {
                        (new StringBuilder(STRINGS[35])).append(url).toString();
                        DebugLog.debug();
                        result = STRINGS[10];
                    } else
                    if(408 == status)
                    {
                        (new StringBuilder(STRINGS[39])).append(url).toString();
                        DebugLog.debug();
                        result = STRINGS[10];
                    } else
                    if(409 == status)
                    {
                        (new StringBuilder(STRINGS[33])).append(url).toString();
                        DebugLog.debug();
                        result = STRINGS[10];
                    }
                } else
                if(status >= 500 && status < 600)
                {
                    (new StringBuilder(STRINGS[36])).append(status).append(STRINGS[2]).append(url).toString();
                    DebugLog.debug();
                    result = STRINGS[10];
                } else
                {
                    (new StringBuilder(STRINGS[1])).append(status).append(STRINGS[2]).append(url).toString();
                    DebugLog.debug();
                    result = STRINGS[10];
                }
                // Returns without retrying for every status class.
                return result;
            }
            attempts++;
            // After the fifth failure the request is aborted and STRINGS[9] is returned. Sleeps
            // follow only attempts one to four, so a 2000 ms interval adds 8000 ms of waiting.
            if(attempts >= 5)
            {
                httpget.abort();
                return STRINGS[9];
            }
            try
            {
                // The wait is fixed and does not grow; an interrupt is swallowed and the loop goes
                // on.
                Thread.sleep(interval);
            }
            catch(InterruptedException interruptedexception) { }
        }
    }

    /**
     * Runs getBytes for up to four rounds of five tries with a 5000 ms base interval, stopping at
     * the first non-null result. Each failing round sleeps 5000+10000+15000+20000 = 50000 ms, and
     * null comes back if all rounds fail.
     */
    public static byte[] getBytesWithRetry(String url, int maxTries, long interval, int rounds)
    {
        byte bytes[] = null;
        // The loop body is empty because the condition itself makes each call and tests it.
        for(int round = 0; round < 4 && (bytes = getBytes(url, 5, 5000L)) == null; round++) { }

        return bytes;
    }

    /**
     * Returns the response body only for a 200 whose Content-Length header from the table is
     * positive and no larger than the body. Every other outcome returns null.
     */
    private static byte[] getBytes(String url, int maxTries, long interval)
    {
        // maxTries outside 1 to 10 becomes 1, so 0 or 11 means a single attempt.
        if(maxTries <= 0 || maxTries > 10)
            maxTries = 1;
        if(interval < 200L || interval > 60000L)
            interval = 2000L;
        (new StringBuilder(STRINGS[6])).append(url).toString();
        DebugLog.debug();
        HttpGet httpget;
        try
        {
            // A malformed URL makes the HttpGet constructor throw, which returns null at once with
            // no retry.
            httpget = new HttpGet(url);
        }
        catch(Exception exception)
        {
            return null;
        }
        httpget.addHeader(STRINGS[7], STRINGS[0]);
        HttpEntity httpentity = null;
        int attempts = 0;
        while(true)
        {
            attempt:
            {
                HttpResponse httpresponse;
                try
                {
                    hasRequested = true;
                    httpresponse = createHttpClient().execute(httpget);
                    // Only a null response or an exception is retried here; the status line is
                    // read without a null check.
                    if(httpresponse == null)
                        break attempt;
                }
                catch(Exception exception)
                {
                    DebugLog.logFailure();
                    break attempt;
                }
                int status = httpresponse.getStatusLine().getStatusCode();
                if(200 == status)
                {
                    try
                    {
                        httpentity = httpresponse.getEntity();
                        if(httpentity == null)
                        {
                            DebugLog.debug();
                            return null;
                        }
                        Header header = httpresponse.getFirstHeader(STRINGS[4]);
                        String lengthValue = header != null ? header.getValue() : null;
                        // A missing header counts as length 0 and so returns null. A non-numeric
                        // value throws and is caught as a failure.
                        int length = lengthValue != null ? Integer.parseInt(lengthValue) : 0;
                        byte body[] = EntityUtils.toByteArray(httpresponse.getEntity());
                        if(length == 0)
                        {
                            DebugLog.debug();
                            return null;
                        }
                        // Only accept the body when it is at least as long as announced
                        if(body.length >= length)
                            return body;
                        DebugLog.debug();
                    }
                    catch(Exception exception)
                    {
                        DebugLog.logFailure();
                        return null;
                    }
                    finally
                    {
                        try
                        {
                            if(httpentity != null)
                                httpentity.consumeContent();
                        }
                        catch(IOException ioexception)
                        {
                            DebugLog.logFailure();
                        }
                    }
                    // A short body reaches this point after the finally block, returning null
                    // without retrying.
                    return null;
                }
                // Every status other than 200 returns null at once, without retrying.
                if(400 == status)
                {
                    (new StringBuilder(STRINGS[5])).append(url).toString();
                    DebugLog.debug();
                    return null;
                }
                if(404 == status)
                {
                    (new StringBuilder(STRINGS[3])).append(url).toString();
                    DebugLog.debug();
                    return null;
                }
                (new StringBuilder(STRINGS[1])).append(status).append(STRINGS[2]).append(url).toString();
                DebugLog.debug();
                return null;
            }
            attempts++;
            // The request is aborted once the attempt count reaches maxTries.
            if(attempts >= maxTries)
            {
                httpget.abort();
                return null;
            }
            try
            {
                // The backoff grows linearly with the attempt number. With a 2000 ms interval the
                // waits are 2000, 4000 and 6000 ms.
                Thread.sleep(interval * attempts);
            }
            catch(InterruptedException interruptedexception) { }
        }
    }

    /**
     * The class-level lock covers only validation and thread start, not the request itself. An
     * empty url or null path calls the callback at once on the caller's thread with false and an
     * empty string.
     */
    public static synchronized void requestAsync(String url, String path, Callback callback)
    {
        (new StringBuilder(STRINGS[31])).append(url).toString();
        DebugLog.verbose();
        if(TextUtils.isEmpty(url) || path == null)
        {
            callback.onResult(false, "");
            return;
        } else
        {
            url = url.trim();
            (new Thread(new AsyncRequest(url, path, callback))).start();
            return;
        }
    }

    /**
     * Builds a new client on each call with HTTP/1.1, the charset and user agent from the table,
     * TCP_NODELAY, and 30-second connect and read timeouts.
     */
    public static DefaultHttpClient createHttpClient()
    {
        BasicHttpParams httpparams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpparams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpparams, STRINGS[22]);
        HttpProtocolParams.setUserAgent(httpparams, STRINGS[32]);
        HttpConnectionParams.setTcpNoDelay(httpparams, true);
        HttpConnectionParams.setConnectionTimeout(httpparams, 30000);
        HttpConnectionParams.setSoTimeout(httpparams, 30000);
        return new DefaultHttpClient(httpparams);
    }

    public static boolean isInvalidResponse(String response)
    {
        // Returns true for null or empty text and for any of four table sentinels. This covers the
        // null that httpGet returns for unlisted 4xx codes.
        return TextUtils.isEmpty(response) || response.equals(STRINGS[10]) || response.equals(STRINGS[11]) || response.equals(STRINGS[9]) || response.equals(STRINGS[8]);
    }

    /**
     * Return codes: -1 for a URL that is not plain HTTP or a transport exception, -2 for an empty
     * body, -3 for a missing signature or token, and -4 for an encoding or compression failure.
     * 200, 401, 404 and 429 pass through, any 5xx becomes 500, and all else is -5.
     */
    public static int postJson(Context context, JSONObject jsonobject, boolean flag)
    {
        String url = JsonCacheManager.getUrl(2);
        if(!URLUtil.isHttpUrl(url))
        {
            DebugLog.warn();
            return -1;
        }
        HttpPost httppost = new HttpPost(url);
        BasicHttpParams httpparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, 30000);
        HttpConnectionParams.setSoTimeout(httpparams, 30000);
        // This client is built here with timeouts only, not through createHttpClient, so it has
        // none of that method's charset or user agent settings.
        DefaultHttpClient defaulthttpclient = new DefaultHttpClient(httpparams);
        // On some non-wifi networks the request goes through a proxy
        if(PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(STRINGS[18], context.getPackageName()))
        {
            // The network is queried only when the app holds the permission named in the table. A
            // non-Wi-Fi network whose extra info matches one of three table values is routed
            // through a proxy host on port 80.
            NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService(STRINGS[24])).getActiveNetworkInfo();
            if(networkinfo != null && networkinfo.getType() != ConnectivityManager.TYPE_WIFI)
            {
                String extraInfo = networkinfo.getExtraInfo();
                if(extraInfo != null && (extraInfo.equals(STRINGS[15]) || extraInfo.equals(STRINGS[12]) || extraInfo.equals(STRINGS[27])))
                    defaulthttpclient.getParams().setParameter(STRINGS[28], new HttpHost(STRINGS[17], 80));
            }
        }
        String body = "";
        if(jsonobject != null)
            body = jsonobject.toString();
        // A null JSON object leaves body as an empty string, which gives -2.
        if(StringUtils.isEmpty(body))
        {
            DebugLog.debug();
            return -2;
        }
        httppost.addHeader(STRINGS[21], STRINGS[25]);
        httppost.addHeader(STRINGS[19], STRINGS[14]);
        httppost.addHeader(STRINGS[29], STRINGS[14]);
        httppost.addHeader(STRINGS[16], SystemUtils.getAppKeyFromManifest(context));
        String signature;
        if(body == null)
            signature = JsonCacheManager.buildSignature(context);
        else
            signature = JsonCacheManager.buildSignedPayload(context, body, 2);
        boolean authorized;
        // An empty signature or an empty Base64 token gives -3. Otherwise the token, after a table
        // prefix, goes in a header.
        if(StringUtils.isEmpty(signature))
        {
            DebugLog.debug();
            authorized = false;
        } else
        {
            String token = JsonCacheManager.base64Encode(signature);
            if(StringUtils.isEmpty(token))
            {
                DebugLog.debug();
                authorized = false;
            } else
            {
                httppost.addHeader(STRINGS[23], (new StringBuilder(STRINGS[26])).append(token).toString());
                authorized = true;
            }
        }
        if(!authorized)
        {
            DebugLog.debug();
            return -3;
        }
        try
        {
            byte bytes[] = body.getBytes(STRINGS[22]);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            OutputStream gzipoutputstream = new GZIPOutputStream(bytearrayoutputstream);
            gzipoutputstream.write(bytes);
            // Closing the gzip stream before toByteArray writes the gzip trailer; reading the
            // bytes earlier would yield an incomplete stream.
            gzipoutputstream.close();
            byte compressed[] = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            ByteArrayEntity bytearrayentity = new ByteArrayEntity(compressed);
            // The entity is marked with the table encoding value, matching the two headers added
            // above.
            bytearrayentity.setContentEncoding(STRINGS[14]);
            httppost.setEntity(bytearrayentity);
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            return -4;
        }
        catch(IOException ioexception)
        {
            return -4;
        }
        try
        {
            HttpResponse httpresponse = defaulthttpclient.execute(httppost);
            int status = httpresponse.getStatusLine().getStatusCode();
            (new StringBuilder(STRINGS[13])).append(status).toString();
            DebugLog.debug();
            switch(status)
            {
            case 200:
                return 200;

            case 401:
                DebugLog.info();
                return 401;

            case 404:
                return 404;

            case 429:
                return 429;

            default:
                // Integer division sorts the 5xx range: 503/100 is 5 and gives 500, while 302
                // gives -5.
                if(status / 100 == 5)
                    return 500;
                return -5;
            }
        }
        catch(ClientProtocolException clientprotocolexception)
        {
            (new StringBuilder(STRINGS[20])).append(clientprotocolexception.getMessage()).toString();
            DebugLog.warn();
        }
        catch(IOException ioexception)
        {
            (new StringBuilder(STRINGS[30])).append(ioexception.getMessage()).toString();
            DebugLog.warn();
        }
        finally
        {
            // Runs on every path after execute, including the returns inside the switch, so the
            // connection manager is shut down each time.
            defaulthttpclient.getConnectionManager().shutdown();
        }
        // Reached only after a protocol or I/O exception. Other runtime exceptions propagate to
        // the caller.
        return -1;
    }

    /**
     * Public and not volatile; set to true before each execute in httpGet and getBytes and reset
     * nowhere in this class after initialization.
     */
    public static boolean hasRequested;
    /**
     * Indexed by fixed positions throughout the class, so reordering entries changes which header,
     * charset or sentinel each call uses.
     */
    private static final String[] STRINGS;

    static
    {
        // Forty entries, each decoded in place below before the table is published.
        String as[] = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        // XOR-decode each entry with a five-character repeating key
        for(int i = 0; i < as.length; i++)
        {
            char ac[] = as[i].toCharArray();
            for(int j = 0; j < ac.length; j++)
            {
                int k;
                // The key depends only on the character's position modulo 5, using 88, 93, 58, 67
                // and 67. A character at index 7 uses 7%5 = 2, so key 58.
                switch(j % 5)
                {
                case 0:
                    k = 88;
                    break;

                case 1:
                    k = 93;
                    break;

                case 2:
                    k = 58;
                    break;

                case 3:
                    k = 67;
                    break;

                default:
                    k = 67;
                    break;
                }
                ac[j] = (char)(ac[j] ^ k);
            }
            as[i] = new String(ac).intern();
        }
        // Assigned only after every entry is decoded, so no method can see undecoded text.
        STRINGS = as;
        hasRequested = false;
    }
}
