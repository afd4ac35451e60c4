// Plain stand-in for the KMC filter library's SenseTime sticker manager (it wraps the native
// SenseAR SDK, not rebuilt): the face-action model it is given is not loaded.
package com.ksyun.media.kmcfilter.STFilter;

import android.content.Context;

public class StickerManager {
    private static final StickerManager INSTANCE = new StickerManager();

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    public void load(String modelPath, Context context) {
    }
}
