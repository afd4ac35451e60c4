/*
 * Holds a rendered sticker layer as a bitmap with the view's size and position.
 */
package com.ksyun.media.shortvideo.sticker;

import android.graphics.Bitmap;

/**
 * 贴纸快照：贴纸画在视图大小的透明图上，left和top为视图在父视图中的位置
 */
public class StickerSnapshot {
    public Bitmap bitmap;
    public int left;
    public int top;
    public int width;
    public int height;
}
