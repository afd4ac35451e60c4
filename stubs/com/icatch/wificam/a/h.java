package com.icatch.wificam.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera maker's SDK (which can't be had): the camera's properties. The named
 * getters and setters below each serve one property; a(int), b(int), c(int) and a(int, value) serve
 * any property by id. A property the camera lacks throws the SDK's g; a value it doesn't offer is
 * refused with false. Lists the camera has nothing for are empty.
 */
public class h {
    private final Session session;

    h(Session session) {
        this.session = session;
    }

    private Camera camera() {
        session.require();
        return Camera.get();
    }

    private int get(int id) {
        return camera().intValue(id);
    }

    private boolean set(int id, Object value) {
        return camera().set(id, value);
    }

    private List none() {
        camera();
        return new ArrayList();
    }

    /** The light frequencies offered. */
    public List<Integer> a() {
        return (List) camera().choices(Camera.LIGHT_FREQUENCY);
    }

    /** The light frequency (0 is 50 Hz, 1 is 60 Hz). */
    public int b() {
        return get(Camera.LIGHT_FREQUENCY);
    }

    public List c() {
        return none();
    }

    /** The white balance (1 auto, 2 daylight, 3 cloudy, 4 fluorescent, 5 incandescent). */
    public int d() {
        return get(Camera.WHITE_BALANCE);
    }

    public List e() {
        return none();
    }

    /** The capture delay in ms. */
    public int f() {
        return get(Camera.CAPTURE_DELAY);
    }

    public List g() {
        return none();
    }

    public List h() {
        return none();
    }

    /** The time-lapse intervals offered, in seconds (0 is off). */
    public List i() {
        return camera().intervalChoices();
    }

    /** The burst setting (1 off, 2 three, 3 five, 4 ten photos). */
    public int j() {
        return get(Camera.BURST);
    }

    public List k() {
        return none();
    }

    /** The date stamp (1 off, 2 date, 3 date and time). */
    public int l() {
        return get(Camera.DATE_STAMP);
    }

    /** The white balances offered. */
    public List m() {
        return camera().choices(Camera.WHITE_BALANCE);
    }

    /** The time-lapse interval in seconds. */
    public int n() {
        return camera().interval();
    }

    /** The time-lapse durations offered, in minutes (65535 is unlimited). */
    public List o() {
        return camera().durations();
    }

    /** Upside-down, 0 or 1. */
    public int p() {
        return get(Camera.UPSIDE_DOWN);
    }

    /** Slow motion, 0 or 1. */
    public int q() {
        return get(Camera.SLOW_MOTION);
    }

    /** The ids of the properties the camera has. */
    public List r() {
        return camera().supportedIds();
    }

    public List s() {
        return none();
    }

    /** The preview stream's setting: MJPG (64) at the camera's preview size. */
    public com.icatch.wificam.a.b.l t() {
        camera();
        return new com.icatch.wificam.a.b.l(64, Camera.PREVIEW_WIDTH, Camera.PREVIEW_HEIGHT, 500000,
                Camera.PREVIEW_FPS);
    }

    /** How long the preview should be buffered, in ms. */
    public int u() {
        camera();
        return Camera.PREVIEW_CACHE_MS;
    }

    public int a(int propertyId) {
        return get(propertyId);
    }

    /** The values a property may take. */
    public List b(int propertyId) {
        return camera().choices(propertyId);
    }

    public String c(int propertyId) {
        return String.valueOf(camera().value(propertyId));
    }

    public boolean d(int value) {
        return set(Camera.LIGHT_FREQUENCY, value);
    }

    public boolean e(int value) {
        return set(Camera.WHITE_BALANCE, value);
    }

    public boolean f(int value) {
        return set(Camera.CAPTURE_DELAY, value);
    }

    public boolean g(int value) {
        return set(Camera.BURST, value);
    }

    public boolean h(int value) {
        return set(Camera.DATE_STAMP, value);
    }

    public boolean i(int seconds) {
        return camera().setInterval(seconds);
    }

    public boolean j(int value) {
        return set(Camera.UPSIDE_DOWN, value);
    }

    public boolean k(int value) {
        return set(Camera.SLOW_MOTION, value);
    }

    public boolean a(int propertyId, int value) {
        return set(propertyId, value);
    }

    /** Sets a string property; the date-time one takes "yyyyMMddTHHmmss.0" and sets the clock. */
    public boolean a(int propertyId, String value) {
        return set(propertyId, value);
    }

    public boolean setStringPropertyValue(int propertyId, String value) {
        return a(propertyId, value);
    }
}
