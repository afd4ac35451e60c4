/*
 * Holds a COMMAND_LONG and maps it to and from its 33-byte payload. Both pack and unpack run
 * payload, which visits the seven floats, then the u16 command, then the three u8 fields, the wire
 * order MAVLink sets by field size.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * COMMAND_LONG (76): a MAV_CMD {@code command} with its seven parameters.
 */
public class CommandLongMessage extends MavLinkMessage {
    public float param1;
    public float param2;
    public float param3;
    public float param4;
    public float param5;
    public float param6;
    public float param7;
    public int command;
    public int targetSystem;
    public int targetComponent;
    public int confirmation;

    public CommandLongMessage() {
        super(76, 152);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        param1 = p.f32(param1);
        param2 = p.f32(param2);
        param3 = p.f32(param3);
        param4 = p.f32(param4);
        param5 = p.f32(param5);
        param6 = p.f32(param6);
        param7 = p.f32(param7);
        command = p.u16(command);
        targetSystem = p.u8(targetSystem);
        targetComponent = p.u8(targetComponent);
        // Zero on a first send; MAVLink expects it raised by one on each resend of the same
        // command.
        confirmation = p.u8(confirmation);
    }
}
