/*
 * Feeds fixed metadata for one path to Robolectric's shadow retriever, probes that path, and
 * checks the media info handed to the listener.
 */
package com.ksyun.media.shortvideo.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProbeMediaInfoToolsTest {
    /**
     * Set by the listener and read after the looper is drained.
     */
    private ProbeMediaInfoTools.MediaInfo info;

    @Test
    public void probeReportsWhatTheRetrieverReads() {
        String path = "/sdcard/Merlin/Merlin/flight.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "8000000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // No audio key is registered, so the probe is expected to find one video stream and no
        // audio stream.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        // AsyncTask's background work runs on the calling thread, so there is no other thread to
        // wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        new ProbeMediaInfoTools().probeMediaInfo(path, new ProbeMediaInfoTools.ProbeMediaInfoListener() {
            @Override
            public void probeMediaInfoFinished(ProbeMediaInfoTools.MediaInfo mediaInfo) {
                info = mediaInfo;
            }
        });
        // Draining the main looper runs the completion step posted there, which calls the
        // listener.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(path, info.url);
        assertEquals(12500, info.duration);
        assertEquals(8000000, info.bitrate);
        assertEquals("video/mp4", info.format.mimeType);
        assertEquals(1, info.videoStreamNum);
        assertEquals(0, info.audioStreamNum);
        assertEquals(1, info.videoStreams.size());
    }
}
