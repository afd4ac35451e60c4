// Stand-in for the KSY streamer SDK's pipeline input pin (the SDK can't be had): it receives
// the format and the frames a connected SrcPin hands over.
package com.ksyun.media.streamer.framework;

public abstract class SinkPin {
    public abstract void onFormatChanged(Object format);

    public abstract void onFrameAvailable(Object frame);

    /** recursive: pass the disconnect on downstream. */
    public void onDisconnect(boolean recursive) {
    }
}
