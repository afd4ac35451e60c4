package com.pelmebex.moment.mavlink.core;

/**
 * Multirotor flight modes by the custom_mode number of the HEARTBEAT, as in ArduCopter's public
 * list. GUANGLIU_LOITER, the optical-flow ("guangliu") hold, is this project's choice: number 22,
 * that of ArduCopter's optical-flow hold (FLOWHOLD).
 */
public enum FlightMode {
    ROTOR_STABILIZE(0, "Stabilize"),
    ROTOR_ALT_HOLD(2, "Alt Hold"),
    ROTOR_LOITER(5, "Loiter"),
    ROTOR_RTL(6, "RTL"),
    ROTOR_LAND(9, "Land"),
    ROTOR_POSHOLD(16, "PosHold"),
    GUANGLIU_LOITER(22, "Guangliu"),
    UNKNOWN(-1, "Unknown");

    /** MAV_TYPE values of rotorcraft: quadrotor, coaxial, helicopter, hexarotor, octorotor, tricopter. */
    private static final int[] ROTOR_TYPES = {2, 3, 4, 13, 14, 15};

    private final int number;
    private final String name;

    FlightMode(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /** The mode a vehicle of this MAV_TYPE reports as customMode; UNKNOWN when there is none. */
    public static FlightMode getMode(long customMode, int type) {
        for (int rotor : ROTOR_TYPES) {
            if (type == rotor) {
                for (FlightMode mode : values()) {
                    if (mode.number == customMode) {
                        return mode;
                    }
                }
            }
        }
        return UNKNOWN;
    }
}
