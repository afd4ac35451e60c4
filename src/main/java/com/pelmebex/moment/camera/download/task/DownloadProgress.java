package com.pelmebex.moment.camera.download.task;

/**
 * How far one file's download has come: bytes done of the total, and the percent shown.
 */
public class DownloadProgress {
    public int percent = 0;
    public long downloadedSize = 0L;
    public long totalSize = 0L;
}
