// Stand-in for the KSY streamer SDK's image-buffer format (the SDK can't be had).
package com.ksyun.media.streamer.framework;

public class ImgBufFormat {
    public int width;
    public int height;
    /** degrees */
    public int orientation;
}
