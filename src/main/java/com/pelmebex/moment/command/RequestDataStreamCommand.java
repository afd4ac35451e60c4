package com.pelmebex.moment.command;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.mavlink.common.RequestDataStreamMessage;

/**
 * Asks the vehicle for its telemetry: REQUEST_DATA_STREAM to the given system and component, for a
 * stream (0: all) to start (1) or stop (0), at {@link #RATE_HZ}.
 */
public class RequestDataStreamCommand {
    static final int RATE_HZ = 2;

    public static void send(MavlinkManager drone, byte targetSystem, byte targetComponent, int streamId, int startStop) {
        RequestDataStreamMessage msg = new RequestDataStreamMessage();
        msg.targetSystem = targetSystem;
        msg.targetComponent = targetComponent;
        msg.reqStreamId = streamId;
        msg.startStop = startStop;
        msg.reqMessageRate = RATE_HZ;
        drone.getConnection().sendPacket(msg.pack());
    }
}
