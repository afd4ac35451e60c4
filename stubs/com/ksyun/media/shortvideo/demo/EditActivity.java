// Plain stand-in for the KSY short-video SDK demo's video editor (the SDK is native and under
// licence; an editor is not rebuilt). It stays behind the SDK's licence check: it opens only when
// AuthInfoManager reports the SDK authorised, and otherwise says so and closes.
package com.ksyun.media.shortvideo.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.ksyun.media.shortvideo.utils.AuthInfoManager;

public class EditActivity extends Activity {
    public static final String NOT_AUTHORISED = "The video SDK is not authorised: the editor can't open.";
    private static final String EXTRA_PATH = "videoPath";

    public static void startActivity(Context context, String videoPath) {
        context.startActivity(new Intent(context, EditActivity.class).putExtra(EXTRA_PATH, videoPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AuthInfoManager.getInstance().getAuthState()) {
            Toast.makeText(this, NOT_AUTHORISED, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(EXTRA_PATH));
        setContentView(view);
    }
}
