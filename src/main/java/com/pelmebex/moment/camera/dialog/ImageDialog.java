/*
 * Same flow as the delete dialog, but sized from the image-dialog dimension resources: the layout
 * is inflated and set as content, the window gets the hover animation, that size and no background
 * dimming, then it is shown and the inflated view is returned.
 */
package com.pelmebex.moment.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelmebex.moment.R;

public class ImageDialog extends Dialog {
    private Context context;
    private Window window = null;

    public ImageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * 根据传入的资源文件ID，加载布局文件
     */
    public View showLayout(int layoutID, int width, int height) {
        LayoutInflater inflater = getLayoutInflater();
        // No parent is passed, so the root layout params in the resource are ignored and the
        // window attributes below decide the size.
        View layout = inflater.inflate(layoutID, null);
        setContentView(layout);
        configureWindow(width, height);
        show();
        return layout;
    }

    /**
     * 设置窗口显示属性
     */
    public void configureWindow(int width, int height) {
        window = getWindow();
        window.setWindowAnimations(R.style.HoverDialogAnim);
        WindowManager.LayoutParams wl = window.getAttributes();

        // Width and height come from the imgdialog dimension resources, converted to pixels and
        // truncated to int.
        wl.width = (int) context.getResources().getDimension(R.dimen.imgdialog_width);
        wl.height = (int) context.getResources().getDimension(R.dimen.imgdialog_height);

        wl.dimAmount = 0f; // 遮罩背景透明度 无
        window.setAttributes(wl);
    }
}
