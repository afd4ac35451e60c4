package com.icatch.wificam.a.b;

/** Stand-in for the camera maker's SDK (which can't be had): one camera event. */
public class c {
    private final int id;
    private final int value;

    public c(int id, int value) {
        this.id = id;
        this.value = value;
    }

    /** The event id, or the property id of a property-change event. */
    public int a() {
        return id;
    }

    /** The event's value: a file handle, the battery level, a property value. */
    public int b() {
        return value;
    }
}
