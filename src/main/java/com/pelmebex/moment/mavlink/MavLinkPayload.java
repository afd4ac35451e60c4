package com.pelmebex.moment.mavlink;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * A MAVLink payload taken field by field in wire order, little-endian. One field list serves both
 * ways: when writing, each call puts the value given and returns it; when reading, it returns the
 * value read. Reading past the packet's length gives zeros.
 */
public class MavLinkPayload {
    private static final Charset TEXT = Charset.forName("UTF-8");

    private final ByteBuffer buffer;
    private final boolean writing;

    public MavLinkPayload(byte[] payload, boolean writing) {
        this.buffer = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        this.writing = writing;
    }

    /** Bytes taken so far. */
    public int position() {
        return buffer.position();
    }

    public int u8(int value) {
        return s8(value) & 0xff;
    }

    public int s8(int value) {
        if (writing) {
            buffer.put((byte) value);
            return value;
        }
        return buffer.get();
    }

    public int u16(int value) {
        return s16(value) & 0xffff;
    }

    public int s16(int value) {
        if (writing) {
            buffer.putShort((short) value);
            return value;
        }
        return buffer.getShort();
    }

    public long u32(long value) {
        return s32((int) value) & 0xffffffffL;
    }

    public int s32(int value) {
        if (writing) {
            buffer.putInt(value);
            return value;
        }
        return buffer.getInt();
    }

    public long u64(long value) {
        if (writing) {
            buffer.putLong(value);
            return value;
        }
        return buffer.getLong();
    }

    public float f32(float value) {
        if (writing) {
            buffer.putFloat(value);
            return value;
        }
        return buffer.getFloat();
    }

    /** A char[length] field: cut or padded with NULs when writing, ending at the first NUL when read. */
    public String chars(String value, int length) {
        byte[] bytes = new byte[length];
        if (writing) {
            byte[] text = value.getBytes(TEXT);
            System.arraycopy(text, 0, bytes, 0, Math.min(length, text.length));
            buffer.put(bytes);
            return value;
        }
        buffer.get(bytes);
        int end = 0;
        while (end < length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, TEXT);
    }
}
