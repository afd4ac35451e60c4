/*
 * Holds PARAM_SET and maps it to and from its 23-byte payload. Both pack and unpack run payload,
 * which places the float value, the two u8 targets, the 16-byte id and then the u8 type.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * PARAM_SET (23): writes one parameter; the vehicle answers with PARAM_VALUE.
 */
public class ParameterSetMessage extends MavLinkMessage {
    public float paramValue;
    public int targetSystem;
    public int targetComponent;
    public String paramId = "";
    /**
     * A MAV_PARAM_TYPE value that tells how the bits of paramValue are to be read.
     */
    public int paramType;

    public ParameterSetMessage() {
        super(23, 168);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        paramValue = p.f32(paramValue);
        targetSystem = p.u8(targetSystem);
        targetComponent = p.u8(targetComponent);
        paramId = p.chars(paramId, 16);
        paramType = p.u8(paramType);
    }
}
