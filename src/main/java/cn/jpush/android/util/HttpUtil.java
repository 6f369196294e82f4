package cn.jpush.android.util;

import android.content.Context;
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

public final class HttpUtil
{

    public static String httpGet(String s, int i, long l)
    {
        (new StringBuilder(STRINGS[34])).append(s).toString();
        DebugLog.debug();
        if(l < 200L || l > 60000L)
            l = 2000L;
        HttpGet httpget = new HttpGet(s);
        httpget.addHeader(STRINGS[7], STRINGS[0]);
        HttpEntity httpentity = null;
        int j = 0;
        while(true)
        {
            attempt:
            {
                HttpResponse httpresponse;
                try
                {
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
                int k = httpresponse.getStatusLine().getStatusCode();
                String s2 = null;
                if(k >= 200 && k < 300)
                {
                    try
                    {
                        httpentity = httpresponse.getEntity();
                        s2 = EntityUtils.toString(httpentity, STRINGS[22]);
                        if(s2 == null)
                        {
                            DebugLog.logFailure();
                            s2 = STRINGS[10];
                        }
                    }
                    catch(Exception exception)
                    {
                        DebugLog.error();
                        s2 = STRINGS[10];
                    }
                    finally
                    {
                        if(httpentity != null)
                            try
                            {
                                httpentity.consumeContent();
                            }
                            catch(IOException ioexception)
                            {
                                DebugLog.logIoFailure();
                            }
                    }
                } else
                if(k >= 400 && k < 500)
                {
                    if(400 == k)
                    {
                        (new StringBuilder(STRINGS[38])).append(s).toString();
                        DebugLog.debug();
                        s2 = STRINGS[11];
                    } else
                    if(401 == k)
                    {
                        (new StringBuilder(STRINGS[37])).append(s).toString();
                        DebugLog.debug();
                        s2 = STRINGS[10];
                    } else
                    if(404 == k)
                    {
                        (new StringBuilder(STRINGS[3])).append(s).toString();
                        DebugLog.debug();
                        s2 = STRINGS[10];
                    } else
                    if(406 == k)
                    {
                        (new StringBuilder(STRINGS[35])).append(s).toString();
                        DebugLog.debug();
                        s2 = STRINGS[10];
                    } else
                    if(408 == k)
                    {
                        (new StringBuilder(STRINGS[39])).append(s).toString();
                        DebugLog.debug();
                        s2 = STRINGS[10];
                    } else
                    if(409 == k)
                    {
                        (new StringBuilder(STRINGS[33])).append(s).toString();
                        DebugLog.debug();
                        s2 = STRINGS[10];
                    }
                } else
                if(k >= 500 && k < 600)
                {
                    (new StringBuilder(STRINGS[36])).append(k).append(STRINGS[2]).append(s).toString();
                    DebugLog.debug();
                    s2 = STRINGS[10];
                } else
                {
                    (new StringBuilder(STRINGS[1])).append(k).append(STRINGS[2]).append(s).toString();
                    DebugLog.debug();
                    s2 = STRINGS[10];
                }
                return s2;
            }
            j++;
            if(j >= 5)
            {
                httpget.abort();
                return STRINGS[9];
            }
            try
            {
                Thread.sleep(l);
            }
            catch(InterruptedException interruptedexception) { }
        }
    }

    public static byte[] getBytesWithRetry(String s, int i, long l, int j)
    {
        byte abyte0[] = null;
        for(int i1 = 0; i1 < 4 && (abyte0 = getBytes(s, 5, 5000L)) == null; i1++) { }

        return abyte0;
    }

    private static byte[] getBytes(String s, int i, long l)
    {
        if(i <= 0 || i > 10)
            i = 1;
        if(l < 200L || l > 60000L)
            l = 2000L;
        (new StringBuilder(STRINGS[6])).append(s).toString();
        DebugLog.debug();
        HttpGet httpget;
        try
        {
            httpget = new HttpGet(s);
        }
        catch(Exception exception)
        {
            return null;
        }
        httpget.addHeader(STRINGS[7], STRINGS[0]);
        HttpEntity httpentity = null;
        int j = 0;
        while(true)
        {
            attempt:
            {
                HttpResponse httpresponse;
                try
                {
                    hasRequested = true;
                    httpresponse = createHttpClient().execute(httpget);
                    if(httpresponse == null)
                        break attempt;
                }
                catch(Exception exception)
                {
                    DebugLog.logFailure();
                    break attempt;
                }
                int k = httpresponse.getStatusLine().getStatusCode();
                if(200 == k)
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
                        String s2 = header != null ? header.getValue() : null;
                        int l2 = s2 != null ? Integer.parseInt(s2) : 0;
                        byte abyte2[] = EntityUtils.toByteArray(httpresponse.getEntity());
                        if(l2 == 0)
                        {
                            DebugLog.debug();
                            return null;
                        }
                        // Only accept the body when it is at least as long as announced
                        if(abyte2.length >= l2)
                            return abyte2;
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
                    return null;
                }
                if(400 == k)
                {
                    (new StringBuilder(STRINGS[5])).append(s).toString();
                    DebugLog.debug();
                    return null;
                }
                if(404 == k)
                {
                    (new StringBuilder(STRINGS[3])).append(s).toString();
                    DebugLog.debug();
                    return null;
                }
                (new StringBuilder(STRINGS[1])).append(k).append(STRINGS[2]).append(s).toString();
                DebugLog.debug();
                return null;
            }
            j++;
            if(j >= i)
            {
                httpget.abort();
                return null;
            }
            try
            {
                Thread.sleep(l * (long)j);
            }
            catch(InterruptedException interruptedexception) { }
        }
    }

    public static synchronized void requestAsync(String s, String s1, Callback callback)
    {
        (new StringBuilder(STRINGS[31])).append(s).toString();
        DebugLog.verbose();
        if(TextUtils.isEmpty(s) || s1 == null)
        {
            callback.onResult(false, "");
            return;
        } else
        {
            s = s.trim();
            (new Thread(new AsyncRequest(s, s1, callback))).start();
            return;
        }
    }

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

    public static boolean isInvalidResponse(String s)
    {
        return TextUtils.isEmpty(s) || s.equals(STRINGS[10]) || s.equals(STRINGS[11]) || s.equals(STRINGS[9]) || s.equals(STRINGS[8]);
    }

    public static int postJson(Context context, JSONObject jsonobject, boolean flag)
    {
        String s = JsonCacheManager.getUrl(2);
        if(!URLUtil.isHttpUrl(s))
        {
            DebugLog.warn();
            return -1;
        }
        HttpPost httppost = new HttpPost(s);
        BasicHttpParams httpparams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, 30000);
        HttpConnectionParams.setSoTimeout(httpparams, 30000);
        DefaultHttpClient defaulthttpclient = new DefaultHttpClient(httpparams);
        // On some non-wifi networks (type 1 is TYPE_WIFI) the request goes through a proxy
        if(0 == context.getPackageManager().checkPermission(STRINGS[18], context.getPackageName()))
        {
            NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService(STRINGS[24])).getActiveNetworkInfo();
            if(networkinfo != null && networkinfo.getType() != 1)
            {
                String s2 = networkinfo.getExtraInfo();
                if(s2 != null && (s2.equals(STRINGS[15]) || s2.equals(STRINGS[12]) || s2.equals(STRINGS[27])))
                    defaulthttpclient.getParams().setParameter(STRINGS[28], new HttpHost(STRINGS[17], 80));
            }
        }
        String s3 = "";
        if(jsonobject != null)
            s3 = jsonobject.toString();
        if(StringUtils.isEmpty(s3))
        {
            DebugLog.debug();
            return -2;
        }
        httppost.addHeader(STRINGS[21], STRINGS[25]);
        httppost.addHeader(STRINGS[19], STRINGS[14]);
        httppost.addHeader(STRINGS[29], STRINGS[14]);
        httppost.addHeader(STRINGS[16], SystemUtils.getAppKeyFromManifest(context));
        String s5;
        if(s3 == null)
            s5 = JsonCacheManager.buildSignature(context);
        else
            s5 = JsonCacheManager.buildSignedPayload(context, s3, 2);
        boolean authorized;
        if(StringUtils.isEmpty(s5))
        {
            DebugLog.debug();
            authorized = false;
        } else
        {
            String s6 = JsonCacheManager.base64Encode(s5);
            if(StringUtils.isEmpty(s6))
            {
                DebugLog.debug();
                authorized = false;
            } else
            {
                httppost.addHeader(STRINGS[23], (new StringBuilder(STRINGS[26])).append(s6).toString());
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
            byte abyte0[] = s3.getBytes(STRINGS[22]);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            OutputStream gzipoutputstream = new GZIPOutputStream(bytearrayoutputstream);
            gzipoutputstream.write(abyte0);
            gzipoutputstream.close();
            byte abyte1[] = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            ByteArrayEntity bytearrayentity = new ByteArrayEntity(abyte1);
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
            int k = httpresponse.getStatusLine().getStatusCode();
            (new StringBuilder(STRINGS[13])).append(k).toString();
            DebugLog.debug();
            switch(k)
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
                if(k / 100 == 5)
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
            defaulthttpclient.getConnectionManager().shutdown();
        }
        return -1;
    }

    public static boolean hasRequested;
    private static final String[] STRINGS;

    static
    {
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
        STRINGS = as;
        hasRequested = false;
    }
}
