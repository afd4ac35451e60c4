/*
 * Imitates the camera entirely in memory, with nothing read from real hardware. The store starts
 * with four photos and two videos dated one and two days back on the camera clock. Its pictures
 * are drawn by Pictures from the time stamp. Bursts, recordings and time-lapses become stored
 * files built from such generated frames. Their events reach the sessions from the single worker
 * thread.
 */
package com.icatch.wificam.a;

import com.icatch.wificam.a.b.e;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the camera maker's SDK (which can't be had): the WiFi camera itself, run in this
 * process with no network. It keeps a file store (JPEG photos, Motion-JPEG videos), a property
 * table, the recording state and a clock, and sends its events to the listeners of every open
 * session from its own thread. Setting the system property {@value #UNREACHABLE} to true makes it
 * unreachable: no session opens, and open sessions get "connection lost" and close. The system
 * property {@value #CARD_BYTES} sets the size of its card (a card smaller than its files is full).
 */
final class Camera {
    static final String UNREACHABLE = "wificam.unreachable";
    static final String CARD_BYTES = "wificam.cardBytes";

    static final int BATTERY = 20481, IMAGE_SIZE = 20483, WHITE_BALANCE = 20485, DATE_TIME = 20497,
            CAPTURE_DELAY = 20498, BURST = 20504, VIDEO_SIZE = 54789, LIGHT_FREQUENCY = 54790,
            DATE_STAMP = 54791, UPSIDE_DOWN = 54804, SLOW_MOTION = 54805, DELAY_MODE = 55280,
            RECORDED_SECONDS = 55293, PROTECT = 55298;

    static final int EVENT_BATTERY = 1, EVENT_STORAGE_FULL = 17, EVENT_VIDEO_OFF = 33,
            EVENT_CAPTURE_DONE = 34, EVENT_CAPTURE_START = 35, EVENT_VIDEO_ON = 36,
            EVENT_FILE_ADDED = 74, EVENT_CONNECTION_LOST = 81, EVENT_TIMELAPSE_STOP = 82,
            EVENT_RECORDING_TIME = 99;

    static final int PREVIEW_WIDTH = 720, PREVIEW_HEIGHT = 400, PREVIEW_FPS = 15, PREVIEW_CACHE_MS = 200;
    static final int VIDEO_WIDTH = 256, VIDEO_HEIGHT = 144, VIDEO_FPS = 4;
    /** Storage size, and the room one photo and one second of video are counted to take. */
    static final long STORAGE_BYTES = 32L << 20, PHOTO_BYTES = 64 << 10, VIDEO_BYTES_PER_SECOND = 16 << 10;
    private static final long DAY = 24L * 3600 * 1000;

    private static Camera instance;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "camera stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final Map<Integer, List<Object>> choices = new HashMap<Integer, List<Object>>();
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();
    private final List<com.icatch.wificam.a.b.d> files = new ArrayList<com.icatch.wificam.a.b.d>();
    private final Map<Integer, byte[]> contents = new HashMap<Integer, byte[]>();
    private final Map<Integer, byte[]> thumbnails = new HashMap<Integer, byte[]>();
    private final List<Integer> intervals = Arrays.asList(0, 3, 5, 10, 30, 60);
    private int interval;
    private int nextHandle = 1;
    private long clockOffsetMs;
    private long recordingSince = -1;
    private long timelapseSince = -1;
    private com.icatch.wificam.a.b.j previewMode;
    private int battery = 100;
    private int ticks;

    static synchronized Camera get() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    static boolean reachable() {
        return !Boolean.getBoolean(UNREACHABLE);
    }

    private Camera() {
        property(IMAGE_SIZE, "4000x3000", "4640x3480", "4000x3000", "3624x2448", "2560x1920");
        property(VIDEO_SIZE, "1920x1080 30", "1920x1080 30", "1920x1080 60", "1280x720 30", "1280x720 60");
        property(WHITE_BALANCE, 1, 1, 2, 3, 5, 4);
        property(BURST, 1, 1, 2, 3, 4);
        property(CAPTURE_DELAY, 0, 0, 2000, 3000, 5000, 10000);
        property(LIGHT_FREQUENCY, 0, 0, 1);
        property(DATE_STAMP, 1, 1, 2, 3);
        property(UPSIDE_DOWN, 0, 0, 1);
        property(SLOW_MOTION, 0, 0, 1);
        property(DELAY_MODE, 0, 0, 1);
        property(PROTECT, "0", "0", "1");
        // Read-only, worked out when read.
        property(DATE_TIME, null);
        property(RECORDED_SECONDS, null);
        property(BATTERY, null);

        long now = now();
        addPhoto(now - 2 * DAY);
        addVideo(now - 2 * DAY + 600000, 4);
        addPhoto(now - 2 * DAY + 3600000);
        addPhoto(now - DAY);
        addVideo(now - DAY + 60000, 6);
        addPhoto(now - DAY + 300000);
        worker.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                tick();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private void property(int id, Object current, Object... allowed) {
        values.put(id, current);
        choices.put(id, Arrays.asList(allowed));
    }

    void attach(Session session) {
        sessions.add(session);
    }

    void detach(Session session) {
        sessions.remove(session);
    }

    /** The camera's clock, which the app sets through DATE_TIME. */
    synchronized long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    // ---- properties

    synchronized List<Integer> supportedIds() {
        return new ArrayList<Integer>(values.keySet());
    }

    synchronized List<Object> choices(int id) {
        supported(id);
        return new ArrayList<Object>(choices.get(id));
    }

    synchronized Object value(int id) {
        supported(id);
        switch (id) {
            case DATE_TIME:
                return new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date(now())) + ".0";
            case RECORDED_SECONDS:
                return recordingSince < 0 ? 0 : (int) ((System.currentTimeMillis() - recordingSince) / 1000);
            case BATTERY:
                return battery;
            default:
                return values.get(id);
        }
    }

    int intValue(int id) {
        Object value = value(id);
        if (!(value instanceof Integer)) {
            throw new com.icatch.wificam.a.a.g("property " + id + " is not a number");
        }
        return (Integer) value;
    }

    /** Sets a property to one of its allowed values; false for any other value. */
    boolean set(int id, Object value) {
        synchronized (this) {
            supported(id);
            if (id == DATE_TIME) {
                return setClock(String.valueOf(value));
            }
            if (!choices.get(id).contains(value)) {
                return false;
            }
            values.put(id, value);
        }
        if (value instanceof Integer) {
            fire(id, (Integer) value, true);
        }
        return true;
    }

    private boolean setClock(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        format.setLenient(false);
        try {
            clockOffsetMs = format.parse(dateTime).getTime() - System.currentTimeMillis();
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private void supported(int id) {
        if (!values.containsKey(id)) {
            throw new com.icatch.wificam.a.a.g("property " + id + " is not supported");
        }
    }

    /** The time-lapse interval, in seconds (0 is off). */
    synchronized List<Integer> intervalChoices() {
        return new ArrayList<Integer>(intervals);
    }

    synchronized int interval() {
        return interval;
    }

    synchronized boolean setInterval(int seconds) {
        if (!intervals.contains(seconds)) {
            return false;
        }
        interval = seconds;
        return true;
    }

    /** The time-lapse durations offered, in minutes (65535 is unlimited). */
    List<Integer> durations() {
        return new ArrayList<Integer>(Arrays.asList(2, 5, 10, 15, 20, 30, 60, 65535));
    }

    private boolean upsideDown() {
        return intValue(UPSIDE_DOWN) == 1;
    }

    // ---- file store

    synchronized List<com.icatch.wificam.a.b.d> list(e type) {
        List<com.icatch.wificam.a.b.d> result = new ArrayList<com.icatch.wificam.a.b.d>();
        for (com.icatch.wificam.a.b.d file : files) {
            if (type == e.ICH_TYPE_ALL || file.e() == type) {
                result.add(file);
            }
        }
        return result;
    }

    synchronized com.icatch.wificam.a.b.d find(int handle) {
        for (com.icatch.wificam.a.b.d file : files) {
            if (file.a() == handle) {
                return file;
            }
        }
        throw new com.icatch.wificam.a.a.n("no file with handle " + handle);
    }

    synchronized boolean delete(int handle) {
        files.remove(find(handle));
        contents.remove(handle);
        thumbnails.remove(handle);
        return true;
    }

    synchronized byte[] content(int handle) {
        find(handle);
        return contents.get(handle);
    }

    synchronized byte[] thumbnail(int handle) {
        find(handle);
        return thumbnails.get(handle);
    }

    private synchronized long usedBytes() {
        long used = 0;
        for (com.icatch.wificam.a.b.d file : files) {
            used += file.f();
        }
        return used;
    }

    /** How many more photos fit. */
    int freeShots() {
        return (int) Math.max(0, (Long.getLong(CARD_BYTES, STORAGE_BYTES) - usedBytes()) / PHOTO_BYTES);
    }

    /** How many more seconds of video fit. */
    int freeSeconds() {
        return (int) Math.max(0, (Long.getLong(CARD_BYTES, STORAGE_BYTES) - usedBytes()) / VIDEO_BYTES_PER_SECOND);
    }

    private com.icatch.wificam.a.b.d addPhoto(long timeMs) {
        String[] size = ((String) value(IMAGE_SIZE)).split("x");
        // Drawn at an eighth of the chosen size, to stay small.
        int width = Integer.parseInt(size[0]) / 8;
        int height = Integer.parseInt(size[1]) / 8;
        boolean flip = upsideDown();
        return store("IMG", "JPG", e.ICH_TYPE_IMAGE, timeMs, Pictures.jpeg(width, height, timeMs, flip),
                Pictures.jpeg(160, 120, timeMs, flip));
    }

    private com.icatch.wificam.a.b.d addVideo(long startMs, int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean flip = upsideDown();
        byte[] first = null;
        for (int i = 0; i < seconds * VIDEO_FPS; i++) {
            byte[] frame = Pictures.jpeg(VIDEO_WIDTH, VIDEO_HEIGHT, startMs + i * 1000L / VIDEO_FPS, flip);
            out.write(frame, 0, frame.length);
            if (first == null) {
                first = frame;
            }
        }
        return store("VID", "MOV", e.ICH_TYPE_VIDEO, startMs, out.toByteArray(), first);
    }

    private synchronized com.icatch.wificam.a.b.d store(String prefix, String extension, e type, long timeMs,
                                                       byte[] data, byte[] thumbnail) {
        int handle = nextHandle++;
        String name = String.format(Locale.US, "%s_%04d.%s", prefix, handle, extension);
        String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date(timeMs));
        com.icatch.wificam.a.b.d file = new com.icatch.wificam.a.b.d(handle, name, date, type, data.length);
        files.add(file);
        contents.put(handle, data);
        thumbnails.put(handle, thumbnail);
        return file;
    }

    // ---- capture and recording

    void previewStarted(com.icatch.wificam.a.b.j mode) {
        synchronized (this) {
            previewMode = mode;
        }
    }

    /**
     * Takes the photos of one shot (as many as the burst setting says) after the delay, or starts a
     * time-lapse when the preview is in time-lapse mode.
     */
    boolean capture(long delayMs) {
        synchronized (this) {
            if (recordingSince >= 0 || timelapseSince >= 0) {
                return false;
            }
            if (freeShots() < 1) {
                throw new com.icatch.wificam.a.a.d("storage full");
            }
            if (previewMode == com.icatch.wificam.a.b.j.ICH_TIMELAPSE_STILL_PREVIEW_MODE) {
                timelapseSince = System.currentTimeMillis();
                return true;
            }
        }
        worker.schedule(new Runnable() {
            public void run() {
                send(EVENT_CAPTURE_START, 0, false);
                int burst = intValue(BURST);
                int count = burst == 2 ? 3 : burst == 3 ? 5 : burst == 4 ? 10 : 1;
                for (int n = 0; n < count && freeShots() > 0; n++) {
                    send(EVENT_FILE_ADDED, addPhoto(now()).a(), false);
                }
                send(EVENT_CAPTURE_DONE, 0, false);
                if (freeShots() < 1) {
                    send(EVENT_STORAGE_FULL, 0, false);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
        return true;
    }

    synchronized boolean recording() {
        return recordingSince >= 0;
    }

    boolean startRecording() {
        synchronized (this) {
            if (recordingSince >= 0 || timelapseSince >= 0 || freeSeconds() <= 0) {
                return false;
            }
            recordingSince = System.currentTimeMillis();
        }
        fire(EVENT_VIDEO_ON, 0, false);
        fire(EVENT_RECORDING_TIME, 0, false);
        return true;
    }

    boolean stopRecording() {
        long since;
        synchronized (this) {
            since = recordingSince;
            recordingSince = -1;
        }
        return since >= 0 && finish(since, EVENT_VIDEO_OFF);
    }

    boolean stopTimelapse() {
        long since;
        synchronized (this) {
            since = timelapseSince;
            timelapseSince = -1;
        }
        return since >= 0 && finish(since, EVENT_TIMELAPSE_STOP);
    }

    /** Ends a recording or time-lapse begun at since: the event at once, then the new video. */
    private boolean finish(long since, int event) {
        long elapsed = System.currentTimeMillis() - since;
        final long startMs = now() - elapsed;
        final int seconds = (int) Math.max(1, Math.round(elapsed / 1000.0));
        fire(event, 0, false);
        worker.execute(new Runnable() {
            public void run() {
                send(EVENT_FILE_ADDED, addVideo(startMs, seconds).a(), false);
            }
        });
        return true;
    }

    // ---- events

    /** Sends an event (or a property change) to every open session from the camera's thread. */
    private void fire(final int id, final int value, final boolean property) {
        worker.execute(new Runnable() {
            public void run() {
                send(id, value, property);
            }
        });
    }

    private void send(int id, int value, boolean property) {
        com.icatch.wificam.a.b.c event = new com.icatch.wificam.a.b.c(id, value);
        for (Session session : sessions) {
            session.control.deliver(event, property);
        }
    }

    /** Once a second: notices the camera going out of reach, and drains the battery slowly. */
    private void tick() {
        if (sessions.isEmpty()) {
            return;
        }
        if (!reachable()) {
            send(EVENT_CONNECTION_LOST, 0, false);
            for (Session session : sessions) {
                session.destroy();
            }
        } else if (++ticks % 60 == 0 && battery > 0) {
            synchronized (this) {
                battery--;
            }
            send(EVENT_BATTERY, battery, false);
            send(BATTERY, battery, true);
        }
    }
}
