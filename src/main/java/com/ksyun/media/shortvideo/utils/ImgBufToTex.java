/*
 * Bridges image-buffer frames to GL textures: frames arriving at the sink pin are pushed through
 * an ImgTexSrcPin built on the given GLRender. Frames with flag bit 4 set carry no pixel data
 * onward; they become texture frames with texture id -1 that keep the size, pts and that flag.
 * Every other frame's buffer goes to updateYUVFrame with its orientation turned by 180 degrees.
 */
package com.ksyun.media.shortvideo.utils;

import com.ksyun.media.streamer.capture.ImgTexSrcPin;
import com.ksyun.media.streamer.framework.ImgBufFormat;
import com.ksyun.media.streamer.framework.ImgBufFrame;
import com.ksyun.media.streamer.framework.ImgTexFormat;
import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.framework.SinkPin;
import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgBufToTex {

    private static final String TAG = "ImgBufToTex";

    /**
     * Public and also returned by getSinkPin; upstream pins connect here.
     */
    public SinkPin mSinkPin = new ImgBufSinkPin();

    public ImgTexSrcPin mSrcPin;

    public class ImgBufSinkPin extends SinkPin {
        public ImgBufSinkPin() {
        }

        @Override
        public void onDisconnect(boolean recursive) {
            // Only a recursive disconnect is passed on downstream to the source pin.
            if (recursive) {
                ImgBufToTex.this.mSrcPin.disconnect(true);
            }
        }

        @Override
        public void onFormatChanged(Object format) {
            // Only checks the format type; nothing from the format is stored here.
            if (!(format instanceof ImgBufFormat)) {
                throw new IllegalArgumentException("Must connect filter with ImgBufFormat!");
            }
        }

        public void onFrameAvailable(ImgBufFrame imgBufFrame) {
            if ((imgBufFrame.flags & 4) != 0) {
                // Texture id -1 and a null buffer mean no image is uploaded; width, height and pts
                // are copied from the buffer frame.
                ImgTexFrame imgTexFrame = new ImgTexFrame(new ImgTexFormat(3, imgBufFrame.format.width, imgBufFrame.format.height), -1, null, imgBufFrame.pts);
                imgTexFrame.flags |= 4;
                ImgBufToTex.this.mSrcPin.onFrameAvailable(imgTexFrame);
                return;
            }
            // Final rotation is orientation + 180. Orientation 0 or 360 gives 360, 90 gives 270, and 450
            // gives 270 as well.
            int orientation = imgBufFrame.format.orientation % 360 == 0 ? 180 : imgBufFrame.format.orientation % 360;
            // A negative orientation keeps its sign under %, so -90 becomes 90 after the sign flip
            // check fails and then -90 + 180 = 90.
            ImgBufToTex.this.mSrcPin.updateYUVFrame(imgBufFrame.buf, null, imgBufFrame.format.width, imgBufFrame.format.height, orientation + 180, imgBufFrame.pts);
        }

        @Override
        public void onFrameAvailable(Object frame) {
            // The generic entry point casts, so any frame that is not an ImgBufFrame throws
            // ClassCastException.
            onFrameAvailable((ImgBufFrame) frame);
        }
    }

    public ImgBufToTex(GLRender glRender) {
        this.mSrcPin = new ImgTexSrcPin(glRender);
        // The source pin is switched to sync mode before any frame can arrive.
        this.mSrcPin.setUseSyncMode(true);
    }

    public SinkPin getSinkPin() {
        return this.mSinkPin;
    }
}
