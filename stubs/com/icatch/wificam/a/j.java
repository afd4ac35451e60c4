package com.icatch.wificam.a;

/** Stand-in for the camera maker's SDK (which can't be had): the camera's state. */
public class j {
    private final Session session;

    j(Session session) {
        this.session = session;
    }

    /** Whether a movie is being recorded. */
    public boolean a() {
        session.require();
        return Camera.get().recording();
    }
}
