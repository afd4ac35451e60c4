/*
 * Holds PARAM_VALUE and maps it to and from its 25-byte payload. Both pack and unpack run payload,
 * which visits the fields in wire order: float value, two u16 counters, the 16-byte id and the u8
 * type.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * PARAM_VALUE (22): one parameter of the vehicle.
 */
public class ParameterValueMessage extends MavLinkMessage {
    public float paramValue;
    public int paramCount;
    /**
     * Zero-based: with paramCount 300, the last entry has index 299.
     */
    public int paramIndex;
    public String paramId = "";
    public int paramType;

    public ParameterValueMessage() {
        super(22, 220);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        paramValue = p.f32(paramValue);
        paramCount = p.u16(paramCount);
        paramIndex = p.u16(paramIndex);
        paramId = p.chars(paramId, 16);
        paramType = p.u8(paramType);
    }
}
