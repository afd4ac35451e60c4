package com.pelmebex.moment.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.pelmebex.moment.DisplaySurface;
import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.control.CameraController;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A camera video played on the camera stand-in, opened as a tap in the gallery's videos tab opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DisplaySurface.class, qualifiers = "w640dp-h360dp-land")
public class PbVideoActivityTest {

    @Test
    public void playsPausesResumesAndSeeksWithItsProgress() throws Exception {
        GlobalInfo.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        CameraManager camera = new CameraManager();
        assertTrue(camera.getGlobalState().isConnected());
        GlobalInfo.getInstance().setCurrentCamera(camera);
        assertTrue(camera.connect());
        // A three-second video, recorded with the camera's own button.
        CameraController.getInstance().isCapturing();
        Thread.sleep(3000);
        CameraController.getInstance().isStreaming();
        int count = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_VIDEO).size();
        Host.waitFor("video", () -> PlaybackManager.getInstance().getFileList(e.ICH_TYPE_VIDEO).size() > count, 5000);
        List<d> videos = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_VIDEO);
        int newest = videos.size() - 1;
        GlobalInfo.getInstance().setFileList(videos);
        Intent intent = new Intent(GlobalInfo.getInstance().getContext(), PbVideoActivity.class).putExtra("curIndex", newest);
        ActivityController<PbVideoActivity> player = Robolectric.buildActivity(PbVideoActivity.class, intent).setup();
        Host.surfaces(player.get());
        DisplaySurface display = DisplaySurface.of(player.get().findViewById(R.id.pb_video_view));
        SeekBar seek = player.get().findViewById(R.id.pb_video_seek);
        TextView time = player.get().findViewById(R.id.pb_video_time);
        assertEquals(300, seek.getMax());
        Host.waitFor("progress", () -> seek.getProgress() >= 50, 5000);
        assertTrue(time.getText().toString().endsWith(" / 00:00:03"));
        assertTrue(display.posted() >= 2);

        player.get().findViewById(R.id.pb_video_play).performClick();
        Thread.sleep(300);
        int paused = display.posted();
        Thread.sleep(500);
        assertEquals(paused, display.posted());
        assertEquals(R.mipmap.video_begin, shadowOf(((android.widget.ImageButton) player.get().findViewById(R.id.pb_video_play)).getDrawable()).getCreatedFromResId());
        player.get().findViewById(R.id.pb_video_play).performClick();
        Host.waitFor("frames again", () -> display.posted() > paused + 1, 5000);

        SeekBar.OnSeekBarChangeListener finger = shadowOf(seek).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(seek);
        seek.setProgress(250);
        finger.onStopTrackingTouch(seek);
        // Sooner than playing on would get there.
        Host.waitFor("seek", () -> seek.getProgress() >= 250 && time.getText().toString().startsWith("00:00:02"), 800);
        player.pause().stop().destroy();
        camera.isReady();
    }
}
