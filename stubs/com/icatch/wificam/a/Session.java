package com.icatch.wificam.a;

/**
 * Stand-in for the camera maker's SDK (which can't be had): a session with the camera. It opens
 * unless the camera is unreachable (see Camera), and hands out the camera's handles while open;
 * a handle of a closed session throws the SDK's j.
 */
public class Session {
    private volatile boolean open;
    final c control = new c(this);
    private final f playback = new f(this);
    private final g preview = new g(this);
    private final h property = new h(this);
    private final j state = new j(this);
    private final l video = new l(this);
    private final d info = new d();

    /** Opens the session; false when the camera can't be reached. */
    public boolean prepare() {
        if (open) {
            return true;
        }
        if (!Camera.reachable()) {
            return false;
        }
        Camera.get().attach(this);
        open = true;
        return true;
    }

    /** Whether the session is open and the camera still reachable. */
    public boolean check() {
        return open && Camera.reachable();
    }

    /** Closes the session: stops its streams and its download, and drops its listeners. */
    public void destroy() {
        if (!open) {
            return;
        }
        open = false;
        preview.stop();
        video.stop();
        playback.cancel();
        Camera.get().detach(this);
    }

    void require() {
        if (!open) {
            throw new com.icatch.wificam.a.a.j("no open session");
        }
        if (!Camera.reachable()) {
            throw new com.icatch.wificam.a.a.j("camera unreachable");
        }
    }

    public c getControl() {
        require();
        return control;
    }

    public f getPlayback() {
        require();
        return playback;
    }

    public g getPreview() {
        require();
        return preview;
    }

    public h getProperty() {
        require();
        return property;
    }

    public j getState() {
        require();
        return state;
    }

    public l getVideoPlayback() {
        require();
        return video;
    }

    public d getInfo() {
        require();
        return info;
    }
}
