/*
 * Computes the centred area in which an image keeps its aspect ratio inside a display, leaving
 * bars on two opposite sides.
 */
package com.pelmebex.moment.camera.control2;

import android.graphics.Rect;

public class ViewportUtil {
    //按照letterbox模式设置显示窗口
    public static Rect letterboxRect(int iw, int ih, int dw, int dh) {
        int left = 0, top = 0;
        Rect rect = new Rect();
        if (dw * ih < dh * iw) {//display 的宽高比小于图像的宽高
            top = (dh - dw * ih / iw) / 2;
            dh = dh - top;
        } else if (dw * ih > dh * iw) {
            left = (dw - dh * iw / ih) / 2;
            dw = dw - left;
        }
        // Rect takes left, top, right, bottom, where right and bottom are the display size minus
        // the bar. For 1920x1080 in 1080x1080, top = (1080 - 607) / 2 = 236, giving (0, 236, 1080,
        // 844); equal ratios give the whole display.
        rect.set(left, top, dw, dh);
        return rect;
    }
}
