/*
 * Holds SET_MODE and maps it to and from its 6-byte payload. Both pack and unpack run payload,
 * which writes the u32 customMode and then the u8 target and the u8 base mode.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * SET_MODE (11): {@code baseMode} 1 (custom mode enabled) makes {@code customMode} the mode.
 */
public class SetModeMessage extends MavLinkMessage {
    public long customMode;
    public int targetSystem;
    public int baseMode;

    public SetModeMessage() {
        super(11, 89);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        customMode = p.u32(customMode);
        targetSystem = p.u8(targetSystem);
        baseMode = p.u8(baseMode);
    }
}
