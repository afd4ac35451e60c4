package com.meltavex.filter;

/** Whether this device is a limited one, which some styles give weaker curves. */
public final class DeviceProfile {

    /** Devices whose app heap is under this are limited. */
    private static final long LIMITED_HEAP = 64L * 1024 * 1024;

    private static boolean limited;

    private DeviceProfile() {
    }

    public static void update() {
        limited = Runtime.getRuntime().maxMemory() < LIMITED_HEAP;
    }

    public static boolean isLimited() {
        return limited;
    }
}
