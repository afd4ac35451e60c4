package com.icatch.wificam.a;

import com.icatch.wificam.a.a.k;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the camera maker's SDK (which can't be had): the camera control handle. Capture,
 * recording, free space, and the event listeners of its session.
 */
public class c {
    private final Session session;
    private final Map<Integer, List<e>> listeners = new HashMap<Integer, List<e>>();
    private final Map<Integer, List<e>> propertyListeners = new HashMap<Integer, List<e>>();

    c(Session session) {
        this.session = session;
    }

    private Camera camera() {
        session.require();
        return Camera.get();
    }

    /** The camera modes the camera has. */
    public List<com.icatch.wificam.a.b.i> a() {
        camera();
        return new ArrayList<com.icatch.wificam.a.b.i>(Arrays.asList(
                com.icatch.wificam.a.b.i.ICH_MODE_VIDEO, com.icatch.wificam.a.b.i.ICH_MODE_TIMELAPSE));
    }

    /** Stops a time-lapse; false when none runs. */
    public boolean b() {
        return camera().stopTimelapse();
    }

    /** How many more photos fit. */
    public int c() {
        return camera().freeShots();
    }

    /** How many more seconds of video fit. */
    public int d() {
        return camera().freeSeconds();
    }

    /** Whether the camera plays its videos back. */
    public boolean e() {
        camera();
        return true;
    }

    /** Starts recording a movie. */
    public boolean f() {
        return camera().startRecording();
    }

    /** Stops recording; the movie is stored. */
    public boolean g() {
        return camera().stopRecording();
    }

    /** Takes a photo now. */
    public boolean h() {
        return camera().capture(0);
    }

    /** Takes a photo after the camera's capture delay. */
    public boolean i() {
        Camera camera = camera();
        return camera.capture(camera.intValue(Camera.CAPTURE_DELAY));
    }

    public boolean a(int eventId, e listener) {
        camera();
        return add(listeners, eventId, listener);
    }

    public boolean b(int eventId, e listener) {
        camera();
        return remove(listeners, eventId, listener);
    }

    /** Adds a listener for changes of a property. */
    public boolean c(int propertyId, e listener) {
        camera();
        return add(propertyListeners, propertyId, listener);
    }

    public boolean d(int propertyId, e listener) {
        camera();
        return remove(propertyListeners, propertyId, listener);
    }

    private synchronized boolean add(Map<Integer, List<e>> map, int id, e listener) {
        List<e> list = map.get(id);
        if (list == null) {
            list = new ArrayList<e>();
            map.put(id, list);
        }
        if (list.contains(listener)) {
            throw new k("listener already added for " + id);
        }
        list.add(listener);
        return true;
    }

    private synchronized boolean remove(Map<Integer, List<e>> map, int id, e listener) {
        List<e> list = map.get(id);
        if (list == null || !list.remove(listener)) {
            throw new com.icatch.wificam.a.a.l("no listener for " + id);
        }
        return true;
    }

    /** Hands an event to this session's listeners for it. */
    void deliver(com.icatch.wificam.a.b.c event, boolean property) {
        List<e> targets;
        synchronized (this) {
            List<e> list = (property ? propertyListeners : listeners).get(event.a());
            if (list == null) {
                return;
            }
            targets = new ArrayList<e>(list);
        }
        for (e listener : targets) {
            try {
                listener.a(event);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }
}
