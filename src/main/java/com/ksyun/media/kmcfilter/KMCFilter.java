/*
 * Puts whichever effect filter the authorized module calls for behind a fixed pair of pass-through
 * adapters, so callers connect to pins that never change while the inner filter is swapped. When
 * there is no material or no filter, inputAdapter feeds outputAdapter directly.
 * startShowingMaterial rewires input to filter to output, and only does so once authorization
 * holds.
 */
package com.ksyun.media.kmcfilter;

import android.content.Context;

import com.ksyun.media.kmcfilter.FuFilter.ImgFaceunityFilter;
import com.ksyun.media.kmcfilter.STFilter.ImgStickerFilter;
import com.ksyun.media.streamer.framework.PinAdapter;
import com.ksyun.media.streamer.framework.SinkPin;
import com.ksyun.media.streamer.framework.SrcPin;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KMCFilter extends BaseFilter {
    private static final String TAG = "KMCFilter";

    private final Context context;
    private final GLRender glRender;
    private PinAdapter inputAdapter;
    private PinAdapter outputAdapter;
    private BaseFilter filter;

    public KMCFilter(Context context, GLRender glRender) {
        this.context = context;
        this.glRender = glRender;

        inputAdapter = new PinAdapter();
        outputAdapter = new PinAdapter();
        // Starts as a direct pass-through until a material is shown.
        inputAdapter.mSrcPin.connect(outputAdapter.mSinkPin);
    }

    /**
     * Picks the filter from the authorized module name; other names give null, which leaves the
     * chain as a pass-through.
     */
    private BaseFilter createFilterForModule() {
        BaseFilter baseFilter = null;
        String authModule = KMCAuthManager.getInstance().getAuthModule();
        if( authModule.equals("SenseTime")) {
            baseFilter = new ImgStickerFilter(glRender);
        } else if (authModule.equals("Faceunity")) {
            baseFilter = new ImgFaceunityFilter(context, glRender);
        }
        return baseFilter;
    }

    @Override
    public SinkPin getSinkPin(int i) {
        return inputAdapter.mSinkPin;
    }

    @Override
    public int getSinkPinNum() {
        return filter != null ? filter.getSinkPinNum() : 1;
    }

    @Override
    public SrcPin getSrcPin() {
        return outputAdapter.mSrcPin;
    }

    @Override
    public void startShowingMaterial(KMCArMaterial material) {
        // While not authorized, the call is ignored and the current wiring stays as it is.
        if(KMCAuthManager.getInstance().isAuthorized()) {
            // Both old links are detached before rewiring, so only one path stays connected.
            inputAdapter.mSrcPin.disconnect(false);
            if (filter != null) {
                filter.getSrcPin().disconnect(false);
            }

            if (material == null) {
                filter = null;
            } else {
                // A new filter instance is built for each material shown.
                filter = createFilterForModule();
            }

            if (filter == null) {
                inputAdapter.mSrcPin.connect(outputAdapter.mSinkPin);
            } else {
                inputAdapter.mSrcPin.connect(filter.getSinkPin());
                filter.getSrcPin().connect(outputAdapter.mSinkPin);
                filter.startShowingMaterial(material);
            }
        }
    }
}
