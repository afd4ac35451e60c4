/*
 * Builds each parameter message for the system and component ids the manager reports, packs it and
 * sends it over the manager's connection. Neither method waits for the PARAM_VALUE replies.
 */
package com.pelmebex.moment.command;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.mavlink.common.ParameterListMessage;
import com.pelmebex.moment.mavlink.common.ParameterSetMessage;

/**
 * The vehicle's parameters: PARAM_REQUEST_LIST asks for all of them and PARAM_SET writes one; the
 * vehicle answers each with PARAM_VALUE.
 */
public class ParameterCommand {
    /** MAV_PARAM_TYPE_REAL32. */
    private static final int REAL32 = 9;

    public static void fetchParameters(MavlinkManager drone) {
        ParameterListMessage msg = new ParameterListMessage();
        msg.targetSystem = drone.getSystemId();
        msg.targetComponent = drone.getComponentId();
        drone.getConnection().sendPacket(msg.pack());
    }

    public static void writeParameter(MavlinkManager drone, ParamValue param) {
        ParameterSetMessage msg = new ParameterSetMessage();
        msg.targetSystem = drone.getSystemId();
        msg.targetComponent = drone.getComponentId();
        msg.paramId = param.name;
        // The Double is narrowed to float and tagged REAL32, so every value goes out as a 32-bit
        // float. A null value throws on the unboxing call.
        msg.paramValue = param.value.floatValue();
        msg.paramType = REAL32;
        drone.getConnection().sendPacket(msg.pack());
    }
}
