// Plain stand-in for the KMC filter library's FaceUnity GL filter (GL and the native Nama SDK,
// not rebuilt): frames pass through unchanged, no material is drawn, as in the sticker filter's
// stand-in, whose pass-through it takes.
package com.ksyun.media.kmcfilter.FuFilter;

import android.content.Context;

import com.ksyun.media.kmcfilter.STFilter.ImgStickerFilter;
import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgFaceunityFilter extends ImgStickerFilter {
    public ImgFaceunityFilter(Context context, GLRender glRender) {
        super(glRender);
    }
}
