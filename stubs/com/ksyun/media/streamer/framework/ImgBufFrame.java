// Stand-in for the KSY streamer SDK's image-buffer frame (the SDK can't be had).
package com.ksyun.media.streamer.framework;

import java.nio.ByteBuffer;

public class ImgBufFrame {
    public ImgBufFormat format;
    public ByteBuffer buf;
    public long pts;
    public int flags;
}
