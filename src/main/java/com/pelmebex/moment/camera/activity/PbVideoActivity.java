/*
 * Plays the chosen camera video. It starts playback on the camera, then attaches a progress
 * listener and starts the frame view. Progress updates move the seek bar and the time text on the
 * main thread, except while the user is dragging the bar. The play button switches between pause
 * and resume, letting go of the seek bar sends a seek, and leaving the activity stops the view and
 * then the playback.
 */
package com.pelmebex.moment.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icatch.wificam.a.b.d;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.ExtendComponent.VideoPbMjpg;
import com.pelmebex.moment.camera.control.CameraFeatureManager;
import com.pelmebex.moment.camera.control2.TimeFormat;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

/**
 * Plays one of the camera's videos (extra "curIndex" into GlobalInfo's file list) on the camera
 * through CameraFeatureManager, showing its frames in VideoPbMjpg, with pause/resume and a seek
 * bar in hundredths of a second.
 */
public class PbVideoActivity extends Activity {
    private final CameraFeatureManager player = CameraFeatureManager.getInstance();
    private final Handler handler = new Handler();
    private VideoPbMjpg videoView;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView timeText;
    /**
     * Changes only when the player reports that a pause or resume succeeded, so it follows the
     * camera's actual state.
     */
    private boolean paused = false;
    /**
     * True while a finger is on the seek bar, so progress updates do not pull the thumb away from
     * the user.
     */
    private boolean seeking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pb_video);
        videoView = (VideoPbMjpg) findViewById(R.id.pb_video_view);
        playButton = (ImageButton) findViewById(R.id.pb_video_play);
        seekBar = (SeekBar) findViewById(R.id.pb_video_seek);
        timeText = (TextView) findViewById(R.id.pb_video_time);

        // The index defaults to 0 when the intent has no "curIndex" extra.
        d file = (d) GlobalInfo.getInstance().getFileList().get(getIntent().getIntExtra("curIndex", 0));
        player.startPlayback(file);
        // The bar's range is the duration in hundredths of a second. The time text divides it by
        // 100, so 6000 shows one minute.
        seekBar.setMax(player.getDuration());
        // The listener must be in place before the frames start.
        videoView.setProgressListener(new VideoPbMjpg.ProgressListener() {
            @Override
            public void onProgress(final double seconds) {
                // Progress may be reported off the main thread, so the view updates are posted to
                // this handler, which was created with the activity on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!seeking) {
                            // Seconds are scaled to hundredths and truncated; for example, 12.345
                            // s sets progress 1234.
                            seekBar.setProgress((int) (seconds * 100));
                        }
                        timeText.setText(TimeFormat.formatDuration((int) seconds) + " / "
                                + TimeFormat.formatDuration(seekBar.getMax() / 100));
                    }
                });
            }
        });
        videoView.startPreview(GlobalInfo.getInstance().getCurrentCamera(), handler);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls resume when paused and pause otherwise. The flag and the icon change only
                // when that call returns true, so a refused call leaves both as they were.
                if (paused ? player.resumePlayback() : player.pausePlayback()) {
                    paused = !paused;
                    playButton.setImageResource(paused ? R.mipmap.video_begin : R.mipmap.video_pause);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // Converts hundredths back to seconds; for example, progress 1234 seeks to 12.34
                // s.
                player.seek(bar.getProgress() / 100.0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The frame view is stopped before the player's playback is ended.
        videoView.stopPreview();
        player.stopPlayback();
    }
}
