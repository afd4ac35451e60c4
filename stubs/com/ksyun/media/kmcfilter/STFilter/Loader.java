// Plain stand-in for the KMC filter library's SenseTime resource loader (it wraps the native
// SenseAR SDK, not rebuilt): there is nothing to load.
package com.ksyun.media.kmcfilter.STFilter;

import android.content.Context;

public class Loader {
    public Loader(Context context) {
    }

    public void load() {
    }
}
