/*
 * Builds, fills and shows the wait dialog in one call. The generic show lets a subclass pass in
 * its own instance and get that type back, as ProgressDialogHelper does.
 */
package com.pelmebex.moment.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.pelmebex.moment.R;

/**
 * Modal "please wait" dialog: a spinner and a message, shown at once by show(...).
 */
public class ConnectionDialog extends Dialog {

    protected ConnectionDialog(Context context) {
        super(context, R.style.MyDialogs);
    }

    public static ConnectionDialog show(Context context, int messageId, boolean cancelable,
                                        DialogInterface.OnCancelListener cancelListener) {
        return show(new ConnectionDialog(context), messageId, cancelable, cancelListener);
    }

    protected static <T extends ConnectionDialog> T show(T dialog, int messageId, boolean cancelable,
                                                         DialogInterface.OnCancelListener cancelListener) {
        // The content view must be set before findViewById runs, or the message view is not found.
        dialog.setContentView(R.layout.dialog_connection);
        ((TextView) dialog.findViewById(R.id.connection_message)).setText(messageId);
        // With cancelable false, Back leaves the dialog up; the caller dismisses the returned
        // dialog itself.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
