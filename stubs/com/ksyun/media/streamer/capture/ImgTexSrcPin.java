// Stand-in for the KSY streamer SDK's texture source pin (the SDK can't be had). The real pin
// uploads YUV frames to a texture on the GLRender; the plain GLRender stand-in has no GL, so the
// frames it hands on carry no texture (-1), with the size, the rotation as texture transform, and
// the pts. Frames are handed on on the caller's thread.
package com.ksyun.media.streamer.capture;

import android.opengl.Matrix;

import com.ksyun.media.streamer.framework.ImgTexFormat;
import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.framework.SrcPin;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.nio.ByteBuffer;

public class ImgTexSrcPin extends SrcPin {
    private final GLRender glRender;
    private boolean useSyncMode;
    private ImgTexFormat format;

    public ImgTexSrcPin(GLRender glRender) {
        this.glRender = glRender;
    }

    public void setUseSyncMode(boolean useSyncMode) {
        this.useSyncMode = useSyncMode;
    }

    public void updateYUVFrame(ByteBuffer yuv, ByteBuffer uv, int width, int height, int rotation, long pts) {
        if (format == null || format.width != width || format.height != height) {
            format = new ImgTexFormat(3, width, height);
            onFormatChanged(format);
        }
        float[] matrix = new float[16];
        Matrix.setRotateM(matrix, 0, rotation, 0, 0, 1);
        onFrameAvailable(new ImgTexFrame(format, -1, matrix, pts));
    }
}
