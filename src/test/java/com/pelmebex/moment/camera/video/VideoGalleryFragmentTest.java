/*
 * Checks the camera gallery, PbImageActivity, on its videos and photos tabs. Setup connects a
 * CameraManager, records until the camera lists at least three videos, mounts external storage and
 * registers a MediaStore provider that only records inserted values. It then opens the videos tab
 * and waits for the first thumbnail. Tests act on the sticky-header grid through helpers that find
 * an item by its tag and simulate taps and long presses. They then check selection text, started
 * intents, the gallery's dialogs, files written under Pictures/Merlin and the PlaybackManager
 * lists. Free space comes from ShadowStatFs; with no stats registered, a download is refused with
 * the card-full toast.
 */
package com.pelmebex.moment.camera.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.icatch.wificam.a.Session;
import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.pelmebex.moment.DisplaySurface;
import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;
import com.pelmebex.moment.activity.MediaActivity;
import com.pelmebex.moment.camera.activity.PbImageActivity;
import com.pelmebex.moment.camera.activity.PbPhotoActivity;
import com.pelmebex.moment.camera.activity.PbVideoActivity;
import com.pelmebex.moment.camera.control.CameraController;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.local.LocalVideoFragment;
import com.pelmebex.moment.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The camera gallery's tabs (PbImageActivity as the main screen's media button opens it) on the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DisplaySurface.class, qualifiers = "w640dp-h360dp-land")
public class VideoGalleryFragmentTest {
    /**
     * Each MediaStore insert appends here in call order, so index i matches the i-th inserted
     * file.
     */
    private final List<ContentValues> mediaStore = new ArrayList<>();
    /**
     * Downloaded videos are expected here. Its grandparent is the external storage root, where the
     * StatFs stats are registered.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Merlin");
    private CameraManager camera;
    private ActivityController<PbImageActivity> gallery;
    private StickyGridHeadersGridView grid;

    @Before
    public void openTheVideosTab() throws Exception {
        // A plain activity is placed in GlobalInfo before the CameraManager is created and
        // connected.
        GlobalInfo.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        camera = new CameraManager();
        assertTrue(camera.getGlobalState().isConnected());
        GlobalInfo.getInstance().setCurrentCamera(camera);
        assertTrue(camera.connect());
        // Three videos at least, recorded with the camera's own button.
        while (files(e.ICH_TYPE_VIDEO).size() < 3) {
            // Each pass records once and waits up to 5000 ms for the list to grow. For example,
            // with one video already on the camera, the loop runs twice.
            int count = files(e.ICH_TYPE_VIDEO).size();
            CameraController.getInstance().startMovieRecord();
            CameraController.getInstance().stopMovieRecord();
            Host.waitFor("video", () -> files(e.ICH_TYPE_VIDEO).size() > count, 5000);
        }
        // The phone's storage and media store, as an app targeting API 28 has them (Robolectric's
        // own media store takes no file paths).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only insert does anything: it stores the values and returns the uri with id = list size,
        // so the first insert gets id 1. Query returns null and the other operations report zero
        // rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
            public Uri insert(Uri uri, ContentValues values) {
                mediaStore.add(values);
                return ContentUris.withAppendedId(uri, mediaStore.size());
            }
        });
        gallery = Robolectric.buildActivity(PbImageActivity.class, new Intent()).setup();
        // Switches to the videos tab. The 100 ms idle lets the tab's view be in place before
        // video_wall is looked up.
        gallery.get().findViewById(R.id.preview_media).performClick();
        Host.idle(100);
        grid = gallery.get().findViewById(R.id.video_wall);
        // The videos tab's thumbnails are 256 px wide, so a 256-wide bitmap shows the camera's
        // thumbnail has arrived.
        Host.waitFor("video thumbnail", () -> thumbnail(files(e.ICH_TYPE_VIDEO).get(0), 256), 5000);
    }

    @After
    public void leave() {
        // Key code 4 is KEYCODE_BACK, sent with a null event before the lifecycle teardown.
        gallery.get().onKeyDown(4, null);
        gallery.pause().stop().destroy();
        camera.disconnect();
    }

    private static List<d> files(e type) {
        return PlaybackManager.getInstance().getFileList(type);
    }

    /** Whether the camera's thumbnail (of that width) shows for the file, its item in sight. */
    private boolean thumbnail(d file, int width) {
        // One frame is drawn first so the grid lays out and binds its items before the lookup.
        // Otherwise an item just scrolled or rebound may not be found.
        Host.frames(gallery.get(), 1);
        // Items are found by the tag holding file.a(). A null view means the item is not in sight.
        ImageView view = grid.findViewWithTag(file.a());
        return view != null && view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
    }

    private View item(d file) {
        View view = grid.findViewWithTag(file.a());
        // Climbs from the tagged image to the grid's direct child, since position lookup and item
        // clicks work on that child.
        while (view.getParent() != grid) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void press(d file) {
        View view = item(file);
        // Calls the grid's long-click listener directly, because AdapterView has a
        // performItemClick but no matching call for long clicks on items.
        grid.getOnItemLongClickListener().onItemLongClick(grid, view, grid.getPositionForView(view), 0);
    }

    private void tap(d file) {
        View view = item(file);
        grid.performItemClick(view, grid.getPositionForView(view), 0);
    }

    private String shown(int id) {
        return ((TextView) gallery.get().findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void videosTabListsTheCamerasVideosUnderTheirDatesWithThumbnails() throws Exception {
        List<d> videos = files(e.ICH_TYPE_VIDEO);
        assertEquals(videos, GlobalInfo.getInstance().getFileList());
        String day = videos.get(0).d();
        TextView header = grid.getStickiedHeader().findViewById(R.id.header);
        // The sticky header shows the first eight characters of d() split 4-2-2 with dashes, e.g.
        // 12345678 becomes 1234-56-78.
        assertEquals(day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8), header.getText().toString());
        // A tap plays the video.
        tap(videos.get(0));
        Intent play = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(PbVideoActivity.class.getName(), play.getComponent().getClassName());
        // curIndex is the tapped item's position, 0 for the first video.
        assertEquals(0, play.getIntExtra("curIndex", -1));
    }

    @Test
    public void longPressSelectsAndSelectAllAndCancelChangeTheSelection() {
        List<d> videos = files(e.ICH_TYPE_VIDEO);
        press(videos.get(0));
        assertEquals(View.VISIBLE, gallery.get().findViewById(R.id.album_bottom).getVisibility());
        // A long press enters selection mode with one selected, e.g. "1 of 3 selected" for three
        // videos.
        assertEquals("1 of " + videos.size() + " selected", shown(R.id.tv_number_selected));
        assertEquals(View.VISIBLE, item(videos.get(0)).findViewById(R.id.edit_icon_light).getVisibility());
        gallery.get().findViewById(R.id.ib_select_all).performClick();
        assertEquals(videos.size() + " of " + videos.size() + " selected", shown(R.id.tv_number_selected));
        // A frame is drawn so the second item is rebound after select all, before its tick icon is
        // checked.
        Host.frames(gallery.get(), 1);
        assertEquals(View.VISIBLE, item(videos.get(1)).findViewById(R.id.edit_icon_light).getVisibility());
        gallery.get().findViewById(R.id.rel_preview_cancel).performClick();
        assertEquals(View.GONE, gallery.get().findViewById(R.id.album_bottom).getVisibility());
        Host.frames(gallery.get(), 1);
        assertEquals(View.GONE, item(videos.get(0)).findViewById(R.id.edit_icon_light).getVisibility());
        // Out of selection, a tap plays again.
        tap(videos.get(0));
        assertEquals(PbVideoActivity.class.getName(), shadowOf(gallery.get()).getNextStartedActivity().getComponent().getClassName());
        // Back, with all selected, lets the tab go and closes the gallery.
        gallery.get().findViewById(R.id.ib_select_all).performClick();
        // With everything selected, a single back both hides the selection bar and finishes the
        // gallery.
        gallery.get().onKeyDown(4, null);
        assertEquals(View.GONE, gallery.get().findViewById(R.id.album_bottom).getVisibility());
        assertTrue(gallery.get().isFinishing());
    }

    @Test
    public void deleteRemovesTheSelectedVideosAndNamesThoseThatFailed() throws Exception {
        List<d> videos = files(e.ICH_TYPE_VIDEO);
        press(videos.get(0));
        tap(videos.get(1));
        // The second is gone from the camera meanwhile (deleted on the camera itself).
        Session other = new Session();
        // A separate session removes the second file while the gallery's list still holds it.
        other.prepare();
        other.getPlayback().a(videos.get(1));
        other.destroy();
        gallery.get().findViewById(R.id.btn_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirm dialog counts both selected files.
        assertEquals("Delete the 2 selected files?", text(ask, R.id.tv_delete_num));
        ask.findViewById(R.id.ll_preview_del_sure).performClick();
        // Of the two deletes, only the one removed elsewhere fails. The camera's list still ends
        // up two shorter.
        Host.waitFor("failure dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.failed_info) != null, 5000);
        assertEquals("1 files could not be deleted", text(ShadowDialog.getLatestDialog(), R.id.failed_info));
        assertEquals(videos.size() - 2, files(e.ICH_TYPE_VIDEO).size());
        assertFalse(GlobalInfo.getInstance().getFileList().contains(videos.get(0)));
    }

    /** The app's process as the system ranks it (the user leaving for the home screen or coming back). */
    private void rank(int importance) {
        // The shadow ActivityManager then reports only this app's process, with the given
        // importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                gallery.get().getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) gallery.get().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void deleteWorksAfterTheUserLeftTheAppAndCameBack() throws Exception {
        List<d> videos = files(e.ICH_TYPE_VIDEO);
        // The process is ranked cached while the gallery is paused and stopped, and foreground
        // before it restarts.
        rank(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        gallery.pause().stop();
        rank(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        gallery.restart().start().resume();
        press(videos.get(0));
        gallery.get().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_preview_del_sure).performClick();
        Host.waitFor("delete", () -> files(e.ICH_TYPE_VIDEO).size() == videos.size() - 1, 5000);
    }

    @Test
    public void downloadChecksTheFreeSpaceAndSavesTheSelectedVideosWithProgressAndSummary() throws Exception {
        List<d> videos = files(e.ICH_TYPE_VIDEO);
        press(videos.get(0));
        tap(videos.get(1));
        gallery.get().findViewById(R.id.btn_download).performClick();
        // With no stats registered yet, the free-space check refuses the download.
        assertEquals(gallery.get().getString(R.string.dialog_card_full), ShadowToast.getTextOfLatestToast());
        // Registers 100000 blocks with 50000 free and 50000 available on the storage root.
        ShadowStatFs.registerStats(folder.getParentFile().getParentFile(), 100000, 50000, 50000);
        gallery.get().findViewById(R.id.btn_download).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirm text counts the two selected files and gives a time estimate of 0 min 0 s.
        assertEquals("Download 2 files? About 0 min 0 s.", text(ask, R.id.tv_download_num));
        ask.findViewById(R.id.ll_img_download_sure).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog has one row per selected file.
        assertEquals(2, ((ListView) progress.findViewById(R.id.downloadStatus)).getAdapter().getCount());
        Host.waitFor("summary", () -> ShadowDialog.getLatestDialog().findViewById(R.id.download_info) != null, 10000);
        assertEquals("Download finished: 2 done, 0 failed", text(ShadowDialog.getLatestDialog(), R.id.download_info));
        for (int i = 0; i < 2; i++) {
            // Each saved file must have the length given by f(). The i-th MediaStore insert must
            // carry its absolute path as _data, so inserts follow the selection order.
            File saved = new File(folder, videos.get(i).c());
            assertEquals(videos.get(i).f(), saved.length());
            assertEquals(saved.getAbsolutePath(), mediaStore.get(i).getAsString("_data"));
        }
        // The local gallery's videos tab lists them.
        ActivityController<MediaActivity> local = Robolectric.buildActivity(MediaActivity.class).setup();
        // MediaActivity's local media tab must list the saved path in the static
        // LocalVideoFragment.videoPaths within 5000 ms.
        local.get().findViewById(R.id.btn_local_media).performClick();
        Host.waitFor("local videos", () -> LocalVideoFragment.videoPaths != null
                && LocalVideoFragment.videoPaths.contains(new File(folder, videos.get(1).c()).getPath()), 5000);
        local.pause().stop().destroy();
    }

    @Test
    public void downloadCancelsOneItemAndQuitsTheRest() throws Exception {
        List<d> videos = files(e.ICH_TYPE_VIDEO);
        // Without the registered stats, the select-all download would stop at the card-full toast.
        ShadowStatFs.registerStats(folder.getParentFile().getParentFile(), 100000, 50000, 50000);
        gallery.get().findViewById(R.id.ib_select_all).performClick();
        gallery.get().findViewById(R.id.btn_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_img_download_sure).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        ListView rows = progress.findViewById(R.id.downloadStatus);
        // The second is cancelled while it waits; the rest are quit while the first is done.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.doAction).performClick();
        // Cancelling row 1's waiting item shows the cancel-succeeded toast and removes its row.
        Host.idle(50);
        assertEquals(gallery.get().getString(R.string.dialog_cancel_downloading_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals(videos.size() - 1, rows.getAdapter().getCount());
        // The first video finishes in full before exit and quit confirm close the progress dialog.
        Host.waitFor("first download", () -> new File(folder, videos.get(0).c()).length() == videos.get(0).f(), 5000);
        progress.findViewById(R.id.exit).performClick();
        Host.idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_quit_confirm).performClick();
        assertFalse(progress.isShowing());
        Host.waitFor("summary", () -> ShadowDialog.getLatestDialog().findViewById(R.id.download_info) != null, 5000);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.download_info).startsWith("Download finished: 1 done"));
        // Every file after the first stays short of full length. A file never written reads as
        // length 0.
        for (int i = 1; i < videos.size(); i++) {
            assertTrue(new File(folder, videos.get(i).c()).length() < videos.get(i).f());
        }
    }

    @Test
    public void backAsksOnceToQuitAndAQuitWhileAFileAlreadyThereIsCountedEndsWithTheSummary() throws Exception {
        List<d> videos = files(e.ICH_TYPE_VIDEO);
        ShadowStatFs.registerStats(folder.getParentFile().getParentFile(), 100000, 50000, 50000);
        // The first is on the phone already.
        folder.mkdirs();
        // setLength creates the first video at its full length before the download starts.
        try (RandomAccessFile there = new RandomAccessFile(new File(folder, videos.get(0).c()), "rw")) {
            there.setLength(videos.get(0).f());
        }
        press(videos.get(0));
        tap(videos.get(1));
        gallery.get().findViewById(R.id.btn_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_img_download_sure).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        ListView rows = progress.findViewById(R.id.downloadStatus);
        // Waits until row 0's action icon turns to R.mipmap.ok, meaning the file already there was
        // counted as done.
        Host.waitFor("first done", () -> shadowOf(rows.getAdapter().getView(0, null, rows).findViewById(R.id.doAction)
                .getBackground()).getCreatedFromResId() == R.mipmap.ok, 5000);
        // Back (down and up) while the first is counted: one quit dialog, and the quit ends with the summary.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and up events go to the progress dialog. Among all shown dialogs, exactly
        // one may hold the quit confirm.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.ll_quit_confirm) != null).count());
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_quit_confirm).performClick();
        Host.waitFor("summary", () -> ShadowDialog.getLatestDialog().findViewById(R.id.download_info) != null, 5000);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.download_info).startsWith("Download finished: 1 done"));
    }

    @Test
    public void photosTabListsTheCamerasPhotosAndATapOpensThePhotoViewer() throws Exception {
        gallery.get().findViewById(R.id.preview_picture).performClick();
        Host.idle(100);
        grid = gallery.get().findViewById(R.id.picture_wall);
        List<d> photos = files(e.ICH_TYPE_IMAGE);
        // The photos tab's thumbnails are 160 px wide.
        Host.waitFor("photo thumbnail", () -> thumbnail(photos.get(0), 160), 5000);
        tap(photos.get(1));
        Intent view = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(PbPhotoActivity.class.getName(), view.getComponent().getClassName());
        // Photos use the curIdx extra, where videos use curIndex. Here it is 1 for the second
        // photo.
        assertEquals(1, view.getIntExtra("curIdx", -1));
        // The viewer's device list is the camera's photo list.
        assertEquals(photos, GlobalInfo.getInstance().getDeviceList());
        // The local tab opens the phone's own gallery.
        ImageButton local = gallery.get().findViewById(R.id.preview_location);
        // Opens MediaActivity and changes the local tab's icon to moment_local_item.
        local.performClick();
        assertEquals(MediaActivity.class.getName(), shadowOf(gallery.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.mipmap.moment_local_item, shadowOf(local.getDrawable()).getCreatedFromResId());
    }
}
