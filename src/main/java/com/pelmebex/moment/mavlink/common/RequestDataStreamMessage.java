/*
 * Holds REQUEST_DATA_STREAM and maps it to and from its 6-byte payload. Both pack and unpack run
 * payload, which puts the u16 rate first and then the four u8 fields, because MAVLink orders
 * fields by size.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * REQUEST_DATA_STREAM (66): {@code startStop} 1 starts stream {@code reqStreamId} (0: all) at {@code reqMessageRate} Hz, 0 stops it.
 */
public class RequestDataStreamMessage extends MavLinkMessage {
    /**
     * Example: 10 with startStop 1 asks for ten messages a second.
     */
    public int reqMessageRate;
    public int targetSystem;
    public int targetComponent;
    public int reqStreamId;
    public int startStop;

    public RequestDataStreamMessage() {
        super(66, 148);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        reqMessageRate = p.u16(reqMessageRate);
        targetSystem = p.u8(targetSystem);
        targetComponent = p.u8(targetComponent);
        reqStreamId = p.u8(reqStreamId);
        startStop = p.u8(startStop);
    }
}
