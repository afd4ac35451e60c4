package com.icatch.wificam.a;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.ag;

import java.util.Arrays;

/**
 * Stand-in for the camera maker's SDK (which can't be had): the live preview stream. It serves
 * the camera's scene as decoded RGBA frames (codec 134), paced to the stream's frame rate and
 * written into the caller's own array. It has no sound.
 */
public class g {
    private final Session session;
    private volatile boolean running;
    private int width;
    private int height;
    private long nextFrameAt;

    g(Session session) {
        this.session = session;
    }

    /** Starts (or restarts) the stream in a mode, at the parameters' size or the camera's own. */
    public boolean a(com.icatch.wificam.a.b.h param, com.icatch.wificam.a.b.j mode, boolean withoutAudio) {
        return start(param.width(), param.height(), mode);
    }

    /** Starts (or restarts) a custom stream; the stand-in serves it as RGBA at the camera's size. */
    public boolean a(com.icatch.wificam.a.b.b param, com.icatch.wificam.a.b.j mode, boolean withoutAudio) {
        return start(0, 0, mode);
    }

    private synchronized boolean start(int width, int height, com.icatch.wificam.a.b.j mode) {
        session.require();
        this.width = width > 0 ? width : Camera.PREVIEW_WIDTH;
        this.height = height > 0 ? height : Camera.PREVIEW_HEIGHT;
        Camera.get().previewStarted(mode);
        nextFrameAt = 0;
        running = true;
        return true;
    }

    /** Stops the stream. */
    public boolean a() {
        session.require();
        stop();
        return true;
    }

    void stop() {
        running = false;
    }

    private void requireRunning() {
        session.require();
        if (!running) {
            throw new aa("preview stream not running");
        }
    }

    public synchronized com.icatch.wificam.a.b.l b() {
        requireRunning();
        return new com.icatch.wificam.a.b.l(134, width, height, width * height * 4 * Camera.PREVIEW_FPS,
                Camera.PREVIEW_FPS);
    }

    public com.icatch.wificam.a.b.a c() {
        requireRunning();
        return new com.icatch.wificam.a.b.a(8000, 16, 1);
    }

    /** Whether the stream has sound. */
    public boolean d() {
        session.require();
        return false;
    }

    /** Waits for the next frame and writes it, RGBA, into the frame's array. */
    public boolean a(com.icatch.wificam.a.b.f frame) {
        long wait;
        synchronized (this) {
            long now = System.currentTimeMillis();
            wait = Math.max(0, nextFrameAt - now);
            nextFrameAt = Math.max(now, nextFrameAt) + 1000 / Camera.PREVIEW_FPS;
        }
        pause(wait);
        if (!running) {
            throw new ag("preview stream closed");
        }
        session.require();
        byte[] buffer = frame.a();
        if (buffer == null || buffer.length < width * height * 4) {
            throw new com.icatch.wificam.a.a.b("frame buffer smaller than " + width + "x" + height + " RGBA");
        }
        Camera camera = Camera.get();
        frame.setFrameSize(Pictures.drawRgba(buffer, width, height, camera.now(),
                camera.intValue(Camera.UPSIDE_DOWN) == 1));
        frame.setPts(System.currentTimeMillis() / 1000.0);
        return true;
    }

    /** Sound: the stream has none, so it gives silence. */
    public boolean b(com.icatch.wificam.a.b.f frame) {
        pause(20);
        requireRunning();
        int size = Math.min(frame.a().length, 320);
        Arrays.fill(frame.a(), 0, size, (byte) 0);
        frame.setFrameSize(size);
        return true;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
