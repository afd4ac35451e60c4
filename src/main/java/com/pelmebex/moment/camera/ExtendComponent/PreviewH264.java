/*
 * Shows a camera's live H.264 preview. startPreview supplies the stream and the surface callbacks
 * report whether there is a surface, and whichever of the two comes second starts a DecodeThread.
 * The thread sets up a MediaCodec AVC decoder on this view's surface, then loops: it pulls a frame
 * from the stream, queues it as decoder input and renders any decoded output, until stopRequested
 * is set. stopPreview, which also runs when the surface is destroyed, sets that flag, waits for
 * the thread to end and drops the stream.
 */
package com.pelmebex.moment.camera.ExtendComponent;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.icatch.wificam.a.b.f;
import com.icatch.wificam.a.b.l;
import com.icatch.wificam.a.g;
import com.pelmebex.moment.camera.control2.CameraManager;

/**
 * Live preview of an H.264 stream (stream codec 41): a decode thread reads the stream's frames
 * (NAL units) and hands them to a MediaCodec decoder that draws onto this view's surface. Like
 * PreviewMjpg, it starts when both startPreview has been called and the surface exists.
 */
public class PreviewH264 extends SurfaceView implements SurfaceHolder.Callback {
    private g stream;
    private DecodeThread decodeThread;
    private boolean hasSurface = false;

    public PreviewH264(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * The stream is kept even when there is no surface yet, so surfaceCreated can start decoding
     * later; the null check stops a second call from starting a second decoder.
     */
    public void startPreview(CameraManager camera) {
        stream = camera.getPreviewControl();
        if (decodeThread == null && hasSurface) {
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }

    /** Ends the decode thread and waits for it. */
    public boolean stopPreview() {
        if (decodeThread != null) {
            decodeThread.stopRequested = true;
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            decodeThread = null;
        }
        // Because the stream is dropped here, a recreated surface does not restart decoding until
        // startPreview is called again.
        stream = null;
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (stream != null && decodeThread == null) {
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        // The decoder draws onto this surface, so the thread is stopped and joined before the
        // surface goes away.
        stopPreview();
    }

    private class DecodeThread extends Thread {
        volatile boolean stopRequested = false;

        @Override
        public void run() {
            MediaCodec decoder = null;
            try {
                l format = stream.b();
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                decoder.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, format.c(), format.d()),
                        getHolder().getSurface(), null, 0);
                decoder.start();
                // The value passed to f is width × height × 3 / 2, taken from the values given to
                // the decoder as width and height; for example, 1280 × 720 gives 1,382,400.
                f frame = new f(format.c() * format.d() * 3 / 2);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (!stopRequested) {
                    boolean got;
                    try {
                        got = stream.a(frame);
                    } catch (com.icatch.wificam.a.a.ad e) {
                        got = false; // no frame yet
                    }
                    if (got && frame.b() > 0) {
                        // Waits up to 10 ms (the timeout is in microseconds) for a free input
                        // buffer. If none frees up in that time, this frame is skipped.
                        int input = decoder.dequeueInputBuffer(10000);
                        if (input >= 0) {
                            decoder.getInputBuffer(input).put(frame.a(), 0, frame.b());
                            // The frame's time is multiplied by a million because queueInputBuffer
                            // takes its presentation time in microseconds.
                            decoder.queueInputBuffer(input, 0, frame.b(), (long) (frame.c() * 1000000), 0);
                        }
                    }
                    // Polls without waiting. Negative results, such as try-again-later or a format
                    // change, are passed over, and releasing with true renders the buffer onto the
                    // surface.
                    int output = decoder.dequeueOutputBuffer(info, 0);
                    if (output >= 0) {
                        decoder.releaseOutputBuffer(output, true);
                    }
                }
            } catch (Exception e) {
                // The stream ended or the decoder could not run: the preview stops.
                Log.e("PreviewH264", "decode stopped", e);
            } finally {
                // Runs on every exit from the thread, so the decoder is released whether the loop
                // stopped normally or failed.
                if (decoder != null) {
                    decoder.release();
                }
            }
        }
    }
}
