package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the xinlan image editor library (not served; it can't be had): a plain editor
 * screen. a(activity, in, out, requestCode) opens it for a result; it shows the picture at "in",
 * can turn it a quarter at a time, and Save writes it as a JPEG to "out" and returns RESULT_OK with
 * the out path (extra "out"). Back, or a picture that can't be read or written, returns
 * RESULT_CANCELED.
 */
public class EditImageActivity extends Activity {
    private Bitmap picture;
    private ImageView pictureView;

    public static void a(Activity activity, String in, String out, int requestCode) {
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("in", in);
        intent.putExtra("out", out);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = BitmapFactory.decodeFile(getIntent().getStringExtra("in"));
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pictureView = new ImageView(this);
        pictureView.setImageBitmap(picture);
        root.addView(pictureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button turn = new Button(this);
        turn.setText("Turn");
        turn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix quarter = new Matrix();
                quarter.postRotate(90);
                picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), quarter, true);
                pictureView.setImageBitmap(picture);
            }
        });
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        buttons.addView(turn);
        buttons.addView(save);
        root.addView(buttons);
        setContentView(root);
    }

    private void save() {
        String out = getIntent().getStringExtra("out");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            setResult(RESULT_OK, new Intent().putExtra("out", out));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
