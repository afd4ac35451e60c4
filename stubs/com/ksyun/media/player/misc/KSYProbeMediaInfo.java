// Stand-in for the KSY media player SDK's media probe (native ffmpeg, can't be had). It hands on
// to Android's MediaMetadataRetriever: duration (ms), bitrate, container type, one stream entry
// (a MediaFormat with what the retriever tells of it) per video or audio stream, and thumbnails.
package com.ksyun.media.player.misc;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class KSYProbeMediaInfo {
    /** The container's type as the retriever names it (a MIME type such as "video/mp4"). */
    public static class KSYMediaFormat {
        public final String mimeType;

        KSYMediaFormat(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    private long duration;
    private int bitrate;
    private KSYMediaFormat format;
    private final ArrayList videoStreams = new ArrayList();
    private final ArrayList audioStreams = new ArrayList();

    /**
     * Reads the media at url (a file path, or a network URL sent with headers). The retriever has
     * no timeout of its own, so timeoutSec is not applied. Returns false when it can't be read.
     */
    public boolean probeMediaInfo(String url, int timeoutSec, Map headers, boolean fast) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, headers);
            } else {
                retriever.setDataSource(url);
            }
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            bitrate = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            format = mime == null ? null : new KSYMediaFormat(mime);
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                MediaFormat video = new MediaFormat();
                video.setInteger(MediaFormat.KEY_WIDTH, (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                video.setInteger(MediaFormat.KEY_HEIGHT, (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                video.setInteger(MediaFormat.KEY_ROTATION, (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                videoStreams.add(video);
            }
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                audioStreams.add(new MediaFormat());
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            release(retriever);
        }
    }

    public long getMediaDuration() {
        return duration;
    }

    public KSYMediaFormat getMediaFormat() {
        return format;
    }

    public int getMediaBitrate() {
        return bitrate;
    }

    public int getVideoStreamCount() {
        return videoStreams.size();
    }

    public int getAudioStreamCount() {
        return audioStreams.size();
    }

    public ArrayList getVideoStreams() {
        return videoStreams;
    }

    public ArrayList getAudioStreams() {
        return audioStreams;
    }

    /** The frame at timeMs, scaled to width x height when both are given; null when none. */
    public Bitmap getVideoThumbnailAtTime(String path, long timeMs, int width, int height, boolean accurate) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000,
                    accurate ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null || width <= 0 || height <= 0) {
                return frame;
            }
            return Bitmap.createScaledBitmap(frame, width, height, true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    private static long parse(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // nothing to free
        }
    }
}
