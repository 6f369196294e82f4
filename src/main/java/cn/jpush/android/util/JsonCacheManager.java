/*
 * Queues JSON records for upload, keeps unsent ones in a private app file, and posts them in
 * size-limited batches. reportAsync hands records to a single-thread executor whose UploadTask
 * calls sendCachedBatches. That method merges them with the cached records in cachedJson, splits
 * them with splitIntoChunks, stamps each batch with addCommonFields and posts it through HttpUtil.
 * After each response, removeSentBatch or saveRemaining rewrites cachedJson and the file from the
 * still-pending batches. All file writes go through writeCacheFile under a shared lock, and the
 * static block must build the string table, executor and lock first.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCacheManager {
    private static final String tag = JsonCacheManager.class.getSimpleName();

    /**
     * In-memory copy of the cache file contents; null means not loaded or emptied.
     * sendCachedBatches loads it lazily, trimCache acts only when it is loaded, and clearCache,
     * saveRemaining and removeSentBatch replace it together with the file.
     */
    public static JSONObject cachedJson = null;
    public static WeakReference<JSONObject> cachedJsonRef = null;
    private static final String url;
    /**
     * Single worker thread, so uploads queued by reportAsync run one at a time in submission
     * order.
     */
    private static ExecutorService executor = null;
    /**
     * Monitor for writeCacheFile, so two writes never interleave in a file; created in the static
     * block.
     */
    private static Object lock = null;

    /**
     * Set by setBaseUrl and returned by getUrl when the host lookup fails; stays empty until
     * setBaseUrl is called.
     */
    private static String baseUrl = "";
    
    /**
     * Normalizes the address by adding the prefix at strings[29] when it is missing and appending
     * urlSuffix when it is missing, then stores and returns it. Input that already has both is
     * stored unchanged, so a second call yields the same value.
     */
    public static String setBaseUrl(String baseUrl) {
        String url = baseUrl;
        if (!baseUrl.startsWith(strings[29])) {
            url = strings[29] + baseUrl;
        }
        if (!url.endsWith(urlSuffix)) {
            url = url + urlSuffix;
        }
        JsonCacheManager.baseUrl = url;
        return url;
    }
    
    public static String getBaseUrl() {
    	return JsonCacheManager.baseUrl;
    }
    
    /**
     * Picks the endpoint by trying to resolve the name at strings[28]. If the lookup throws, it
     * falls back to the address set by setBaseUrl; otherwise it returns strings[27] followed by
     * host.
     */
    public static String getUrl(final int index) {
        try {
            InetAddress.getByName(strings[28]);
        }
        catch (Exception e) {
            return JsonCacheManager.baseUrl;
        }
        return strings[27] + JsonCacheManager.host;
    }

    /**
     * Encodes the text with the charset named at strings[0], gzips it in memory and returns a hex
     * digest of the compressed bytes via SystemUtils. Returns null if encoding or compression
     * throws.
     */
    private static String gzipDigest(final String source) {
        String result = null;
        try {
            final byte[] data = source.getBytes(strings[0]);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final OutputStream gzipOS = new GZIPOutputStream(baos);
            gzipOS.write(data);
            // Closing the gzip stream before reading the buffer is required, because close writes
            // the remaining deflate data and the gzip trailer; reading earlier would digest a
            // truncated stream.
            gzipOS.close();
            final byte[] compressed = baos.toByteArray();
            baos.close();
            result = SystemUtils.digestBytesToHex(compressed);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a signed token for a JSON body. The service start time in seconds, a digest of the
     * service tag and the digest of the gzipped body are combined into one signature, and the
     * token is the seconds value followed directly by that signature. Returns null when the body
     * is empty, the start time is 0 or the tag is missing.
     */
    public static String buildSignedPayload(final Context context, final String jsonString, final int type) {
        if (StringUtils.isEmptyOrError(jsonString)) {
            DebugLog.info();
            return null;
        }
        final String bodyDigest = gzipDigest(jsonString);
        final long seconds = SystemUtils.getServiceStartTime(context);
        if (seconds == 0L) {
            DebugLog.info();
            return null;
        }
        final String tag = SystemUtils.getServiceTag(context);
        if (StringUtils.isEmptyOrError(tag)) {
            DebugLog.info();
            return null;
        }
        final String digest = SystemUtils.digestStringToHex(tag);
        // The signature input is the decimal seconds, the tag digest and the body digest,
        // concatenated in this order. For seconds 1700 the token is "1700" followed by the hex
        // signature.
        final String signature = SystemUtils.digestStringToHex(seconds + digest + bodyDigest);
        if (StringUtils.isEmptyOrError(signature)) {
            return null;
        }
        return seconds + "" + signature;
    }

    /**
     * Same scheme as buildSignedPayload without the body digest: the signature covers only the
     * seconds and the tag digest.
     */
    public static String buildSignature(final Context context) {
        final long seconds = SystemUtils.getServiceStartTime(context);
        if (seconds == 0L) {
            DebugLog.info();
            return null;
        }
        final String tag = SystemUtils.getServiceTag(context);
        if (StringUtils.isEmptyOrError(tag)) {
            DebugLog.info();
            return null;
        }
        final String digest = SystemUtils.digestStringToHex(tag);
        final String signature = SystemUtils.digestStringToHex(seconds + digest);
        if (StringUtils.isEmptyOrError(signature)) {
            return null;
        }
        return seconds + "" + signature;
    }

    /**
     * Encodes the text's bytes, in the platform default charset, as URL-safe Base64 without line
     * breaks, so the result can sit in a URL or header. Any exception yields null.
     */
    public static String base64Encode(String str) {
        String result = null;
        try {
            final byte[] b = str.getBytes();
            result = Base64.encodeToString(b, Base64.NO_WRAP | Base64.URL_SAFE);
        }
        catch (Exception e) {
            DebugLog.warn();
        }
        return result;
    }

    /**
     * Splits the records, newest first, into batches of at most 20480 bytes,
     * stopping once more than 204800 bytes have been collected.
     */
    private static ArrayList<JSONArray> splitIntoChunks(final JSONArray jsonArray, final int maxPostBatchSize) {
        final ArrayList<JSONArray> chunks = new ArrayList<JSONArray>();
        JSONArray currentChunk = new JSONArray();
        int totalObjectSize = 0;
        int currentBatchSize = 0;
        if (jsonArray != null && jsonArray.length() > 0) {
            // Walks from the last element to the first, so the most recently appended records fill
            // the first batch.
            for (int i = jsonArray.length() - 1; i >= 0; --i) {
                final JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    try {
                        final int singleObjectSize = obj.toString().getBytes(strings[0]).length;
                        totalObjectSize += singleObjectSize;
                        // Once the running total passes the cap, the batches collected so far are
                        // returned, and the current record and all older ones are left out.
                        // Records at indices 0 and 1 are exempt from the cap and are always taken.
                        if (totalObjectSize > 204800 && i > 1) {
                            if (i > 1) {
                                if (currentChunk.length() > 0) {
                                    chunks.add(currentChunk);
                                }
                                return chunks;
                            }
                            if (i == 1) {
                                currentChunk.put(obj);
                                chunks.add(currentChunk);
                                return chunks;
                            }
                        }
                        // A record that would push the batch past 20480 bytes starts a new batch.
                        // Example: sizes 15000, 8000 and 6000 at indices 0 to 2. Index 2 opens a
                        // batch at 6000, index 1 brings it to 14000, and index 0 would make 29000,
                        // so the result is [[r2, r1], [r0]]. A first record over 20480 bytes adds
                        // an empty batch ahead of it, which sendCachedBatches skips.
                        if (currentBatchSize + singleObjectSize > 20480) {
                            chunks.add(currentChunk);
                            currentChunk = new JSONArray();
                            currentBatchSize = singleObjectSize;
                            currentChunk.put(obj);
                        }
                        else {
                            currentBatchSize += singleObjectSize;
                            currentChunk.put(obj);
                        }
                    }
                    catch (UnsupportedEncodingException ex) {
                        DebugLog.warn();
                    }
                }
            }
            if (currentChunk.length() > 0) {
                chunks.add(currentChunk);
            }
        }
        return chunks;
    }

    /**
     * Closes the stream if present and ignores close failures, so the finally blocks in the file
     * methods never throw.
     */
    private static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException ex) {}
        }
    }

    /**
     * 添加到待发送队列
     */
    public static void reportAsync(final Context context, final JSONArray array) {
        // Drops the call when there is no context or nothing to send. Otherwise the upload,
        // including any cached records, runs later on the executor thread, and this method returns
        // at once.
        if (context == null) {
            DebugLog.info();
            return;
        }
        if (array == null || array.length() <= 0) {
            DebugLog.info();
            return;
        }
        JsonCacheManager.executor.execute(new UploadTask(context, array));
    }
    
    /**
     * Wraps a single record in an array and queues it through reportAsync.
     */
    public static void report (final Context context, final JSONObject object) {
    	reportAsync(context, new JSONArray().put(object));
    }

    /**
     * 发送事件，不考虑网络错误情况
     */
    public static void sendImmediately(final Context context, final JSONObject obj) {
        // Posts one record on the calling thread without touching the cache, so a failed send is
        // not saved. Only after a 200 response is the cached backlog flushed, on this same thread.
        // All exceptions are swallowed.
        try {
            final JSONArray arr = new JSONArray();
            arr.put(obj);
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put(strings[18], arr);
            final boolean valid = addCommonFields(jsonObj, context);
            if (valid) {
                DebugLog.info();
                final int status = HttpUtil.postJson(context, jsonObj, true);
                if (status == 200) {
                    DebugLog.info();
                    sendCachedBatches(context, null);
                }
            }
        }
        catch (JSONException ex) {}
        catch (Exception ex2) {}
    }

    /**
     * Appends the new records to the cached ones. When the network is up, it uploads them batch by
     * batch and keeps cachedJson and the cache file in step with what is still unsent.
     * Synchronized so the executor thread and sendImmediately never work on the cached object at
     * the same time.
     */
    private static synchronized void sendCachedBatches(final Context context, final JSONArray newRecords) {
        if (JsonCacheManager.cachedJson == null) {
            JsonCacheManager.cachedJson = readCacheFile(context, strings[8]);
        }
        // currentJson is the same object as cachedJson, not a copy, so every put below also
        // changes the in-memory cache.
        JSONObject currentJson = JsonCacheManager.cachedJson;
        if (currentJson == null) {
            currentJson = new JSONObject();
        }
        JSONArray recordArray = currentJson.optJSONArray(strings[18]);
        if (recordArray == null) {
            recordArray = new JSONArray();
        }
        try {
            if (newRecords != null && newRecords.length() > 0) {
                for (int i = 0; i < newRecords.length(); ++i) {
                    recordArray.put(newRecords.get(i));
                }
            }
            // Offline: the merged records are written back to the file and nothing is sent; they
            // go out on a later call.
            if (!SystemUtils.isNetworkConnected(context)) {
                currentJson.put(strings[18], recordArray);
                writeCacheFile(context, strings[8], currentJson);
                return;
            }
        }
        catch (JSONException ex) {}
        // With nothing cached and nothing new, no request is made.
        if (recordArray.length() <= 0) {
            return;
        }
        final ArrayList<JSONArray> chunks = splitIntoChunks(recordArray, 20480);
        // remainingChunks starts with every batch and shrinks as batches succeed; saveRemaining
        // and removeSentBatch persist whatever it still holds. The loop iterates the separate
        // chunks list, so those removals don't disturb it.
        final ArrayList<JSONArray> remainingChunks = new ArrayList<JSONArray>();
        remainingChunks.addAll(chunks);
        try {
            recordArray.toString().getBytes(strings[20]);
            DebugLog.info();
        }
        catch (UnsupportedEncodingException ex2) {}
        DebugLog.info();
        boolean isUnauthorized = false;
        for (int j = 0; j < chunks.size(); ++j) {
            final JSONArray chunk = chunks.get(j);
            // After a 401 the cache has been cleared, so the remaining batches are not attempted.
            if (isUnauthorized) {
                break;
            }
            if (chunk.length() <= 0) {
                remainingChunks.remove(chunk);
            }
            else {
                try {
                    // For the request, the record field holds only this batch; the response
                    // handler below rewrites it with the pending records.
                    currentJson.put(strings[18], chunk);
                }
                catch (JSONException ex3) {
                    DebugLog.info();
                    removeSentBatch(context, currentJson, chunk, remainingChunks);
                    continue;
                }
                try {
                    // If the start time or app key is unavailable, every pending batch is saved
                    // and the loop ends, since no later batch could be stamped either.
                    final boolean valid = addCommonFields(currentJson, context);
                    if (!valid) {
                        saveRemaining(context, currentJson, remainingChunks);
                        break;
                    }
                }
                catch (Exception ex4) {
                    DebugLog.info();
                    saveRemaining(context, currentJson, remainingChunks);
                    break;
                }
                if (currentJson != null) {
                    try {
                        // indented dump of the payload for the debug log
                        currentJson.toString(1);
                        DebugLog.debug();
                    }
                    catch (JSONException ex5) {
                        DebugLog.debug();
                    }
                }
                final int status = HttpUtil.postJson(context, currentJson, true);
                // A 200 or any code from -2 to -5 drops the batch from the pending list, and 401
                // wipes the whole cache. 404, 429, 500, -1 and any other code keep all pending
                // batches, this one included, and the loop moves on to the next batch.
                switch (status) {
                    default: {
                        saveRemaining(context, currentJson, remainingChunks);
                        continue;
                    }
                    case 200: {
                        removeSentBatch(context, currentJson, chunk, remainingChunks);
                        continue;
                    }
                    case 404:
                    case 429:
                    case 500: {
                        saveRemaining(context, currentJson, remainingChunks);
                        continue;
                    }
                    case 401: {
                        clearCache(context);
                        isUnauthorized = true;
                        continue;
                    }
                    case -2:
                    case -3:
                    case -4:
                    case -5: {
                        removeSentBatch(context, currentJson, chunk, remainingChunks);
                        continue;
                    }
                    case -1: {
                        saveRemaining(context, currentJson, remainingChunks);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Empties both the in-memory copy and the file; writeCacheFile with null writes empty
     * contents.
     */
    private static void clearCache(final Context context) {
        JsonCacheManager.cachedJson = null;
        writeCacheFile(context, strings[8], null);
    }

    /**
     * Makes room for maximumAllowedSize more bytes under a 204800-byte budget by dropping the
     * oldest cached records. A request of 204800 or more clears the cache entirely, and nothing
     * happens if the cache isn't loaded.
     */
    public static void trimCache(final Context context, final int maximumAllowedSize) {
        if (JsonCacheManager.cachedJson == null) {
            return;
        }
        if (maximumAllowedSize >= 204800) {
            clearCache(context);
            return;
        }
        int currentSize = 0;
        try {
            currentSize = JsonCacheManager.cachedJson.toString().getBytes(strings[20]).length;
        }
        catch (UnsupportedEncodingException ex) {}
        // Bytes that must go. Example: a 190000-byte cache and a 30000-byte request give 15200.
        final int difference = currentSize + maximumAllowedSize - 204800;
        if (difference <= 0) {
            return;
        }
        JSONArray accumulatedEvents = JsonCacheManager.cachedJson.optJSONArray(strings[18]);
        if (accumulatedEvents == null || accumulatedEvents.length() <= 0) {
            return;
        }
        try {
            int runningSize = 0;
            final JSONArray trimmedEvents = new JSONArray();
            for (int i = 0; i < accumulatedEvents.length(); ++i) {
                final JSONObject event = accumulatedEvents.getJSONObject(i);
                if (event != null) {
                    // A record is kept only when the records before it already add up to at least
                    // the excess. With sizes 10000, 8000, and so on, and an excess of 15200, the
                    // first two are dropped (running sizes 0, then 10000). Everything from the
                    // third on is kept, freeing 18000 bytes.
                    if (runningSize >= difference) {
                        trimmedEvents.put(event);
                    }
                    runningSize += event.toString().getBytes(strings[20]).length;
                }
            }
            if (trimmedEvents.length() > 0) {
                JsonCacheManager.cachedJson.put(strings[18], trimmedEvents);
            }
            else {
                // If every record was dropped, the cache is cleared and the file gets empty
                // contents.
                JsonCacheManager.cachedJson = null;
            }
            writeCacheFile(context, strings[8], JsonCacheManager.cachedJson);
        }
        catch (JSONException ex2) {}
        catch (UnsupportedEncodingException ex3) {}
    }

    /**
     * Rewrites the payload so its record field holds every record still in the pending batches,
     * flattened in batch order, and stores it as cachedJson and in the file. Entries that are not
     * objects are skipped.
     */
    private static void saveRemaining(final Context context, final JSONObject jsonObject, final ArrayList<JSONArray> pendingBatches) {
        if (pendingBatches == null || pendingBatches.size() <= 0) {
            clearCache(context);
        }
        final JSONArray mergedArray = new JSONArray();
        for (int i = 0; i < pendingBatches.size(); ++i) {
            final JSONArray batch = pendingBatches.get(i);
            for (int j = 0; j < batch.length(); ++j) {
                if (batch.optJSONObject(j) != null) {
                    mergedArray.put(batch.optJSONObject(j));
                }
            }
        }
        try {
            jsonObject.put(strings[18], mergedArray);
        }
        catch (JSONException ex) {}
        JsonCacheManager.cachedJson = jsonObject;
        writeCacheFile(context, strings[8], jsonObject);
    }

    /**
     * Marks a batch as delivered. With one pending batch left, the whole cache is cleared;
     * otherwise the batch is removed from the list, and the rest are merged and persisted as in
     * saveRemaining.
     */
    private static void removeSentBatch(final Context context, final JSONObject jsonObject, final JSONArray sentBatch, final ArrayList<JSONArray> pendingBatches) {
        if (pendingBatches == null) {
            return;
        }
        // Expects the one pending batch to be sentBatch, since the two are not compared here.
        if (pendingBatches.size() == 1) {
            clearCache(context);
            JsonCacheManager.cachedJson = null;
            return;
        }
        if (sentBatch == null) {
            return;
        }
        if (pendingBatches.size() > 1) {
            pendingBatches.remove(sentBatch);
            final JSONArray mergedArray = new JSONArray();
            for (int i = 0; i < pendingBatches.size(); ++i) {
                final JSONArray batch = pendingBatches.get(i);
                for (int j = 0; j < batch.length(); ++j) {
                    if (batch.optJSONObject(j) != null) {
                        mergedArray.put(batch.optJSONObject(j));
                    }
                }
            }
            try {
                jsonObject.put(strings[18], mergedArray);
            }
            catch (JSONException ex) {}
            JsonCacheManager.cachedJson = jsonObject;
            writeCacheFile(context, strings[8], jsonObject);
        }
    }

    /**
     * Stamps the request object with the shared fields: an empty string under strings[5], the
     * service start time, the app key from the manifest and the constant at strings[1]. Returns
     * false when the start time is 0 or the key is empty; fields put before that point stay on the
     * object.
     */
    private static boolean addCommonFields(final JSONObject jsonObj, final Context context) throws JSONException {
        jsonObj.put(strings[5], "");
        final long currentSeconds = SystemUtils.getServiceStartTime(context);
        if (currentSeconds == 0L) {
            DebugLog.warn();
            return false;
        }
        jsonObj.put(strings[4], currentSeconds);
        final String appkey = SystemUtils.getAppKeyFromManifest(context);
        if (StringUtils.isEmptyOrError(appkey)) {
            DebugLog.warn();
            return false;
        }
        jsonObj.put(strings[2], appkey);
        jsonObj.put(strings[3], strings[1]);
        return true;
    }

    /**
     * Replaces the file's contents with the object's JSON text in the charset at strings[0], or
     * with empty contents when the object is null. MODE_PRIVATE truncates any earlier contents.
     * Returns false on a blank name, a missing context or an I/O failure.
     */
    public static boolean writeCacheFile(final Context context, String fileName, final JSONObject jsonObject) {
        if (StringUtils.isEmptyOrError(fileName)) {
            DebugLog.info();
            return false;
        }
        if (context == null) {
            DebugLog.info();
            return false;
        }
        synchronized (JsonCacheManager.lock) {
            String dataToWrite = "";
            if (jsonObject != null) {
                dataToWrite = jsonObject.toString();
                // Only the main cache file gets the debug dump.
                if (fileName.equals(strings[8])) {
                    try {
                        // indented dump of the cache for the log
                        jsonObject.toString(1);
                        DebugLog.verbose();
                    }
                    catch (Exception e) {
                        DebugLog.verbose();
                    }
                }
            }
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                final byte[] dataBytes = dataToWrite.getBytes(strings[0]);
                fos.write(dataBytes);
            }
            catch (FileNotFoundException e2) {
                DebugLog.info();
                return false;
            }
            catch (UnsupportedEncodingException e3) {
                DebugLog.info();
                return false;
            }
            catch (IOException e4) {
                DebugLog.info();
                return false;
            }
            finally {
                closeQuietly(fos);
            }
            return true;
        }
    }

    /**
     * Reads the whole file into a buffer and parses it as a JSON object. A missing file, read
     * error, blank text or parse failure yields null, which sendCachedBatches treats as an empty
     * cache.
     */
    public static JSONObject readCacheFile(final Context context, final String fileName) {
        if (fileName == null || fileName.length() <= 0) {
            DebugLog.info();
            return null;
        }
        if (context == null) {
            DebugLog.info();
            return null;
        }
        FileInputStream fis = null;
        byte[] buffer = null;
        try {
            fis = context.openFileInput(fileName);
            // available() serves as the file size, and a single read fills the buffer.
            final int fileSize = fis.available();
            buffer = new byte[fileSize + 1];
            fis.read(buffer);
        }
        catch (FileNotFoundException e) {
            DebugLog.info();
            return null;
        }
        catch (IOException e2) {
            DebugLog.info();
            return null;
        }
        finally {
            closeQuietly(fis);
        }
        try {
            final String jsonString = new String(buffer, strings[0]);
            if (StringUtils.isEmptyOrError(jsonString)) {
                DebugLog.info();
                return null;
            }
            return new JSONObject(jsonString);
        }
        catch (UnsupportedEncodingException e3) {
            DebugLog.info();
            return null;
        }
        catch (JSONException e4) {
            DebugLog.info();
            return null;
        }
    }

    /**
     * host and urlSuffix are set in the static block; getUrl and setBaseUrl read them.
     */
    private static String host;
    private static String urlSuffix;

    /**
     * Table of decoded strings addressed by index: entry 0 is the charset name, entry 8 the cache
     * file name and entry 18 the key of the record array.
     */
    private static final String strings[];

    static {
        // Each entry is decoded once at class load, and strings must be assigned before url, which
        // reads strings[27].
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""
        };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        urlSuffix = decode("");
        host = decode("");
        url = strings[27] + urlSuffix;
        // The executor and lock are created here, so reportAsync and writeCacheFile depend on
        // class initialization having completed.
        executor = Executors.newSingleThreadExecutor();
        cachedJsonRef = null;
        cachedJson = null;
        lock = new Object();
    }

    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String decode(final String encoded) {
        // Each character is XORed with a key chosen by its position modulo 5 from the cycle 67, 4,
        // 38, 22, 122; position 7, for example, uses 38. Applying the same cycle again restores
        // the input, and the result is interned.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Uploads the given records together with the cached ones on the executor thread.
     */
    private static class UploadTask implements Runnable {
        private final Context context;
        private final JSONArray records;

        UploadTask(final Context context, final JSONArray records) {
            this.context = context;
            this.records = records;
        }

        @Override
        public void run() {
            // Runs on the executor thread; the lock on sendCachedBatches keeps it from overlapping
            // the flush in sendImmediately.
            sendCachedBatches(context, records);
        }
    }
}
