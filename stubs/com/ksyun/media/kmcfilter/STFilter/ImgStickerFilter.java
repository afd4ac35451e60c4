// Plain stand-in for the KMC filter library's SenseTime GL sticker filter (GL and the native
// SenseAR SDK, not rebuilt): frames pass through unchanged, no material is drawn.
package com.ksyun.media.kmcfilter.STFilter;

import com.ksyun.media.kmcfilter.BaseFilter;
import com.ksyun.media.kmcfilter.KMCArMaterial;
import com.ksyun.media.streamer.framework.PinAdapter;
import com.ksyun.media.streamer.framework.SinkPin;
import com.ksyun.media.streamer.framework.SrcPin;
import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgStickerFilter extends BaseFilter {
    private final PinAdapter adapter = new PinAdapter();

    public ImgStickerFilter(GLRender glRender) {
    }

    @Override
    public SinkPin getSinkPin(int i) {
        return adapter.mSinkPin;
    }

    @Override
    public int getSinkPinNum() {
        return 1;
    }

    @Override
    public SrcPin getSrcPin() {
        return adapter.mSrcPin;
    }

    @Override
    public void startShowingMaterial(KMCArMaterial material) {
    }
}
