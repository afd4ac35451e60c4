package com.pelmebex.moment.view;

import android.content.Context;

/**
 * A "please wait" dialog kept by the connect screen; the same dialog as ConnectionDialog.
 */
public class LoadingDialog extends ConnectionDialog {
    LoadingDialog(Context context) {
        super(context);
    }
}
