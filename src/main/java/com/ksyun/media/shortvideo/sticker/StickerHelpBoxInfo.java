package com.ksyun.media.shortvideo.sticker;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 辅助绘制的样式：矩形框，删除图标（左上角）和缩放旋转图标（右下角）。
 * An icon left null is drawn as a plain disc: red for delete, blue for rotate and scale.
 */
public class StickerHelpBoxInfo {
    public Bitmap deleteBitmap;
    public Bitmap rotateBitmap;
    public int boxColor = Color.WHITE;
    public float boxStrokeWidth = 4;
}
