// Stand-in for the KSY streamer SDK's GL texture frame (the SDK can't be had).
package com.ksyun.media.streamer.framework;

public class ImgTexFrame {
    public final ImgTexFormat format;
    /** -1: no texture */
    public final int textureId;
    /** 4x4 texture transform, or null for none */
    public final float[] texMatrix;
    public final long pts;
    public int flags;

    public ImgTexFrame(ImgTexFormat format, int textureId, float[] texMatrix, long pts) {
        this.format = format;
        this.textureId = textureId;
        this.texMatrix = texMatrix;
        this.pts = pts;
    }
}
