package com.icatch.wificam.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the camera maker's SDK (which can't be had): the handle for the files on the
 * camera. Lists, deletes, gives thumbnails, and downloads (written bit by bit, cancellable).
 */
public class f {
    /** A WiFi camera's pace: 4 KB each 10 ms. */
    private static final int CHUNK = 4 << 10;
    private static final long CHUNK_PAUSE_MS = 10;
    private static final long ROUND_TRIP_MS = 60;

    private final Session session;
    private volatile boolean downloading;
    private volatile boolean cancelRequested;

    f(Session session) {
        this.session = session;
    }

    private Camera camera() {
        session.require();
        return Camera.get();
    }

    /** Cancels the download in progress, which then returns false; true also when none runs. */
    public boolean a() {
        camera();
        cancel();
        return true;
    }

    void cancel() {
        if (downloading) {
            cancelRequested = true;
        }
    }

    /** The files of a type (ICH_TYPE_ALL for all), in a new list. */
    public List<com.icatch.wificam.a.b.d> a(com.icatch.wificam.a.b.e type) {
        return camera().list(type);
    }

    public boolean a(com.icatch.wificam.a.b.d file) {
        return camera().delete(file.a());
    }

    /** A small JPEG of the file (a video's first frame), found by handle, after a WiFi round trip. */
    public com.icatch.wificam.a.b.f b(com.icatch.wificam.a.b.d file) {
        byte[] thumbnail = camera().thumbnail(file.a());
        try {
            Thread.sleep(ROUND_TRIP_MS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return frame(thumbnail);
    }

    /** The whole photo (a video's first frame, also a JPEG), found by handle. */
    public com.icatch.wificam.a.b.f c(com.icatch.wificam.a.b.d file) {
        Camera camera = camera();
        byte[] data = camera.content(file.a());
        if (camera.find(file.a()).e() == com.icatch.wificam.a.b.e.ICH_TYPE_VIDEO) {
            int[] first = Pictures.frames(data).get(0);
            byte[] frame = new byte[first[1]];
            System.arraycopy(data, first[0], frame, 0, first[1]);
            data = frame;
        }
        return frame(data);
    }

    private static com.icatch.wificam.a.b.f frame(byte[] jpeg) {
        com.icatch.wificam.a.b.f frame = new com.icatch.wificam.a.b.f();
        frame.a(jpeg.clone());
        frame.setFrameSize(jpeg.length);
        return frame;
    }

    /** Copies the file to path, blocking until done; false when cancelled (the part is deleted). */
    public boolean a(com.icatch.wificam.a.b.d file, String path) {
        byte[] data = camera().content(file.a());
        File target = new File(path);
        cancelRequested = false;
        downloading = true;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            for (int offset = 0; offset < data.length; offset += CHUNK) {
                if (cancelRequested) {
                    out.close();
                    target.delete();
                    return false;
                }
                out.write(data, offset, Math.min(CHUNK, data.length - offset));
                out.flush();
                Thread.sleep(CHUNK_PAUSE_MS);
            }
            out.close();
            return true;
        } catch (IOException ex) {
            throw new com.icatch.wificam.a.a.f("download failed: " + ex.getMessage());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            target.delete();
            return false;
        } finally {
            downloading = false;
            cancelRequested = false;
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
