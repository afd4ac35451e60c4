package com.pelmebex.moment.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The same "please wait" dialog as ConnectionDialog, for the web and calibration screens.
 */
public class ProgressDialogHelper extends ConnectionDialog {

    private ProgressDialogHelper(Context context) {
        super(context);
    }

    public static ProgressDialogHelper show(Context context, int messageId, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
        return show(new ProgressDialogHelper(context), messageId, cancelable, cancelListener);
    }
}
