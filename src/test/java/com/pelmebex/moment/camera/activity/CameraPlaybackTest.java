/*
 * Drives the camera's photo viewer and video player. Before each test a plain activity is
 * registered in GlobalInfo and a camera manager is connected. Photos are captured until the image
 * list holds three, and external storage is marked mounted. Photo tests open the viewer at an
 * index of that list and cover paging, download and cancel, delete, a photo removed behind the
 * viewer's back, and exit from the background. The video test records a clip and covers progress,
 * pause, resume and seeking. Teardown resets the ExitApp singleton, destroys a live viewer and
 * disconnects.
 */
package com.pelmebex.moment.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icatch.wificam.a.Session;
import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.pelmebex.moment.DisplaySurface;
import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.ExtendComponent.DragImageView;
import com.pelmebex.moment.camera.control.CameraController;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.global.App.ExitApp;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

/**
 * The camera's photo viewer (PbPhotoActivity) and video player (PbVideoActivity), opened as the
 * gallery's tabs open them, on the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DisplaySurface.class, qualifiers = "w640dp-h360dp-land")
public class CameraPlaybackTest {
    /**
     * Connected in connect and disconnected in close; also set as GlobalInfo's current camera.
     */
    private CameraManager camera;
    /**
     * The image list read after capturing; indexes given to open and start point into it.
     */
    private List<d> photos;
    /**
     * Null until start runs; close tears it down only when it exists and is not already destroyed.
     */
    private ActivityController<PbPhotoActivity> viewer;
    /**
     * The viewer's pager, looked up in start and read by shown and the paging checks.
     */
    private ViewPager pager;

    @Before
    public void connect() throws Exception {
        GlobalInfo.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        camera = new CameraManager();
        assertTrue(camera.getGlobalState().isConnected());
        GlobalInfo.getInstance().setCurrentCamera(camera);
        assertTrue(camera.connect());
        // Captures one photo at a time and waits for the list to grow past the count taken before
        // it; photos already on the camera count toward the three.
        while (PlaybackManager.getInstance().getFileList(e.ICH_TYPE_IMAGE).size() < 3) {
            int count = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_IMAGE).size();
            CameraController.getInstance().capturePhoto();
            Host.waitFor("photo", () -> PlaybackManager.getInstance().getFileList(e.ICH_TYPE_IMAGE).size() > count, 5000);
        }
        photos = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_IMAGE);
        // Marks external storage mounted so the download test can write under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void close() {
        // leavingTheAppFromTheViewerExitsIt replaces this static with a recording subclass;
        // clearing it keeps that subclass out of later tests.
        ReflectionHelpers.setStaticField(ExitApp.class, "instance", null);
        // Skips tests that never opened the viewer, and viewers already destroyed within the test.
        if (viewer != null && !viewer.get().isDestroyed()) {
            viewer.pause().stop().destroy();
        }
        camera.disconnect();
    }

    /** Opens the viewer at a photo, as a tap in the photos tab does, and waits for the photo. */
    private void open(int index) throws Exception {
        start(index);
        Host.waitFor("photo shown", this::shown, 5000);
    }

    /**
     * start opens without waiting, for tests that must act before a photo appears.
     */
    private void start(int index) {
        // The photo list goes in as GlobalInfo's device list and the starting page as the "curIdx"
        // extra.
        GlobalInfo.getInstance().setDeviceList(photos);
        Intent intent = new Intent(GlobalInfo.getInstance().getContext(), PbPhotoActivity.class).putExtra("curIdx", index);
        viewer = Robolectric.buildActivity(PbPhotoActivity.class, intent).setup();
        pager = viewer.get().findViewById(R.id.viewpager);
    }

    /** Whether the page in sight shows its photo. */
    private boolean shown() {
        Host.frames(viewer.get(), 1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page in sight is the child whose left edge equals the pager's scroll offset;
            // other cached pages sit beside it.
            if (child.getLeft() == pager.getScrollX()) {
                // Both are needed: an image drawable set, and the page's progress bar gone.
                return ((DragImageView) child.findViewById(R.id.photo)).getDrawable() != null
                        && child.findViewById(R.id.progressBar_single).getVisibility() == View.GONE;
            }
        }
        // No child lines up with the scroll offset, so no page counts as shown yet.
        return false;
    }

    @Test
    public void pagesThroughTheCamerasPhotos() throws Exception {
        open(1);
        // One pager page per photo in the list.
        assertEquals(photos.size(), pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // A swipe moves one page forward, from 1 to 2.
        Host.swipe(viewer.get(), pager);
        assertEquals(2, pager.getCurrentItem());
        Host.waitFor("next photo", this::shown, 5000);
    }

    @Test
    public void downloadSavesThePhotoWithItsSizeAndCancelDeletesIt() throws Exception {
        open(0);
        // Read before the download so the same field can be compared by identity after it.
        Object executor = ReflectionHelpers.getField(viewer.get(), "executor");
        // The saved path is the external storage root, the same folder the toast names, and
        // photos.get(0).c().
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Lumivo/" + photos.get(0).c());
        viewer.get().findViewById(R.id.photo_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_img_download_sure).performClick();
        // The progress area is already visible right after the confirm click, before the dialog
        // closes.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_show_single_progress).getVisibility());
        Host.waitFor("download", () -> !dialog.isShowing(), 5000);
        assertEquals("Downloaded to/Pictures/Lumivo/", ShadowToast.getTextOfLatestToast());
        assertEquals(photos.get(0).f(), saved.length());
        // It ran on the viewer's one camera thread, and its progress timer is stopped.
        assertSame(executor, ReflectionHelpers.getField(viewer.get(), "executor"));
        // Timer.schedule throws IllegalStateException once a timer has been cancelled, so this
        // proves the progress timer was cancelled.
        assertThrows(IllegalStateException.class, () -> viewer.get().progressTimer.schedule(new TimerTask() {
            public void run() { }
        }, 0));

        // The first copy is removed so the file's appearance below marks the second download as
        // begun.
        assertTrue(saved.delete());
        viewer.get().findViewById(R.id.photo_download).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.ll_img_download_sure).performClick();
        // Cancel is pressed only once the file exists, so it lands mid-download.
        Host.waitFor("download begun", saved::exists, 5000);
        again.findViewById(R.id.ll_img_download_cancel).performClick();
        // Sleep first, then idle, so work from the download thread and then the main looper both
        // get to run.
        Thread.sleep(200);
        Host.idle(100);
        assertTrue(ShadowToast.showedToast(viewer.get().getString(R.string.dialog_cancel_downloading_succeeded)));
        // Cancelling must delete the partly written file.
        assertFalse(saved.exists());
    }

    @Test
    public void deleteRemovesThePhotoFromTheCameraAndThePager() throws Exception {
        // Taken before opening, since the pager count is compared against it.
        int count = photos.size();
        d deleted = photos.get(1);
        open(1);
        viewer.get().findViewById(R.id.photo_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_preview_del_sure).performClick();
        Host.waitFor("page removed", () -> pager.getAdapter().getCount() == count - 1, 5000);
        // The camera's own list is read again, so the file must be gone from the camera as well as
        // from the pager.
        List<d> left = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_IMAGE);
        assertEquals(count - 1, left.size());
        assertFalse(left.contains(deleted));
        // After the delete, a remaining photo must come into view.
        Host.waitFor("photo shown", this::shown, 5000);
    }

    @Test
    public void aPhotoThatWontLoadIsNotReportedAsAFailedDownload() throws Exception {
        // The photo was deleted on the camera itself after the list was read.
        Session other = new Session();
        other.prepare();
        other.getPlayback().a(photos.get(0));
        other.destroy();
        // start rather than open, because page 0 can no longer load and open would wait on it.
        start(0);
        // Gives the failed load of page 0 time to run before the swipe.
        Thread.sleep(300);
        Host.swipe(viewer.get(), pager);
        Host.waitFor("next photo", this::shown, 5000);
        // The next photo loading shows the viewer moved on; the failed page must not raise this
        // toast.
        assertFalse(ShadowToast.showedToast("Download failed"));
    }

    @Test
    public void leavingTheAppFromTheViewerExitsIt() throws Exception {
        // A one-element array, so the anonymous subclass can write to it.
        boolean[] exited = {false};
        // Replaces the static ExitApp so a call to exitApp only records into exited.
        ReflectionHelpers.setStaticField(ExitApp.class, "instance", new ExitApp() {
            @Override
            public void exitApp() {
                exited[0] = true;
            }
        });
        open(0);
        // Another screen of the app over it: the app stays.
        viewer.pause().stop();
        assertFalse(exited[0]);
        viewer.restart().start().resume();
        // The user leaves for the home screen: the app's process drops out of the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                viewer.get().getPackageName(), android.os.Process.myPid(), null);
        // IMPORTANCE_CACHED marks the process as out of the foreground; the stop below sees this
        // process list.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) viewer.get().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Stopping with the process out of the foreground must reach exitApp.
        viewer.pause().stop();
        assertTrue(exited[0]);
    }

    @Test
    public void playsPausesResumesAndSeeksWithItsProgress() throws Exception {
        // A three-second video, recorded with the camera's own button.
        CameraController.getInstance().startMovieRecord();
        // Real time passes, because the clip's length is what the player's total time is checked
        // against.
        Thread.sleep(3000);
        CameraController.getInstance().stopMovieRecord();
        int count = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_VIDEO).size();
        // Waits for the video list to grow past the count read after stopping.
        Host.waitFor("video", () -> PlaybackManager.getInstance().getFileList(e.ICH_TYPE_VIDEO).size() > count, 5000);
        List<d> videos = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_VIDEO);
        // The last index, taken as the newest recording.
        int newest = videos.size() - 1;
        // The player gets its list through setFileList and its index through "curIndex", not the
        // viewer's device list and "curIdx".
        GlobalInfo.getInstance().setFileList(videos);
        Intent intent = new Intent(GlobalInfo.getInstance().getContext(), PbVideoActivity.class).putExtra("curIndex", newest);
        ActivityController<PbVideoActivity> player = Robolectric.buildActivity(PbVideoActivity.class, intent).setup();
        Host.surfaces(player.get());
        DisplaySurface display = DisplaySurface.of(player.get().findViewById(R.id.pb_video_view));
        SeekBar seek = player.get().findViewById(R.id.pb_video_seek);
        TextView time = player.get().findViewById(R.id.pb_video_time);
        // A maximum of 300 for a three-second clip gives 100 steps a second: 50 is half a second
        // in, and 250 is 2.5 seconds.
        assertEquals(300, seek.getMax());
        Host.waitFor("progress", () -> seek.getProgress() >= 50, 5000);
        // The label reads played, then " / ", then the total; only the total is fixed here.
        assertTrue(time.getText().toString().endsWith(" / 00:00:03"));
        // At least two frames must be posted to the display surface before pausing is tested.
        assertTrue(display.posted() >= 2);

        player.get().findViewById(R.id.pb_video_play).performClick();
        // The first 300 ms lets any frame in flight land before the count is taken; the next 500
        // ms must post none.
        Thread.sleep(300);
        int paused = display.posted();
        Thread.sleep(500);
        assertEquals(paused, display.posted());
        // The paused button shows the begin icon, compared by the resource its drawable was
        // created from.
        assertEquals(R.mipmap.video_begin, shadowOf(((ImageButton) player.get().findViewById(R.id.pb_video_play)).getDrawable()).getCreatedFromResId());
        player.get().findViewById(R.id.pb_video_play).performClick();
        // More than one new frame, so a single late frame does not count as resuming.
        Host.waitFor("frames again", () -> display.posted() > paused + 1, 5000);

        // Drives the seek bar's listener as a finger would: start tracking, move, release.
        SeekBar.OnSeekBarChangeListener finger = shadowOf(seek).getOnSeekBarChangeListener();
        finger.onStartTrackingTouch(seek);
        seek.setProgress(250);
        finger.onStopTrackingTouch(seek);
        // Sooner than playing on would get there.
        Host.waitFor("seek", () -> seek.getProgress() >= 250 && time.getText().toString().startsWith("00:00:02"), 800);
        player.pause().stop().destroy();
    }
}
