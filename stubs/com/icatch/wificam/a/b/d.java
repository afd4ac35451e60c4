package com.icatch.wificam.a.b;

/** Stand-in for the camera maker's SDK (which can't be had): a file on the camera. */
public class d {
    private final int handle;
    private final String name;
    private final String date;
    private final e type;
    private final long size;

    /** A key that names a file by its handle alone. */
    public d(int handle) {
        this(handle, null, null, e.ICH_TYPE_UNKNOWN, 0);
    }

    public d(int handle, String name, String date, e type, long size) {
        this.handle = handle;
        this.name = name;
        this.date = date;
        this.type = type;
        this.size = size;
    }

    /** The file's handle, unique on the camera. */
    public int a() {
        return handle;
    }

    /** The bare file name. */
    public String c() {
        return name;
    }

    /** The date, "yyyyMMddTHHmmss". */
    public String d() {
        return date;
    }

    public e e() {
        return type;
    }

    /** The size in bytes. */
    public long f() {
        return size;
    }
}
