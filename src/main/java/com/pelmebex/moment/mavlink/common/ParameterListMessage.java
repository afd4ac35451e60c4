package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * PARAM_REQUEST_LIST (21): asks the vehicle for all its parameters, each answered as PARAM_VALUE.
 */
public class ParameterListMessage extends MavLinkMessage {
    public int targetSystem;
    public int targetComponent;

    public ParameterListMessage() {
        super(21, 159);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        targetSystem = p.u8(targetSystem);
        targetComponent = p.u8(targetComponent);
    }
}
