/*
 * Wraps an inflated prompt layout in a Dialog. builder creates the views and the Dialog, the
 * setters fill them in, and show displays the result. builder must run before any setter or show,
 * because until then every view field and the dialog are null.
 */
package com.pelmebex.moment.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.moment.R;

/**
 * Confirmation dialog set up step by step: builder(), then title, icon, message and the two
 * buttons, then show(). Each button first dismisses the dialog and then calls its listener, so the
 * listeners never have to close it. Back does not close it: every way out goes through a button.
 */
public class PromptDialog {
    private final Context context;
    /**
     * Created by builder; each call to builder replaces it and the view fields with new ones.
     */
    private Dialog dialog;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public PromptDialog(Context context) {
        this.context = context;
    }

    public PromptDialog builder() {
        // Inflated with no parent, since setContentView gives the view its place in the Dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null);
        iconView = (ImageView) view.findViewById(R.id.prompt_icon);
        titleView = (TextView) view.findViewById(R.id.prompt_title);
        messageView = (TextView) view.findViewById(R.id.prompt_message);
        positiveButton = (Button) view.findViewById(R.id.prompt_positive);
        negativeButton = (Button) view.findViewById(R.id.prompt_negative);
        dialog = new Dialog(context, R.style.MyDialogs);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return this;
    }

    public PromptDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public PromptDialog setIcon(int drawableId) {
        iconView.setImageResource(drawableId);
        // Made visible here, so a prompt without setIcon keeps the visibility the layout gives the
        // icon.
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public PromptDialog setMessage(int textId) {
        messageView.setText(textId);
        return this;
    }

    public PromptDialog setPositiveButton(int textId, View.OnClickListener listener) {
        return setButton(positiveButton, textId, listener);
    }

    public PromptDialog setNegativeButton(int textId, View.OnClickListener listener) {
        return setButton(negativeButton, textId, listener);
    }

    private PromptDialog setButton(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        // The same goes for the buttons: only the ones that are set are made visible.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so a listener that opens another dialog or leaves the screen
                // does not find this one still showing.
                dialog.dismiss();
                // A null listener makes the button a plain close button.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
