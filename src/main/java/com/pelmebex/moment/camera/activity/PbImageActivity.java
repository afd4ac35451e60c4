/*
 * A full-screen activity with three tab buttons: the picture and video tabs swap a new fragment
 * into one shared container, and the location tab only recolours the icons and starts
 * MediaActivity. The selectedTab field records which fragment sits in the container. The back key
 * reads it to decide which fragment's releaseResources to call before finishing. onCreate must
 * show the picture fragment so that this state matches the starting tab 0.
 */
package com.pelmebex.moment.camera.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.pelmebex.moment.R;
import com.pelmebex.moment.activity.MediaActivity;
import com.pelmebex.moment.camera.video.PictureFragment;
import com.pelmebex.moment.camera.video.VideoGalleryFragment;

public class PbImageActivity extends FragmentActivity implements View.OnClickListener {

    private ImageButton pictureButton, videoButton, locationButton;
    private PictureFragment pictureFragment;
    private VideoGalleryFragment videoFragment;
    /**
     * 0 means the picture fragment is shown and 1 the video fragment; the location tab never
     * changes it, so it always names the fragment in the container.
     */
    private int selectedTab = 0;

    private void initViews() {
        pictureButton = (ImageButton) findViewById(R.id.preview_picture);
        videoButton = (ImageButton) findViewById(R.id.preview_media);
        locationButton = (ImageButton) findViewById(R.id.preview_location);
        pictureButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
    }

    private void showPictureFragment() {
        // Each call builds a fresh fragment and replace drops whichever one held the container, so
        // when selectedTab is 0 this field points to the fragment actually shown.
        pictureFragment = new PictureFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.album_detial_contianer, pictureFragment);
        fragmentTransaction.commit();
    }

    private void showVideoFragment() {
        videoFragment = new VideoGalleryFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.album_detial_contianer, videoFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_picture:
                // A tap on the current tab keeps its fragment and only sets the icons back, as the
                // local tab may have changed them.
                if (selectedTab != 0) showPictureFragment();
                selectedTab = 0;
                locationButton.setImageResource(R.mipmap.moment_local_w_item);
                pictureButton.setImageResource(R.mipmap.moment_picture);
                videoButton.setImageResource(R.mipmap.moment_video_w);
                break;
            case R.id.preview_media:
                // The fragment is built before selectedTab becomes 1, so videoFragment is non-null
                // whenever the back key sees tab 1.
                if (selectedTab != 1) showVideoFragment();
                selectedTab = 1;
                locationButton.setImageResource(R.mipmap.moment_local_w_item);
                pictureButton.setImageResource(R.mipmap.moment_picture_w);
                videoButton.setImageResource(R.mipmap.moment_vido);
                break;
            // selectedTab is left as it was, so the fragment behind MediaActivity is still the one
            // released on back.
            case R.id.preview_location:
                pictureButton.setImageResource(R.mipmap.moment_picture_w);
                videoButton.setImageResource(R.mipmap.moment_video_w);
                locationButton.setImageResource(R.mipmap.moment_local_item);
                Intent intent = new Intent(this, MediaActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_album);
        initViews();
        // Matches selectedTab's starting value of 0, which the back key relies on to find
        // pictureFragment.
        showPictureFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // release the shown fragment's resources and close
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(selectedTab == 0){
                pictureFragment.releaseResources();
            }else if(selectedTab == 1){
                videoFragment.releaseResources();
            }

            this.finish();
        }

        // Returns true for every key, not only back, so no key press reaches the default handling.
        return true;
    }
}
