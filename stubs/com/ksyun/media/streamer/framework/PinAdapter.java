// Stand-in for the KSY streamer SDK's pin adapter (the SDK can't be had): what reaches mSinkPin
// goes out of mSrcPin unchanged.
package com.ksyun.media.streamer.framework;

public class PinAdapter {
    public SrcPin mSrcPin = new SrcPin();
    public SinkPin mSinkPin = new SinkPin() {
        @Override
        public void onFormatChanged(Object format) {
            mSrcPin.onFormatChanged(format);
        }

        @Override
        public void onFrameAvailable(Object frame) {
            mSrcPin.onFrameAvailable(frame);
        }

        @Override
        public void onDisconnect(boolean recursive) {
            if (recursive) {
                mSrcPin.disconnect(true);
            }
        }
    };
}
