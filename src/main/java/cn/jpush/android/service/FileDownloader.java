/*
 * Downloads one push item's file over HTTP into the cache or storage directory chosen by its type,
 * then checks the file's length and MD5 before reporting success. The constructor runs the whole
 * retry loop on the calling thread and calls download once per attempt. Each call returns a status
 * code, and the loop maps that code to a retry, a completion or a listener failure code. The
 * shared progressStore Bundle maps a url to its expected total length; when an entry is present,
 * the next attempt appends to the partial file instead of starting over.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.DownloadException;
import cn.jpush.android.data.RichPushListener;
import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.FileVerifier;
import cn.jpush.android.util.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class FileDownloader {
    /**
     * Owned by the caller and keyed by url, holding the total length recorded by the last full GET
     * that got a 200. An entry left here makes a later call for the same url take the resume
     * branch, and a verified file or a length mismatch removes it.
     */
    private Bundle progressStore; // 保持进度容器
    /**
     * The transfer loops check this between 1 KB chunks and throw DownloadException when it is
     * set, so an outside writer can abort a download. The constructor also sets it on every exit,
     * so after construction it is true whether the download succeeded or not.
     */
    public boolean cancelled = false;

    /**
     * Gets this instance and runs on the main looper, so it can read bytesDownloaded and
     * totalBytes while the transfer runs on another thread.
     */
    ProgressHandler handler = null;

    /**
     * Updated after every chunk. In the resume branch this count includes the bytes already on
     * disk.
     */
    long bytesDownloaded = 0;
    long totalBytes = 0;

    /**
     * Blocks until the item finishes or is given up on, so it must not be called on the main
     * thread. Apart from completion, each exit reports one failure code: 1 (not ready or
     * cancelled), 2 (attempts used up or a hard error) or 3 (status 404).
     */
    public FileDownloader(Context context, RichPushListener pushItem, Bundle progress,
                          DownloadListener listener, int retry) {
    	DebugLog.trace();
        cancelled = false;

        this.progressStore = progress;
        handler = new ProgressHandler(FileDownloader.this, context.getMainLooper(), listener);  // 该Looper为主线程
        // Message 0 is delayed by 2 seconds. Each exit that runs removeCallbacksAndMessages(null)
        // drops it and anything the handler queued afterwards.
        handler.sendEmptyMessageDelayed(0, 2000);


        // Counts only results of 2, where a file failed verification and was deleted. Three of
        // those end the loop even if remainingAttempts is still positive.
        int count = 0;

        while (true) {
            // Checked on every pass, but the static initializer sets ready at its end, before any
            // constructor can run.
            if(!ready) { // 未就绪状态 不允许下载校验工作
                DebugLog.debug();
                handler.removeCallbacksAndMessages(null);
                cancelled = true;
                listener.onFailure(1);
                return;
            }

            if(cancelled) { // 已经取消
                DebugLog.debug();
                handler.removeCallbacksAndMessages(null);
                listener.onFailure(1);
                break;
            }

            // The check is for exactly 0. download can raise remainingAttempts through
            // computeRetryCount, so the budget can grow after the first successful 200.
            if (pushItem.remainingAttempts == 0) {
                DebugLog.error();
                if (listener != null) {
                    cancelled = true;
                    DownloadService.pending.remove(pushItem);
                    handler.removeCallbacksAndMessages(null);
                    listener.onFailure(2);
                }
                break;
            } else if(count >= 3) {
	                	DebugLog.error();
	                    if (listener != null) {
			                  cancelled = true;
			                  DownloadService.pending.remove(pushItem);
			                  handler.removeCallbacksAndMessages(null);
                              listener.onFailure(2);
		                }
                		break;
            } else {
                // remainingAttempts is decremented after the call, so a value that download just
                // reset is already reduced by one. For example, a 25 MiB file gives 22, which
                // leaves 21 for the next pass.
                int ret = download(context, listener, pushItem);
                pushItem.remainingAttempts--;

                // Both -1 (an IOException) and 0 (an unclear interruption or a reset of the
                // progress entry) wait 3 seconds and try again.
                if (ret == -1) {
                    new StringBuilder(strings[22]).append(pushItem.remainingAttempts).toString();
                	DebugLog.info();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e3) { }
                } else if (ret == 0) {
                    new StringBuilder(strings[21]).append(pushItem.remainingAttempts).toString();
                	DebugLog.info();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e3) { }
                } else if (ret == 1) {
                	// download has already called onComplete, so this only stops the handler and
                	// leaves the loop. The item is not removed from DownloadService.pending here.
                	DebugLog.info();

                    /* 完成了 */
                    handler.removeCallbacksAndMessages(null);
                    cancelled = true;
                    break;
                } else if (ret == 2){
                    new StringBuilder(strings[20]).append(pushItem.remainingAttempts).toString();
                	DebugLog.info();
                    // A mismatch retries at once, with no sleep.
                    count++;
                }else if(ret == -3){
                	// Status 404 is final and reported as failure 3.
                	cancelled = true;
                    DownloadService.pending.remove(pushItem);
	                handler.removeCallbacksAndMessages(null);
                    listener.onFailure(3);
                    break;
                }else {
                	// Reached for -2 and for any other unexpected code.
                	DebugLog.info();
                    cancelled = true;
                    DownloadService.pending.remove(pushItem);
	                handler.removeCallbacksAndMessages(null);
                    listener.onFailure(2);
                    break;
                }
            }
        }

    }

    /**下载
     *
	 * 0  不确定的中断
	 * 1  完成
	 *-1  失败，需要重试
	 * 2  文件已删除，下一次重新下载
	 *-2  失败，不再重试
	 *-3  文件没有找到
     *
     * */
    private int download(Context context, DownloadListener listener, RichPushListener pushItem) {
        // Return codes follow the table in the Javadoc. Every path that opens a client shuts down
        // its connection manager in a finally block, and that also runs on returns and caught
        // exceptions.
        String url = pushItem.getUrl();
    	String md5 = pushItem.getMd5();
		String path = "";
		String fileName = "";

        // The three item types are tested in order and the first match wins. If none matches, path
        // stays empty and the check below returns -2.
        if(pushItem.isCacheType()){
        	path= StorageUtil.getCacheDir(context);
        	fileName= pushItem.id + strings[12];
        }else if(pushItem.isExternalType()){
        	path= StorageUtil.getExternalDir(context);
        	fileName= pushItem.id;
        }else if(pushItem.isItemCacheType()){
        	path= StorageUtil.getItemCacheDir(context, pushItem.id);
        	fileName= pushItem.id + FileUtils.getExtension(pushItem.getUrl());
        }
        
        //验证一遍url,path,fileName
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)|| TextUtils.isEmpty(fileName)) {
        	new StringBuilder(strings[3]).append(url).append(strings[6]).append(path).append(strings[10])
        			.append(fileName).toString();
        	DebugLog.warn();
        	// A missing url, directory or file name cannot be retried, so it gives -2.
        	return -2;
        }
        
        new StringBuilder(strings[2]).append(url).append(strings[1]).append(path).append(strings[5])
        		.append(fileName).toString();
        DebugLog.debug();

      // 文件目录
       
        File dir = new File(path);
        // Any result from mkdirs is ignored. If the directory still does not exist, opening the
        // file later throws FileNotFoundException, which gives -2.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        long length = 0;
        long downloaded = 0;
        InputStream in = null;
        BufferedInputStream bis = null;
        FileOutputStream fout = null;
        BufferedOutputStream bout = null;
        File file = null;
        long contentLength = 0;
	    HttpEntity entity = null;

        // -1 when no entry exists. Any value of 0 or less is treated as "no progress saved" and
        // starts the full-download branch.
        long totalLength = progressStore.getLong(url, -1);
        if (totalLength <= 0) {
        	file = new File(path, fileName);
            /** 检查文件 */
            if (file.exists() && file.length() > 0) {
            	// A non-empty file from an earlier run is checked against the server before any
            	// data is fetched again.
            	if(file.length() > 0){
            		// No offset is sent, so only the length header of the full response is used.
            		// Its body is never read on this path.
            		HttpGet request = createGetRequest(url, -1);
    				DefaultHttpClient client = createHttpClient();
	                try {
		                HttpResponse response = client.execute(request);
		                contentLength = parseContentLength(response);

		                // The second argument to onComplete is true only on this path, where an
		                // existing file passed verification without a transfer.
		                if (file.length() == contentLength && FileVerifier.verify(md5, file)) {
		                	DebugLog.info();
		                    /* 完成了 */
				            if(listener != null){
				                listener.onComplete(file.getAbsolutePath(), true);
				            }
		                    return 1;
		                }
		                new StringBuilder(strings[0]).append(file.length()).append(strings[11]).append(contentLength)
		                		.toString();
		                DebugLog.debug();
	                    // A failed delete gives -2 instead of 2, because the stale file would
	                    // block every later attempt.
	                    if (file.delete()) {
	                        /* 成功删除了，重新下载 */
	                        return 2;
	                    } else {
	                    	DebugLog.warn();
	                        return -2;
	                    }
	                } catch (ClientProtocolException e) {
	                    /* 协议出错 不尝试下载 */
	                	DebugLog.protocolError();
	                    return -2;
	                } catch (IOException e) {
	                    /* 不知道怎么了 尝试下载 */
	                	DebugLog.ioError();
	                    return -1;
	                } catch (DownloadException e) {
	                    /* 不尝试下载 */
	                	DebugLog.interrupted();
	                    return -2;
	                } finally {
	                	client.getConnectionManager().shutdown();
	                }
            	}else{
            		/* 文件意外的错 误 */
                	DebugLog.warn();
                    return -2;
            	}
            }else{
            	DebugLog.trace();
            }
            
            // The file object was created above, so the file.delete and createNewFile calls below
            // have a target.
            HttpGet request = createGetRequest(url, -1);
            DefaultHttpClient client = createHttpClient();

            /************************************************************************/
            /*                                                                                                                                             */
            /*                              GET_REQUEST                                                              */
            /*                                                                                                                                             */
            /************************************************************************/

            try {
                HttpResponse response = client.execute(request);

                /**
                 * 检查这次的连接情况
                 */
                if (response == null) {
                	DebugLog.error();
                	return 0;
                }
                // Only 200 starts a transfer here. 404 gives -3, and every other status gives -2.
                int state = response.getStatusLine().getStatusCode();  /**连接状态 */
                if (state == 200) {
	                entity = response.getEntity();
                    // A non-streaming entity is rejected with -2 before any length is parsed or
                    // stored.
                    if (!entity.isStreaming()) {
	                    DebugLog.warn();
                        return -2;
                    }
                    // Throws DownloadException when the header is missing or not positive, which
                    // the catch maps to -2.
                    contentLength = parseContentLength(response);

                    // Saved before any bytes arrive. If the stream breaks with an IOException, the
                    // next attempt finds this entry and resumes from the partial file's size.
                    progressStore.putLong(url, contentLength);
                    // The retry budget is reset from the file size each time a full download
                    // starts.
                    pushItem.remainingAttempts = computeRetryCount(contentLength);

                    in = entity.getContent();
                    if (in != null) {
                        bis = new BufferedInputStream(in);
                        // The old file is deleted and recreated so the plain, non-appending
                        // FileOutputStream starts from zero. Whether createNewFile succeeds does
                        // not matter, because opening the stream creates the file anyway.
                        file.delete();
                        file.createNewFile(); // 此处不需要判断执行结果
                        fout = new FileOutputStream(file);
                        bout = new BufferedOutputStream(fout);

                        int bufferSize = 1024;
                        int bytesRead = 0;
                        byte[] buffer = new byte[bufferSize];
                        // Buffered reads come in 1024-byte pieces, and the cancel check runs
                        // before each write, so at most one extra chunk is written after cancelled
                        // is set.
                        while ((bytesRead = bis.read(buffer)) != -1) {
                            if(cancelled) { // 取消下载
                            	DebugLog.error();
                                throw new DownloadException(strings[8]);
                            }
                            bout.write(buffer, 0, bytesRead);
                            downloaded += bytesRead;

                            bytesDownloaded = downloaded;
                            totalBytes = contentLength;
                        }

                        bout.flush();

                        /* 校验下载的文件 */
                        if (file != null && file.length() == contentLength && FileVerifier.verify(md5, file)) {
	                        // The progress entry is removed only after verification, so a partial
	                        // or corrupt file is never reported as complete.
	                        progressStore.remove(url); // 移除进度存储
	                        /* 完成了 */
				            if(listener != null){
				                listener.onComplete(file.getAbsolutePath(), false);
				            }
	                        return 1;
                        }
                    	DebugLog.error();
	                    // The progress entry stays, so after a 2 the next attempt takes the resume
	                    // branch. The file no longer exists there, so it is recreated empty and
	                    // requested from offset 0.
	                    if (file.delete()) {
	                        /* 重新尝试下载 */
	                    	return 2;
	                    } else {
	                    	DebugLog.warn();
	                        return -2;
	                    }
                    } else {
                        /* 数据读取意外错误 建议重新尝试 */
                    	DebugLog.error();
                        return 0;
                    }
                }
                else if (state == 404) {
                    /* 404 文件没有找到 不再尝试 */
                    new StringBuilder(strings[4]).append(url).toString();
	                DebugLog.info();
                    return -3;
                }
                else {
                    new StringBuilder(strings[7]).append(state).toString();
	                DebugLog.error();
                    return -2;
                }
            } catch (NumberFormatException e) {
            	// ClientProtocolException and FileNotFoundException are both subclasses of
            	// IOException, so they must be caught first to give -2 instead of the retryable
            	// -1. Long.valueOf on a malformed length header ends up in the
            	// NumberFormatException catch.
            	DebugLog.protocolError();
                return -2;
            } catch (ClientProtocolException e) {
            	DebugLog.protocolError();
                return -2;
            } catch (IllegalStateException e) {
            	DebugLog.protocolError();
                return -2;
            } catch (FileNotFoundException e) {
            	DebugLog.protocolError();
                return -2;
            } catch (IOException e) {
            	// Only plain I/O failures such as timeouts or dropped connections are treated as
            	// temporary.
            	DebugLog.ioError();
                return -1;
            } catch (DownloadException e) {
            	DebugLog.interrupted();
                return -2;
            } finally {
				// Runs after verification and after any return or exception, so streams are closed
				// and the entity is consumed on every path out of the try.
				closeQuietly(in, bis, fout, bout, entity);
				client.getConnectionManager().shutdown();
            }

        }else{
        	DebugLog.debug();
        	
        	  /************************************************************************/
	       /*                                                                                                                                              */
	       /*                             RESUME DOWNLOAD                                                             */
	       /*                                                                                                                                              */
	       /************************************************************************/

            file = new File(path, fileName);

            // The size of the existing partial file is both the offset to request and the starting
            // value for the byte count.
            if (file.exists()) {
                DebugLog.trace();
                length = file.length();
                downloaded = length;
            }else{
            	DebugLog.trace();
            	length = 0;
				// A missing partial file is recreated empty, so the resume request starts from
				// offset 0.
				try {
					file.createNewFile();
				} catch (IOException e1) {
					DebugLog.protocolError();
					return -2;
				}
            }

            new StringBuilder(strings[9]).append(length).toString();
            DebugLog.debug();

            /**
             * 重新计算尝试此时 */
            if(pushItem.remainingAttempts == -1){
            	// -1 means no budget was ever computed for this item, so one is derived from the
            	// stored total instead of waiting for a fresh 200.
            	DebugLog.info();
            	pushItem.remainingAttempts = computeRetryCount(totalLength);
            }

            // Passing the local size adds the offset header, so the server can send only the bytes
            // after the end of the local file.
            HttpGet request = createGetRequest(url, length);
            DefaultHttpClient client = createHttpClient();
            try {
                HttpResponse response = client.execute(request);

                /**
                 * 检查这次的连接情况 */
                if (response == null) {
                	DebugLog.error();
                	return 0;
                }
                int state = response.getStatusLine().getStatusCode();  /**连接状态 */
                // Both 200 and 206 are accepted, and the length check below decides whether the
                // body really continues the partial file.
                if (state == 200 || state == 206) {
	                entity = response.getEntity();
                    if (!entity.isStreaming()) {
	                    DebugLog.warn();
                        return -2;
                    }

                    // Example: a total of 5000 with 3000 bytes on disk needs a reply of length
                    // 2000. A server that ignores the offset and sends all 5000 bytes fails the
                    // check, because 5000 + 3000 is not 5000.
                    long newLength = parseContentLength(response);
                    if (newLength + downloaded == totalLength) {
                        in = entity.getContent();
                        if (in != null) {
                            bis = new BufferedInputStream(in);

                            // Opened in append mode, so new bytes follow the existing partial
                            // content.
                            fout = new FileOutputStream(file, true);
                            bout = new BufferedOutputStream(fout);

                            int bufferSize = 1024;
                            int bytesRead = 0;
                            byte[] buffer = new byte[bufferSize];
                            while ((bytesRead = bis.read(buffer)) != -1) {
                            	if(cancelled) { // 取消下载
                            		DebugLog.error();
                            		throw new DownloadException(strings[8]);
                            	}
                                bout.write(buffer, 0, bytesRead);
                                downloaded += bytesRead;

                                bytesDownloaded = downloaded;
                                totalBytes = totalLength;
                            }

                            bout.flush();
                            DebugLog.info();

                            /* 校验下载的文件 */
                            if (file != null && file.length() == totalLength && FileVerifier.verify(md5, file)) {
                                progressStore.remove(url); // 移除进度存储
                                /* 完成了 */
					            if(listener != null){
					                listener.onComplete(file.getAbsolutePath(), false);
					            }
                                return 1;
                            }
	                    	DebugLog.error();
		                    if (file.delete()) {
		                        /* 重新尝试下载 */
		                    	return 2;
		                    } else {
		                    	DebugLog.warn();
		                        return -2;
		                    }
                        } else {
                            /* 数据读取意外错误 建议重新尝试 */
                        	DebugLog.error();
                            return 0;
                        }
                    } else {
	                    DebugLog.warn();
	                    // On a length mismatch, both the progress entry and the file are dropped
	                    // and 0 is returned. The next attempt then starts the full-download branch
	                    // from scratch.
	                    progressStore.remove(url); // 移除进度存储 防止出错
	    	            if (!file.delete()) {
		                	DebugLog.warn();
		                }
	    	            return 0;
                    }
                }
                else if (state == 416) {
		            // 416 is the standard HTTP status for an offset the server cannot satisfy. It
		            // gets the same reset as a length mismatch.
		            DebugLog.warn();
		            progressStore.remove(url); // 移除进度存储
		            if (!file.delete()) {
		            	DebugLog.warn();
		            }
		            return 0;
                }
                else if (state == 404) {
                    /* 404 文件没有找到 不再尝试 */
                    new StringBuilder(strings[4]).append(url).toString();
	                DebugLog.info();
                    return -3;
                }
                else {
                    new StringBuilder(strings[7]).append(state).toString();
	                DebugLog.error();
                    return -2;
                }
            } catch (NumberFormatException e) {
            	DebugLog.protocolError();
                return -2;
            } catch (ClientProtocolException e) {
            	DebugLog.protocolError();
                return -2;
            } catch (IllegalStateException e) {
            	DebugLog.protocolError();
                return -2;
            } catch (FileNotFoundException e) {
            	DebugLog.protocolError();
                return -2;
            } catch (IOException e) {
            	DebugLog.ioError();
                return -1;
            } catch (DownloadException e) {
            	DebugLog.interrupted();
                return -2;
            } finally {
				// This cleanup is the same as the full-download branch, including on the cancel
				// path, where DownloadException leaves the file partly written.
				closeQuietly(in, bis, fout, bout, entity);
				client.getConnectionManager().shutdown();
            }
        }
    }

	/**
	 * The wrappers are closed before the raw streams, so closing bout flushes its buffer into fout
	 * first. Each close has its own try, so one failure does not skip the rest. consumeContent
	 * runs last so the entity's stream is released.
	 */
	private static void closeQuietly(InputStream in, BufferedInputStream bis, FileOutputStream fout,
	                                 BufferedOutputStream bout, HttpEntity entity) {
		try {
			if (bout != null) {
                bout.close();
            }
		} catch (IOException e1) {
		}

		try {
			if (fout != null) {
                fout.close();
            }
		} catch (IOException e) {
		}

		try {
			if (bis != null) {
                bis.close();
            }
		} catch (IOException e) {
		}

		try {
			if(in != null) {
                in.close();
            }
		} catch (IOException e) {
		}

		try {
			if(entity != null) {
                entity.consumeContent();
            }
		} catch (IOException e) {
		}
	}
    
	/**
	 * A new client is built for each request with HTTP/1.1, a content charset from strings[19], no
	 * Nagle delay, and 30-second connect and read timeouts. The caller must shut down its
	 * connection manager.
	 */
	private static DefaultHttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, strings[19]);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		return client;
	}
	/**
	 * The two headers from strings[13]/[16] and strings[15]/[18] are always added. A third header,
	 * strings[17] with the value strings[14] plus the offset, is added only when length is
	 * non-negative, so -1 leaves it out.
	 */
	private static HttpGet createGetRequest(String url,long length) {
		HttpGet request = new HttpGet(url);
		request.addHeader(strings[13], strings[16]);

		request.addHeader(strings[15], strings[18]);
		
		if (length >= 0) {

			request.addHeader(strings[17], strings[14] + length + "");
		}
		return request;
	}
	
	/**
	 * Uses the first header whose name is strings[24].
	 */
	private static long parseContentLength(HttpResponse response) throws DownloadException {
		Header header = response.getFirstHeader(strings[24]);
		// A missing header counts as 0, and a non-numeric value throws NumberFormatException. A
		// value of 0 or less throws DownloadException, so callers only ever receive a positive
		// length.
		long contentLength = header == null ? 0 : Long.valueOf(header.getValue());

		if(contentLength > 0){
			return contentLength;
		}else{
			throw new DownloadException(strings[23]);
		}
	}

    /**
     * Maps file size to an attempt count in steps of 10 MiB, with results between 11 and 55.
     */
    private static int computeRetryCount(long contentLength) {
        // Integer division. For example, 9 MiB gives 0, so the count is 10 and the result is 11.
        // 25 MiB gives 2, so 20 and then 22. Anything from 60 MiB up gives at least 6, so 50 and
        // then 55.
        long Mb = contentLength / (1024 * 1024 * 10);
        if (Mb < 1) {
            Mb = 10;
        }
        else if(Mb > 5) {
            Mb = 50;
        }
        else {
            Mb *= 10;
        }

        // The 10% margin is rounded down. All five possible inputs (10 to 50) give exactly 11, 22,
        // 33, 44 or 55.
        return (int)(Mb * 1.1);
    }
    
    /**
     * Set only at the end of the static initializer, after strings has been filled.
     */
    public static boolean ready = false;
    /**
     * Holds 25 entries. The methods here index it for log prefixes, header names and values, the
     * charset and exception messages.
     */
    private static final String[] strings;

    static {
    	String[] s = {
    			"", "", "", "", "", "", "", "", "", "",
    			"", "", "", "", "", "", "", "", "", "",
    			"", "", "", "", ""
    	};

    	// 按字符位置循环异或解密每个字符串
		for (int i = 0; i < s.length; ++i) {
			char[] c = s[i].toCharArray();
			int j = 0;
			while (j < c.length) {
				int xor;
				// The key repeats every five characters, and each character is XORed with the
				// constant for its position modulo 5.
				switch (j % 5) {
					case 0:
						xor = 0x22;
						break;
					case 1:
						xor = 0x5f;
						break;
					case 2:
						xor = 0x2b;
						break;
					case 3:
						xor = 0x57;
						break;
					default:
						xor = 0x25;
						break;
				}
				c[j] ^= xor;
				++j;
			}
			// Interned, so equal decoded strings share one instance.
			s[i] = new String(c).intern();
		}

	 	strings = s;

		// Set last, so ready is true only once strings is fully filled.
		ready = true;
    }
    
	/**
	 * Used for both the connect timeout and the read timeout. The read timeout limits each
	 * blocking read, not the whole transfer.
	 */
	private static final int CONNECTION_TIMEOUT = 30 * 1000;
	private static final int SO_TIMEOUT = CONNECTION_TIMEOUT;
	
	/**
	 * Returns true only for the two codes 2 and 3.
	 */
	public static boolean isSuccessState(int state){
		if(2 == state || 3 == state){
			return true;
		}
		return false;
	}
}
