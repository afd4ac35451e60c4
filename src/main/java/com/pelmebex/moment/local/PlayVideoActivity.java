/*
 * Plays one local video full screen on a SurfaceView, with start, pause, seek and edit controls.
 * onCreate resolves the path, wires the views and listeners, shows a full-screen thumbnail as the
 * surface background, and passes signature data from FlightDataProvider to AuthInfoManager. Once
 * the surface exists, surfaceCreated builds and prepares a MediaPlayer and records the duration.
 * The start button drops the thumbnail and calls togglePlayback, which on its first run prepares
 * the player again and starts a 10 ms timer that copies the play position into the seek bar. The
 * buttons, the timer, the seek bar listener and the lifecycle methods share the playing, prepared
 * and seeking flags.
 */
package com.pelmebex.moment.local;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ksyun.media.shortvideo.demo.EditActivity;
import com.ksyun.media.shortvideo.utils.AuthInfoManager;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.control2.TimeFormat;
import com.pelmebex.moment.flycontrol.FlightDataProvider;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放
 *
 */
@TargetApi(19)
public class PlayVideoActivity extends Activity implements MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        View.OnClickListener {
    /**
     * position picks the one video this screen plays from LocalVideoFragment.videoPaths; it
     * defaults to 0.
     */
    private int position;
    private ImageButton pauseButton;
    private ImageButton startButton;
    private ImageButton editButton;
    private SurfaceView surfaceView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private LinearLayout controlLayout;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Static so that the static handler can reach titleView; each onCreate overwrites all three
     * with the newest screen's objects.
     */
    private static Animation showAnimation;
    private static Animation hideAnimation;
    private static TextView titleView;
    private int displayWidth;
    private int displayHeight;
    private int videoWidth;//视频本身的宽高
    private int videoHeight;
    private String videoPath;
    /**
     * True while the user drags the seek bar, so the timer task does not move the thumb under the
     * finger.
     */
    private boolean seeking = false;
    /**
     * Set once togglePlayback has prepared the player and started the progress timer. Nothing here
     * clears it, so later starts skip that setup.
     */
    private boolean prepared = false;
    /**
     * Records whether start was the last call made; togglePlayback uses it to choose between start
     * and pause.
     */
    private boolean playing = false;
    /**
     * Length in milliseconds, taken in surfaceCreated; it stays 0 if that prepare throws.
     */
    private int duration = 0;
    private int currentPosition = 0;
    private int screenWidth;
    private int screenHeight;
    /**
     * Tracks the state the last show or hide call asked for; a tap on the surface flips it.
     */
    private boolean controlsVisible = true;


    /**
     * Cancels and drops the timer and its task; the null checks make a second call do nothing.
     */
    private void cancelTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Forgets the recorded video size; onPause and onDestroy call it.
     */
    private void resetSize() {
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * Message what 1 shows the title and 2 hides it; any other code only reaches the superclass.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    titleView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    titleView.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The animation plays only on a real change from visible to gone, but the flag is updated
     * either way.
     */
    private void hideControls() {//隐藏
        if (controlLayout.getVisibility() == View.VISIBLE) {
            controlLayout.startAnimation(hideAnimation);
            controlLayout.setVisibility(View.GONE);
        }
        controlsVisible = false;
    }

    private void showControls() {
        if (controlLayout.getVisibility() == View.GONE) {
            controlLayout.startAnimation(showAnimation);
            controlLayout.setVisibility(View.VISIBLE);
        }
        controlsVisible = true;
    }

    public void togglePlayback() {
        // There are three cases. A player that is not playing starts, after a one-time setup; a
        // playing one pauses; with no player and nothing playing, nothing happens.
        if (mediaPlayer != null && !playing) {
            pauseButton.setBackgroundResource(R.mipmap.video_pause);
            // The first start resets the player to idle and prepares it again from videoPath.
            // Exceptions are printed and the code carries on.
            if (!prepared) {
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // duration is in milliseconds: 95000 shows as formatDuration(95) and sets the
                // bar's max to 95000, so bar progress and player positions share one unit.
                totalTimeView.setText(TimeFormat.formatDuration(duration / 1000));
                progressBar.setMax(duration);
                progressTimer = new Timer();
                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (!seeking) {
                            currentPosition = mediaPlayer.getCurrentPosition();
                            progressBar.setProgress(currentPosition);
                        }
                    }
                };
                // The task runs every 10 ms on the Timer's own thread and reads the mediaPlayer
                // field at each tick, so it follows whichever player the field holds.
                progressTimer.schedule(progressTask, 0, 10);
                prepared = true;
            }
            mediaPlayer.start();
            playing = true;
            progressBar.setEnabled(true);
        } else if (playing) {
            pauseButton.setBackgroundResource(R.mipmap.video_begin);
            mediaPlayer.pause();
            playing = false;
        }
    }


    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // progress is in milliseconds; 61500 shows as 61 seconds after integer division.
            currentTimeView.setText(TimeFormat.formatDuration(progress / 1000));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int seek = seekBar.getProgress();
            // The player seeks only while it is playing. When it is paused, seeking is false
            // again, so the timer's next tick puts the bar back at the player's position.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(seek);
            }
            currentTimeView.setText(TimeFormat.formatDuration(seekBar.getProgress() / 1000));
            seeking = false;
        }
    }

    private final class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playing = false;
            }
            mediaPlayer.seekTo(0);
            // Resets the controls for a replay: the bar goes to 0 and is disabled, the controls
            // are shown, and the start button takes the pause button's place.
            pauseButton.setBackgroundResource(R.mipmap.video_begin);
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
            playing = false;
            showControls();
            if (startButton.getVisibility() == View.GONE) {
                startButton.setVisibility(View.VISIBLE);
            }
            if (pauseButton.getVisibility() == View.VISIBLE) {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause:
                togglePlayback();
                break;
            // The start button swaps itself for the pause button and removes the thumbnail
            // background so the video surface can be seen before playback begins.
            case R.id.btn_start:
                if (startButton.getVisibility() == View.VISIBLE) {
                    startButton.setVisibility(View.GONE);
                }
                if (pauseButton.getVisibility() == View.GONE) {
                    pauseButton.setVisibility(View.VISIBLE);
                }
                surfaceView.setBackground(null);
                togglePlayback();
                break;
            // A tap on the video surface shows or hides the control bar.
            case R.id.sf_local_video:
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
                break;
            // This button opens EditActivity on the current video's path.
            case R.id.local_video_del:
                Log.d("路径", "local_video_del==" + videoPath);
                EditActivity.startActivity(this, videoPath);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs full screen and keeps the screen on while this activity is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_local_video);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        position = getIntent().getIntExtra("position", 0);
        // position must be a valid index into LocalVideoFragment.videoPaths.
        videoPath = (String) LocalVideoFragment.videoPaths.get(position);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.image_show_title);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.image_hide_title);
        // Fill-after keeps the control bar at each animation's end state.
        showAnimation.setFillAfter(true);
        hideAnimation.setFillAfter(true);
        controlLayout = (LinearLayout) findViewById(R.id.ll_play_video);
        titleView = (TextView) findViewById(R.id.tv_video);
        pauseButton = (ImageButton) findViewById(R.id.btn_pause);
        startButton = (ImageButton) findViewById(R.id.btn_start);
        editButton = (ImageButton) findViewById(R.id.local_video_del);
        surfaceView = (SurfaceView) findViewById(R.id.sf_local_video);
        currentTimeView = (TextView) findViewById(R.id.tv_current_time);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        progressBar = (SeekBar) findViewById(R.id.sb_show_progress);
        progressBar.setEnabled(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        pauseButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new SeekBarListener());
        surfaceView.setOnClickListener(this);
        // The thumbnail stays as the surface background until the start button clears it.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        BitmapDrawable background = new BitmapDrawable(bitmap);
        surfaceView.setBackground(background);

        Log.d("路径", "oncreate==" + videoPath);
        FlightDataProvider provider = new FlightDataProvider();//获得签名信息
        // Only the first entry of the returned map is used. It must exist, because
        // iterator().next() throws on an empty map, and its RetCode must be an Integer so it can
        // unbox.
        Map<String, Map<String, Object>> stringMapMap = provider.getSignatureInfo();
        Log.d("鉴权", "stringMapMap.size=" + stringMapMap.size());
        Map<String, Object> stringObjectMap = stringMapMap.get(stringMapMap.entrySet().iterator().next().getKey());
        int i = (int) stringObjectMap.get("RetCode");
        // On RetCode 0, the Authorization and x-amz-date values go to AuthInfoManager, a listener
        // that only logs the outcome is added, and the check is started.
        if (i == 0) {
            final String timeStamp = (String) stringObjectMap.get("x-amz-date");
            final String authorization = (String) stringObjectMap.get("Authorization");
            AuthInfoManager.getInstance().setAuthInfo(authorization, timeStamp);
            AuthInfoManager.getInstance().addAuthResultListener(new AuthInfoManager.CheckAuthResultListener() {
                @Override
                public void onAuthResult(int i) {
                    Log.d("onAuthResult", "i=" + i);
                    Log.d("SDK鉴权结果==", AuthInfoManager.getInstance().getAuthState() + "=");
                }
            });
            AuthInfoManager.getInstance().checkAuth();
        }

        titleView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress task stops before the player is released, however the screen is left.
        cancelTimers();
        // The player is stopped only if it is playing, then released, and the size is forgotten;
        // mediaPlayer must be non-null here.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        resetSize();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the timer, stops the player and finishes, then still passes the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelTimers();
            mediaPlayer.stop();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the player, and onResume does not restart it.
        mediaPlayer.pause();
        resetSize();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the screen returns, the user must press play again. playing is cleared so
        // togglePlayback will call start, and the pause button shows the start icon.
        playing = false;
        if (pauseButton.getVisibility() == View.VISIBLE) {
            pauseButton.setBackgroundResource(R.mipmap.video_begin);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoHeight = height;
        videoWidth = width;
        // Both branches request portrait, so any size reported here locks the screen to portrait.
        if (mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight()) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // A size of 0 (no video track, or not known yet) leaves the surface's layout as it is.
        if (width == 0 || height == 0) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        PlayVideoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        // A landscape video fills the width and is centred vertically: on a 1080x1920 display a
        // 1920x1080 video gives scaledHeight = 1080*1080/1920 = 607 and top and bottom margins of
        // (1920-607)/2 = 656.
        if (width > height) {
            int scaledHeight = displayWidth * height / width;
            int margin = (displayHeight - scaledHeight) / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, margin, 0, margin);
            Log.e("margin width > height", "" + margin);
            surfaceView.setLayoutParams(params);
        } else {
            // A portrait or square video fills the height and is centred across. On a 1080x1920
            // display a 540x1280 video gives scaledWidth = 1920*540/1280 = 810 and side margins of
            // (1080-810)/2 = 135.
            int scaledWidth = displayHeight * width / height;
            int margin = (displayWidth - scaledWidth) / 2;
            Log.e("margin width < height", "" + margin);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, 0, margin, 0);
            surfaceView.setLayoutParams(params);
        }
    }

    /**
     * A size or format change needs no work; the layout is set in onVideoSizeChanged.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Each surface creation builds a new player bound to surfaceHolder and then releases the one
     * before it; the listeners are attached before prepare so the size callback reaches
     * onVideoSizeChanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MediaPlayer previous = mediaPlayer;
        mediaPlayer = new MediaPlayer();
        if (previous != null) {
            previous.release();
        }
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setOnCompletionListener(new CompletionListener());
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            // prepared is not reset here, so a player rebuilt for a new surface starts without the
            // second prepare in togglePlayback.
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens when the surface goes away; the next surfaceCreated replaces the player.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
