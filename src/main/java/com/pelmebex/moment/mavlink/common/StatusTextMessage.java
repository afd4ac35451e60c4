package com.pelmebex.moment.mavlink.common;

import com.pelmebex.moment.mavlink.MavLinkPayload;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;

/**
 * STATUSTEXT (253): {@code severity} is MAV_SEVERITY (3 error, 4 warning).
 */
public class StatusTextMessage extends MavLinkMessage {
    public int severity;
    public String text = "";

    public StatusTextMessage() {
        super(253, 83);
    }

    /** The text up to its first NUL. */
    public String getText() {
        return text;
    }

    @Override
    protected void payload(MavLinkPayload p) {
        severity = p.u8(severity);
        text = p.chars(text, 50);
    }
}
