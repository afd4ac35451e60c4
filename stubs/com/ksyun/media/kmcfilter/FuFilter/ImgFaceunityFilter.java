// Plain stand-in for the KMC filter library's FaceUnity GL filter (GL and the native Nama SDK,
// not rebuilt): frames pass through unchanged, no material is drawn.
package com.ksyun.media.kmcfilter.FuFilter;

import android.content.Context;

import com.ksyun.media.kmcfilter.BaseFilter;
import com.ksyun.media.kmcfilter.KMCArMaterial;
import com.ksyun.media.streamer.framework.PinAdapter;
import com.ksyun.media.streamer.framework.SinkPin;
import com.ksyun.media.streamer.framework.SrcPin;
import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgFaceunityFilter extends BaseFilter {
    private final PinAdapter adapter = new PinAdapter();

    public ImgFaceunityFilter(Context context, GLRender glRender) {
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
