/*
 * Reads media metadata off the main thread and hands it back through a listener. probeMediaInfo
 * starts an AsyncTask whose background step runs KSYProbeMediaInfo on the url and copies duration,
 * format, bitrate, stream counts and stream lists into a new MediaInfo; onPostExecute then gives
 * that object to the listener. Thumbnail extraction is separate and runs synchronously on the
 * calling thread.
 */
package com.ksyun.media.shortvideo.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ksyun.media.player.misc.KSYProbeMediaInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ProbeMediaInfoTools {

    /**
     * Filled only by ProbeTask, one new instance per probe of a non-empty url.
     */
    public class MediaInfo {

        public String url;

        public long duration;

        public int bitrate;

        /**
         * Lists exactly as returned by KSYProbeMediaInfo, with no copying or typing here.
         */
        public ArrayList videoStreams;

        public ArrayList audioStreams;

        public KSYProbeMediaInfo.KSYMediaFormat format;

        /**
         * Stays 0 unless a probe sets it.
         */
        public int videoStreamNum = 0;

        public int audioStreamNum = 0;

        public MediaInfo() {
        }
    }

    public interface ProbeMediaInfoListener {
        void probeMediaInfoFinished(MediaInfo mediaInfo);
    }

    private class ProbeTask extends AsyncTask<String, Void, String> {

        /**
         * May be null, in which case the result is dropped.
         */
        private  ProbeMediaInfoListener mListener;

        /**
         * Stays null for an empty or null url, so the listener then receives null.
         */
        private MediaInfo mMediaInfo;

        public ProbeTask(ProbeMediaInfoListener probeMediaInfoListener) {
            this.mListener = probeMediaInfoListener;
        }

        /**
         * Runs on the background thread through doInBackground; the return value is always null
         * because the result travels in mMediaInfo.
         */
        protected String probe(String... params) {
            String url = params[0];
            if (!TextUtils.isEmpty(url)) {
                KSYProbeMediaInfo info = new KSYProbeMediaInfo();
                HashMap map = new HashMap();
                // A Referer header is passed to the prober in this map.
                map.put("Referer", "http://www.test.com");
                info.probeMediaInfo(url, 10, map, true);
                this.mMediaInfo = new MediaInfo();
                this.mMediaInfo.url = url;
                this.mMediaInfo.duration = info.getMediaDuration();
                this.mMediaInfo.format = info.getMediaFormat();
                this.mMediaInfo.bitrate = info.getMediaBitrate();
                this.mMediaInfo.videoStreamNum = info.getVideoStreamCount();
                this.mMediaInfo.audioStreamNum = info.getAudioStreamCount();
                this.mMediaInfo.videoStreams = info.getVideoStreams();
                this.mMediaInfo.audioStreams = info.getAudioStreams();
            }
            return null;
        }

        /**
         * The result argument is ignored; the listener only gets mMediaInfo.
         */
        protected void notifyFinished(String result) {
            if (this.mListener != null) {
                this.mListener.probeMediaInfoFinished(this.mMediaInfo);
            }
        }

        @Override
        protected String doInBackground(String[] params) {
            return probe(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask runs this on the main thread, so the listener is called there.
            notifyFinished(result);
        }
    }

    /**
     * Builds a new prober on every call and blocks the calling thread until it returns.
     */
    public Bitmap getVideoThumbnailAtTime(String path, long time, int width, int height, boolean accurate) {
        return new KSYProbeMediaInfo().getVideoThumbnailAtTime(path, time, width, height, accurate);
    }

    public void probeMediaInfo(String url, ProbeMediaInfoListener probeMediaInfoListener) {
        // A new task per call because an AsyncTask can run only once; execute should be called
        // from the main thread.
        new ProbeTask(probeMediaInfoListener).execute(url);
    }
}
