package com.pelmebex.moment.camera.global.state;

import com.icatch.wificam.a.Session;
import com.icatch.wificam.a.c;
import com.icatch.wificam.a.d;
import com.icatch.wificam.a.f;
import com.icatch.wificam.a.g;
import com.icatch.wificam.a.h;
import com.icatch.wificam.a.j;
import com.icatch.wificam.a.l;

/**
 * One camera's session with the camera SDK: opens, checks and ends it, and hands out its handles.
 */
public class GlobalState {
    private Session session;
    private final SdkHandles sdkHandles = new SdkHandles();

    /** Reports the session open, opening a new one when there is none. */
    public boolean isConnected() {
        return checkSession() || prepareSession();
    }

    public boolean isAvailable() {
        return checkSession();
    }

    /** Ends any session and opens a new one; false when the camera can't be reached. */
    public boolean prepareSession() {
        destroySession();
        session = new Session();
        return session.prepare();
    }

    public boolean checkSession() {
        return session != null && session.check();
    }

    public void destroySession() {
        if (session != null) {
            session.destroy();
        }
    }

    /** Ends the session; returns whether one was open. */
    public boolean disconnect() {
        boolean open = checkSession();
        destroySession();
        return open;
    }

    public SdkHandles getSdkHandles() {
        return sdkHandles;
    }

    /**
     * The session's handles under the names CameraManager reads them by. Each throws the SDK's j
     * when there is no open session.
     */
    public class SdkHandles {
        private Session session() {
            if (session == null) {
                throw new com.icatch.wificam.a.a.j("no session");
            }
            return session;
        }

        public f getCameraPlayback() {
            return session().getPlayback();
        }

        public c getCameraControl() {
            return session().getControl();
        }

        public g getPreviewControl() {
            return session().getPreview();
        }

        public l getVideoPlayback() {
            return session().getVideoPlayback();
        }

        public h getPropertyClient() {
            return session().getProperty();
        }

        public d getSettingControl() {
            return session().getInfo();
        }

        public j getCameraState() {
            return session().getState();
        }
    }
}
