package com.icatch.wificam.a;

import com.icatch.wificam.a.a.aa;
import com.icatch.wificam.a.a.ad;
import com.icatch.wificam.a.a.ag;
import com.icatch.wificam.a.a.n;
import com.icatch.wificam.a.a.t;
import com.icatch.wificam.a.a.x;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the camera maker's SDK (which can't be had): plays a video on the camera. It
 * decodes the video's Motion-JPEG frames one by one, paced to the video's frame rate, into the
 * caller's RGBA array, with each frame's time. It has no sound.
 */
public class l {
    private final Session session;
    private byte[] data;
    private List<int[]> frames;
    private int position;
    private volatile boolean paused;
    private long nextFrameAt;

    l(Session session) {
        this.session = session;
    }

    /** Stops playing. */
    public boolean a() {
        session.require();
        stop();
        return true;
    }

    synchronized void stop() {
        data = null;
        frames = null;
    }

    /** Starts playing a video, found by handle. */
    public synchronized boolean a(com.icatch.wificam.a.b.d file) {
        session.require();
        Camera camera = Camera.get();
        if (camera.find(file.a()).e() != com.icatch.wificam.a.b.e.ICH_TYPE_VIDEO) {
            throw new n("not a video: " + file.a());
        }
        data = camera.content(file.a());
        frames = Pictures.frames(data);
        position = 0;
        paused = false;
        nextFrameAt = 0;
        return true;
    }

    private void requirePlaying() {
        session.require();
        if (data == null) {
            throw new aa("no video playing");
        }
    }

    /** Seeks to a time in seconds. */
    public synchronized boolean a(double seconds) {
        requirePlaying();
        int frame = (int) (seconds * Camera.VIDEO_FPS);
        if (frame < 0 || frame >= frames.size()) {
            throw new x("no frame at " + seconds + " s");
        }
        position = frame;
        return true;
    }

    public synchronized com.icatch.wificam.a.b.l b() {
        requirePlaying();
        return new com.icatch.wificam.a.b.l(134, Camera.VIDEO_WIDTH, Camera.VIDEO_HEIGHT, 0, Camera.VIDEO_FPS);
    }

    public com.icatch.wificam.a.b.a c() {
        requirePlaying();
        return new com.icatch.wificam.a.b.a(8000, 16, 1);
    }

    /** Whether the video has sound. */
    public boolean d() {
        requirePlaying();
        return false;
    }

    /** The video's length in seconds. */
    public synchronized double e() {
        requirePlaying();
        return frames.size() / (double) Camera.VIDEO_FPS;
    }

    /** Pauses. */
    public boolean f() {
        requirePlaying();
        paused = true;
        return true;
    }

    /** Resumes. */
    public boolean g() {
        requirePlaying();
        paused = false;
        return true;
    }

    /**
     * Writes the next frame, RGBA, into the frame's array and sets its time. Throws t while paused
     * and ad when the next frame is not due within 100 ms (both mean "try again"), ag at the end.
     */
    public boolean a(com.icatch.wificam.a.b.f frame) {
        requirePlaying();
        if (paused) {
            pause(50);
            throw new t("paused");
        }
        long wait = nextFrameAt - System.currentTimeMillis();
        if (wait > 100) {
            pause(100);
            throw new ad("next frame not due");
        }
        pause(wait);
        synchronized (this) {
            if (data == null || position >= frames.size()) {
                throw new ag("end of video");
            }
            int[] at = frames.get(position);
            int size = Pictures.decodeRgba(data, at[0], at[1], frame.a());
            if (size == 0) {
                throw new com.icatch.wificam.a.a.b("frame " + position + " can't be decoded");
            }
            frame.setFrameSize(size);
            frame.setPts(position / (double) Camera.VIDEO_FPS);
            position++;
            nextFrameAt = System.currentTimeMillis() + 1000 / Camera.VIDEO_FPS;
        }
        return true;
    }

    /** Sound: the video has none, so it gives silence. */
    public boolean b(com.icatch.wificam.a.b.f frame) {
        pause(20);
        requirePlaying();
        int size = Math.min(frame.a().length, 320);
        Arrays.fill(frame.a(), 0, size, (byte) 0);
        frame.setFrameSize(size);
        return true;
    }

    private static void pause(long ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
