/*
 * Holds the settings a sticker item is built from; by default it uses white text at the default
 * size and is shown from 0 onwards.
 */
package com.ksyun.media.shortvideo.sticker;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 贴纸属性：文字贴纸或图片贴纸，及其显示时间段（毫秒，开始包含，结束不包含）
 */
public class KSYStickerInfo {
    public boolean isText;
    /** 图片贴纸的图片 */
    public Bitmap bitmap;
    /** 文字贴纸的文字 */
    public String text;
    public int textColor = Color.WHITE;
    public float textSize = KSYStickerView.StickerStyle.DEFAULT_TEXT_SIZE;
    public long startTime = 0;
    /**
     * With no end set, the sticker stays shown for the whole timeline.
     */
    public long endTime = Long.MAX_VALUE;
}
