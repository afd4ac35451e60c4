package com.ksyun.media.kmcfilter;

import com.ksyun.media.streamer.framework.SinkPin;
import com.ksyun.media.streamer.framework.SrcPin;

/**
 * A filter node of the streamer pipeline: frames come in through its sink pins and leave through
 * its source pin.
 */
public abstract class BaseFilter {

    public abstract SinkPin getSinkPin(int i);

    /**
     * The main input, pin 0.
     */
    public SinkPin getSinkPin() {
        return getSinkPin(0);
    }

    public abstract int getSinkPinNum();

    public abstract SrcPin getSrcPin();

    public abstract void startShowingMaterial(KMCArMaterial material);
}
