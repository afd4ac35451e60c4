/*
 * Shows a dialog built from a layout resource: showLayout inflates it, sets it as content, sizes
 * the window from the delete-dialog dimension resources with the hover animation and no dimming,
 * then shows it and returns the view for callers to wire up.
 */
package com.pelmebex.moment.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelmebex.moment.R;

public class DeleteDialog extends Dialog {
    private Context context;
    private Window window = null;

    /**
     * The context is kept so configureWindow can read dimension resources.
     */
    public DeleteDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * 根据传入的资源文件ID，加载布局文件
     */
    public View showLayout(int layoutID, int width, int height) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(layoutID, null);
        setContentView(layout);
        // Runs between setContentView and show so the size and animation apply when the window
        // first appears.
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

        // getDimension yields pixels as a float; the cast truncates, so 300.75 becomes 300.
        wl.width = (int) context.getResources().getDimension(R.dimen.deletdialog_width);
        wl.height = (int) context.getResources().getDimension(R.dimen.deletdialog_height);

        wl.dimAmount = 0f; // 遮罩背景透明度 无
        window.setAttributes(wl);
    }
}
