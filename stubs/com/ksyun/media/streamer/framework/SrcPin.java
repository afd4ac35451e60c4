// Stand-in for the KSY streamer SDK's pipeline output pin (the SDK can't be had): it hands its
// format and frames to every connected SinkPin. A newly connected sink gets the last format.
package com.ksyun.media.streamer.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SrcPin {
    private final List<SinkPin> sinks = new CopyOnWriteArrayList<>();
    private Object format;

    public void connect(SinkPin sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
            if (format != null) {
                sink.onFormatChanged(format);
            }
        }
    }

    public void disconnect(boolean recursive) {
        for (SinkPin sink : sinks) {
            sink.onDisconnect(recursive);
        }
        sinks.clear();
    }

    public void onFormatChanged(Object format) {
        this.format = format;
        for (SinkPin sink : sinks) {
            sink.onFormatChanged(format);
        }
    }

    public void onFrameAvailable(Object frame) {
        for (SinkPin sink : sinks) {
            sink.onFrameAvailable(frame);
        }
    }
}
