/*
 * Downloads one URL per call on a new thread and saves it under the URL's last path segment. Files
 * go to the app's external files directory, or the internal one when that is unavailable.
 * Progress, success and failure go to the caller's callback on that same download thread, so UI
 * work must be posted elsewhere.
 */
package com.ksyun.media.kmcfilter;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到应用的外部文件目录（没有时用内部文件目录），回调在下载线程上执行
 */
public class KMCDownloader {
    public static final int ERROR_IO = -1;

    private final Context context;
    /**
     * Both timeouts are in milliseconds and passed to HttpURLConnection, where 0 means wait
     * without limit.
     */
    private int connectTimeout = 0;
    private int timeout = 0;

    public interface DownloadCallback {
        void onSuccess(String filePath);

        /**
         * @param progress 0到1
         * @param totalSize 字节数，未知时为-1
         */
        void onProgress(float progress, int totalSize);

        /**
         * @param errorCode HTTP状态码，或ERROR_IO
         */
        void onFailure(int errorCode, String message);
    }

    public KMCDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConnectTimeout(int ct) {
        connectTimeout = ct;
    }

    public void setTimeout(int t) {
        timeout = t;
    }

    public void download(final String url, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The timeout fields are read here on the download thread when the connection is
                // opened.
                fetch(url, callback);
            }
        }, "KMCDownloader").start();
    }

    private void fetch(String url, DownloadCallback callback) {
        HttpURLConnection conn = null;
        File dir = context.getExternalFilesDir(null);
        // A download whose URL ends in the same segment as an earlier one is written to the same
        // file name.
        File file = new File(dir != null ? dir : context.getFilesDir(), Uri.parse(url).getLastPathSegment());
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(timeout);
            int code = conn.getResponseCode();
            // Any status other than 200, redirects and 206 included, is reported with that code
            // and no file is written.
            if (code != 200) {
                callback.onFailure(code, conn.getResponseMessage());
                return;
            }
            // getContentLength gives -1 when the server sends no length.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Fractions are reported only for a known length, for example 4096 of 16384 bytes
                // gives 0.25.
                if (total > 0) {
                    callback.onProgress((float) done / total, total);
                }
            }
            out.close();
            in.close();
            // This final report is sent even when the length was unknown, so progress always ends
            // at 1.
            callback.onProgress(1f, total);
            callback.onSuccess(file.getAbsolutePath());
        } catch (IOException e) {
            // A partly written file is deleted before the failure is reported, so onSuccess is the
            // only case that leaves a file behind.
            file.delete();
            callback.onFailure(ERROR_IO, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
