package com.pelmebex.moment.view;

import android.content.Context;

/**
 * The follow-me confirmation: the same dialog as PromptDialog.
 */
public class FollowDialog extends PromptDialog {
    public FollowDialog(Context context) {
        super(context);
    }
}
