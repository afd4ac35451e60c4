/*
 * Holds RC_CHANNELS_OVERRIDE and maps it to and from its 18-byte payload. Both pack and unpack run
 * payload, which visits the eight u16 channels and then the two u8 targets.
 */
package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * RC_CHANNELS_OVERRIDE (70): {@code channels} are chan1_raw..chan8_raw in us (0: release the channel).
 */
public class RcOverrideMessage extends MavLinkMessage {
    public int[] channels = new int[8];
    public int targetSystem;
    public int targetComponent;

    public RcOverrideMessage() {
        super(70, 124);
    }

    @Override
    protected void payload(MavLinkPayload p) {
        // The loop runs over the array's length, so an array of another size changes the size of
        // the payload.
        for (int i = 0; i < channels.length; i++) {
            channels[i] = p.u16(channels[i]);
        }
        targetSystem = p.u8(targetSystem);
        targetComponent = p.u8(targetComponent);
    }
}
