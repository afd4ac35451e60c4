package com.pelmebex.moment.local;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;
import com.pelmebex.moment.activity.MediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The local gallery as a user goes through it, on photos (small JPEGs of one colour each) and
 * videos that the test writes into the gallery folders on Robolectric's external storage: the
 * photos tab, the photo viewer with its share, edit and Beauty buttons, the videos tab and the
 * video player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalGalleryTest {
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;
    /** The Beauty chain takes grey 128 to 255 * (120 / 255)^1.14 (see FilterTest). */
    private static final int FILTERED = Color.rgb(108, 108, 108);
    private static final Map<Integer, String> COLOURS = new LinkedHashMap<>();

    static {
        COLOURS.put(Color.RED, "red");
        COLOURS.put(Color.GREEN, "green");
        COLOURS.put(Color.BLUE, "blue");
        COLOURS.put(Color.rgb(128, 128, 128), "grey");
        COLOURS.put(FILTERED, "filtered");
    }

    /** Midday of a day that has passed it, so that photos "of today" are in the past. */
    private static final long NOON = midnight(System.currentTimeMillis() - 13 * 60 * MINUTE) + 12 * 60 * MINUTE;
    private File pictures;
    private File merlin;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void galleryFolders() {
        pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/Merlin");
        merlin = new File(Environment.getExternalStorageDirectory(), "Merlin/Merlin");
    }

    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
    }

    @Test
    public void photosTabGroupsByDaySelectsAndDeletes() throws Exception {
        File red = photo(pictures, "red.jpg", Color.RED, NOON);
        File green = photo(pictures, "green.jpg", Color.GREEN, NOON - MINUTE);
        File blue = photo(pictures, "blue.jpg", Color.BLUE, NOON - DAY);
        File grey = photo(merlin, "grey.JPG", Color.rgb(128, 128, 128), NOON - 2 * DAY);
        Activity media = open(MediaActivity.class, null);
        GridView grid = grid(media, 4);
        assertEquals(asList(day(NOON), "red", "green", day(NOON - DAY), "blue", day(NOON - 2 * DAY), "grey"), shown(grid));

        // A long press selects and shows the bottom bar; a tap then adds to the selection.
        View bar = media.findViewById(R.id.local_album_bottom);
        longPress(grid, "green");
        tap(grid, "blue");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("已选择： 2项", text(media, R.id.tv_local_number_selected));
        // Select all, then none: the bar goes with the last one.
        TextView selectAll = media.findViewById(R.id.tv_local_select_all);
        selectAll.performClick();
        assertEquals("已选择： 4项", text(media, R.id.tv_local_number_selected));
        assertEquals(media.getString(R.string.select_no), selectAll.getText().toString());
        selectAll.performClick();
        assertEquals(media.getString(R.string.select_all), selectAll.getText().toString());
        assertEquals(View.GONE, bar.getVisibility());
        // Cancel ends a selection.
        longPress(grid, "red");
        media.findViewById(R.id.local_album_cancel).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        // Delete asks first; its cancel keeps the files.
        longPress(grid, "green");
        tap(grid, "blue");
        media.findViewById(R.id.btn_local_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_preview_del_cancel).performClick();
        assertTrue(green.exists() && blue.exists());
        media.findViewById(R.id.btn_local_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_preview_del_sure).performClick();
        ProgressDialog deleting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Being deleted.", shadowOf(deleting).getMessage().toString());
        // The files go in the background; the list that the grid reads changes only on the main
        // thread, which the test holds here.
        untilDeleted(green, blue);
        assertEquals(4, LocalPhotoGridFragment.photoPaths.size());
        until("the delete ends", () -> !deleting.isShowing());
        assertFalse(green.exists() || blue.exists());
        assertTrue(red.exists() && grey.exists());
        // The headers are those of the photos left.
        assertEquals(asList(day(NOON), "red", day(NOON - 2 * DAY), "grey"), shown(grid));
        assertEquals(View.GONE, bar.getVisibility());

        // A cancel after a select all: the next selection starts clean.
        longPress(grid, "red");
        assertTrue(media.findViewById(R.id.local_album_cancel).isShown());
        selectAll.performClick();
        media.findViewById(R.id.local_album_cancel).performClick();
        assertEquals(media.getString(R.string.select_all), selectAll.getText().toString());
        longPress(grid, "red");
        assertEquals("已选择： 1项", text(media, R.id.tv_local_number_selected));
        selectAll.performClick();
        selectAll.performClick();
        assertEquals("已选择： 0项", text(media, R.id.tv_local_number_selected));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void viewerOpensOnTheTappedPhotoZoomsAndDeletes() throws Exception {
        File red = photo(pictures, "red.jpg", Color.RED, NOON);
        File green = photo(pictures, "green.jpg", Color.GREEN, NOON - MINUTE);
        File blue = photo(pictures, "blue.jpg", Color.BLUE, NOON - 2 * MINUTE);
        Activity viewer = viewer("green", 3);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        View photo = photoView(pager);
        assertEquals("green", colourAt(photo, 0.5f, 0.5f));

        // The photo is fitted in the page (black above it); a double tap zooms it over the page,
        // a second one fits it again; two fingers apart scale it up.
        assertEquals("black", colourAt(photo, 0.5f, 0.05f));
        doubleTap(photo);
        assertEquals("green", colourAt(photo, 0.5f, 0.05f));
        doubleTap(photo);
        assertEquals("black", colourAt(photo, 0.5f, 0.05f));
        pinchOut(photo);
        assertEquals("green", colourAt(photo, 0.5f, 0.05f));

        // Deleting the last photo shows the one before, and the buttons act on it.
        Host.swipe(viewer, pager);
        assertEquals("blue", colourAt(photoView(pager), 0.5f, 0.5f));
        deleteShownPhoto(viewer);
        assertFalse(blue.exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("green", colourAt(photoView(pager), 0.5f, 0.5f));
        deleteShownPhoto(viewer);
        assertFalse(green.exists());
        assertEquals("red", colourAt(photoView(pager), 0.5f, 0.5f));
        // Deleting the only one left closes the viewer.
        deleteShownPhoto(viewer);
        assertFalse(red.exists());
        assertTrue(viewer.isFinishing());
        assertTrue(LocalPhotoGridFragment.photoPaths.isEmpty());
    }

    @Test
    public void viewerSharesAndEditsTheShownPhoto() throws Exception {
        photo(pictures, "red.jpg", Color.RED, NOON);
        File green = photo(pictures, "green.jpg", Color.GREEN, NOON - MINUTE);
        Activity viewer = viewer("green", 2);

        // Share: the panel lists the platforms; the one chosen gets the photo shown.
        viewer.findViewById(R.id.local_photo_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals("QQ", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = viewer.getContentResolver().openInputStream(shared)) {
            assertEquals("green", colourAt(BitmapFactory.decodeStream(in)));
        }
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Edit: the editor saves the photo to a new file beside it, and its result closes the viewer.
        viewer.findViewById(R.id.bianji).performClick();
        Intent editing = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(green.getPath(), editing.getStringExtra("in"));
        File out = new File(editing.getStringExtra("out"));
        assertEquals(pictures, out.getParentFile());
        Activity editor = open(null, editing);
        for (View button : editor.getWindow().getDecorView().getTouchables()) {
            if ("Save".equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        assertEquals("green", colourAt(BitmapFactory.decodeFile(out.getPath())));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertFalse(viewer.isFinishing());
        shadowOf(viewer).receiveResult(editing, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void beautySavesTheFilteredPhotoBesideItAndTheGalleryShowsItOnReturn() throws Exception {
        photo(pictures, "red.jpg", Color.RED, NOON);
        File grey = photo(pictures, "grey.jpg", Color.rgb(128, 128, 128), NOON - MINUTE);
        Activity viewer = viewer("grey", 2);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());

        viewer.findViewById(R.id.beauty).performClick();
        File filtered = new File(pictures, "greyn.JPG");
        Bitmap saved = BitmapFactory.decodeFile(filtered.getPath());
        // Half the size of the photo (it is read at half size), filtered as the chain says.
        assertEquals(32, saved.getWidth());
        assertEquals(24, saved.getHeight());
        assertEquals("filtered", colourAt(saved));
        assertEquals("grey", colourAt(BitmapFactory.decodeFile(grey.getPath())));
        // The viewer moved to the new photo, the newest, and closes.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(viewer.isFinishing());

        // Back in the gallery, the list is read again.
        opened.remove(1).pause().stop().destroy();
        ActivityController<?> media = opened.get(0);
        media.restart().start().resume();
        List<String> shown = shown(grid(media.get(), 3));
        shown.removeIf(cell -> cell.matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals(asList("filtered", "red", "grey"), shown);
    }

    @Test
    public void videosTabShowsTheVideosWithTheirBadgeOpensThePlayerAndDeletes() throws Exception {
        File first = video("fly1.mov", NOON);
        File second = video("fly2.MOV", NOON - DAY);
        video("fly3.mov", NOON - DAY - MINUTE);
        photo(pictures, "red.jpg", Color.RED, NOON);
        Activity media = open(MediaActivity.class, null);
        grid(media, 1);
        media.findViewById(R.id.btn_local_media).performClick();
        Host.idle(50);
        GridView grid = grid(media, 3);
        assertEquals(asList(day(NOON), "video", day(NOON - DAY), "video", "video"), shown(grid));

        // A tap opens the player on that video.
        tap(grid, cell(grid, 1));
        Intent play = shadowOf(media).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(second.getPath(), LocalVideoFragment.videoPaths.get(play.getIntExtra("position", -1)));

        // A cancel after a select all: the next selection starts clean.
        TextView selectAll = media.findViewById(R.id.tv_local_select_all);
        View bar = media.findViewById(R.id.local_album_bottom);
        longPress(grid, cell(grid, 0));
        selectAll.performClick();
        media.findViewById(R.id.local_album_cancel).performClick();
        assertEquals(media.getString(R.string.select_all), selectAll.getText().toString());
        longPress(grid, cell(grid, 0));
        assertEquals("Have chosen： 1term", text(media, R.id.tv_local_number_selected));
        selectAll.performClick();
        assertEquals("Have chosen： 3term", text(media, R.id.tv_local_number_selected));
        selectAll.performClick();
        assertEquals("Have chosen： 0term", text(media, R.id.tv_local_number_selected));
        assertEquals(View.GONE, bar.getVisibility());

        // Deleting the newest leaves the older day's header over the two left.
        longPress(grid, cell(grid, 0));
        assertEquals("Have chosen： 1term", text(media, R.id.tv_local_number_selected));
        media.findViewById(R.id.btn_local_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_preview_del_sure).performClick();
        Dialog deleting = ShadowDialog.getLatestDialog();
        untilDeleted(first);
        assertEquals(3, LocalVideoFragment.videoPaths.size());
        until("the delete ends", () -> !deleting.isShowing());
        assertTrue(second.exists());
        assertEquals(asList(day(NOON - DAY), "video", "video"), shown(grid));
        longPress(grid, cell(grid, 0));
        assertTrue(media.findViewById(R.id.local_album_cancel).isShown());
    }

    @Test
    public void bothTabsListAFolderWhoseFilesShareTheirTimes() throws Exception {
        // Taken three a second, as a card's clock with whole seconds keeps them.
        for (int i = 0; i < 20; i++) {
            photo(pictures, "p" + i + ".jpg", Color.RED, NOON - i % 3 * 1000);
            video("v" + i + ".mov", NOON - i % 3 * 1000);
        }
        Activity media = open(MediaActivity.class, null);
        until("the photos are listed", () -> LocalPhotoGridFragment.photoPaths.size() == 20);
        media.findViewById(R.id.btn_local_media).performClick();
        until("the videos are listed", () -> LocalVideoFragment.videoPaths.size() == 20);
    }

    @Test
    public void playerPlaysPausesSeeksHidesItsControlsAndEnds() throws Exception {
        File clip = video("fly1.mov", NOON);
        Activity media = open(MediaActivity.class, null);
        media.findViewById(R.id.btn_local_media).performClick();
        Host.idle(50);
        tap(grid(media, 1), cell(grid(media, 1), 0));
        PlayVideoActivity player = (PlayVideoActivity) open(null, shadowOf(media).getNextStartedActivity());
        ActivityController<?> playerScreen = opened.get(opened.size() - 1);
        // The display makes the surface.
        SurfaceView surface = player.findViewById(R.id.sf_local_video);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((made, itsShadow) -> players.add(made));
        Set<SurfaceHolder.Callback> callbacks = shadowOf(surface).getFakeSurfaceHolder().getCallbacks();
        callbacks.forEach(callback -> callback.surfaceCreated(surface.getHolder()));
        // Left and come back to, the screen gets its surface again and a new player; the first goes.
        playerScreen.pause().stop();
        callbacks.forEach(callback -> callback.surfaceDestroyed(surface.getHolder()));
        playerScreen.restart().start().resume();
        callbacks.forEach(callback -> callback.surfaceCreated(surface.getHolder()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // A video with no picture track has no size to lay the surface out by.
        player.onVideoSizeChanged(players.get(1), 0, 0);
        View start = player.findViewById(R.id.btn_start);
        View pause = player.findViewById(R.id.btn_pause);
        SeekBar bar = player.findViewById(R.id.sb_show_progress);
        assertFalse(bar.isEnabled());

        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        start.performClick();
        Set<Thread> progressTimer = new HashSet<>(Thread.getAllStackTraces().keySet());
        progressTimer.removeAll(before);
        progressTimer.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals(1, progressTimer.size());
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals("00:00:03", text(player, R.id.tv_total_time));
        play(1000);
        assertEquals("00:00:01", text(player, R.id.tv_current_time));
        assertEquals(1250, bar.getProgress(), 250);
        // Pause holds the place; a second tap goes on.
        pause.performClick();
        play(100);
        int paused = bar.getProgress();
        play(1000);
        assertEquals(paused, bar.getProgress());
        pause.performClick();
        // A finger on the bar at two thirds seeks there. It rests a moment, as a finger does, so
        // that a poll begun before the touch has set the bar before the finger moves.
        touch(bar, MotionEvent.ACTION_DOWN, 2 / 3f);
        Thread.sleep(30);
        touch(bar, MotionEvent.ACTION_MOVE, 2 / 3f);
        touch(bar, MotionEvent.ACTION_UP, 2 / 3f);
        play(100);
        assertEquals(2250, bar.getProgress(), 250);
        assertEquals("00:00:02", text(player, R.id.tv_current_time));
        // A tap on the picture hides the controls, another shows them.
        View controls = player.findViewById(R.id.ll_play_video);
        surface.performClick();
        assertEquals(View.GONE, controls.getVisibility());
        surface.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // At the end the player is back at its start.
        play(1000);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        assertEquals(0, bar.getProgress());
        assertFalse(bar.isEnabled());

        // The editor stays closed: the video SDK's licence check refuses.
        player.findViewById(R.id.local_video_del).performClick();
        Intent edit = shadowOf(player).getNextStartedActivity();
        assertEquals(clip.getPath(), edit.getStringExtra("videoPath"));
        Activity editor = open(null, edit);
        assertTrue(editor.isFinishing());
        assertEquals(com.ksyun.media.shortvideo.demo.EditActivity.NOT_AUTHORISED, ShadowToast.getTextOfLatestToast());

        // Closed while playing, the screen stops its progress timer with the player.
        start.performClick();
        play(200);
        playerScreen.pause().stop().destroy();
        Thread poller = progressTimer.iterator().next();
        poller.join(1000);
        assertFalse(poller.isAlive());
    }

    // ---- set-up ----

    private static long midnight(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(time);
    }

    /** A 64x48 JPEG of one colour, modified at the given time. */
    private static File photo(File folder, String name, int colour, long time) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(time);
        return file;
    }

    private Activity open(Class<? extends Activity> type, Intent intent) throws Exception {
        if (type == null) {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        Host.idle(100);
        return controller.get();
    }

    /** The gallery's grid once it lists the given number of files and shows every photo's thumbnail. */
    private static GridView grid(Activity media, int files) throws InterruptedException {
        GridView grid = media.findViewById(R.id.gridView_photo);
        until("the grid shows " + files + " files", () -> {
            List<String> shown = shown(grid);
            shown.removeIf(cell -> cell.matches("\\d{4}-\\d{2}-\\d{2}"));
            return shown.size() == files && !shown.contains("placeholder");
        });
        // The thumbnails fade in.
        Host.frames(media, 25);
        return grid;
    }

    /** What the grid shows, in order: each date header, and each file as its thumbnail's colour, or "video" for a video's badge. */
    private static List<String> shown(GridView grid) {
        Host.frames((Activity) grid.getContext(), 1);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof TextView) {
                cells.add(((TextView) tag).getText().toString());
            } else if (tag instanceof LocalImageAdapter.ImageItemHolder) {
                LocalImageAdapter.ImageItemHolder cell = (LocalImageAdapter.ImageItemHolder) tag;
                cells.add(cell.videoIcon.getVisibility() == View.VISIBLE ? "video" : colourAt(cell.imageView, 0.5f, 0.5f));
            }
        }
        return cells;
    }

    /** The cell of the file at that index, as the grid shows it once it has laid out the last change. */
    private static View cell(GridView grid, int index) {
        Host.idle(50);
        int found = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getTag() instanceof LocalImageAdapter.ImageItemHolder && ++found == index) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + index);
    }

    private static View cell(GridView grid, String colour) {
        Host.idle(50);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof LocalImageAdapter.ImageItemHolder
                    && colour.equals(colourAt(((LocalImageAdapter.ImageItemHolder) tag).imageView, 0.5f, 0.5f))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + colour + " cell in " + shown(grid));
    }

    /** A tap on a cell, as the grid hands it on. */
    private static void tap(GridView grid, View cell) {
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        Host.idle(50);
    }

    private static void tap(GridView grid, String colour) {
        tap(grid, cell(grid, colour));
    }

    /** A long press on a cell, as the grid hands it on. */
    private static void longPress(GridView grid, View cell) {
        int position = grid.getPositionForView(cell);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getItemIdAtPosition(position));
        Host.idle(50);
    }

    private static void longPress(GridView grid, String colour) {
        longPress(grid, cell(grid, colour));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits in real time, the main thread held, until the files are gone. */
    private static void untilDeleted(File... files) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (asList(files).stream().anyMatch(File::exists)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the delete");
            }
            Thread.sleep(5);
        }
    }

    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Host.idle(50);
            Thread.sleep(10);
        }
    }

    /** The name of the colour drawn at a point of the view (fractions of its size). */
    private static String colourAt(View view, float x, float y) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.BLACK);
        view.draw(new Canvas(drawn));
        return name(drawn.getPixel((int) (x * (view.getWidth() - 1)), (int) (y * (view.getHeight() - 1))));
    }

    private static String colourAt(Bitmap bitmap) {
        return name(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    private static String name(int pixel) {
        if (pixel == Color.BLACK) {
            return "black";
        }
        for (Map.Entry<Integer, String> colour : COLOURS.entrySet()) {
            int c = colour.getKey();
            if (Math.abs(Color.red(c) - Color.red(pixel)) < 8 && Math.abs(Color.green(c) - Color.green(pixel)) < 8
                    && Math.abs(Color.blue(c) - Color.blue(pixel)) < 8) {
                return colour.getValue();
            }
        }
        return "placeholder";
    }

    // ---- the viewer ----

    /** Opens the gallery and taps the photo of that colour; the viewer, once it shows the photo. */
    private Activity viewer(String colour, int files) throws Exception {
        Activity media = open(MediaActivity.class, null);
        GridView grid = grid(media, files);
        tap(grid, colour);
        opened.get(0).pause().stop();
        Activity viewer = open(null, shadowOf(media).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.pager);
        until("the photo shows", () -> !"placeholder".equals(colourAt(photoView(pager), 0.5f, 0.5f)));
        return viewer;
    }

    /** The photo view of the pager's current page. */
    private static View photoView(ViewPager pager) {
        Host.frames((Activity) pager.getContext(), 2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page.findViewById(R.id.photoView);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void deleteShownPhoto(Activity viewer) throws InterruptedException {
        viewer.findViewById(R.id.local_photo_del).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_preview_del_sure).performClick();
        if (!viewer.isFinishing()) {
            ViewPager pager = viewer.findViewById(R.id.pager);
            until("the next photo shows", () -> !"placeholder".equals(colourAt(photoView(pager), 0.5f, 0.5f)));
        }
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(400);
    }

    /** Two fingers on the photo, moved apart. */
    private static void pinchOut(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y, 0));
        view.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 20));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(fingers(t, t + 10 + 16 * i, MotionEvent.ACTION_MOVE, x, y, 20 + 15 * i));
        }
        view.dispatchTouchEvent(fingers(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 170));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x - 170, y, 0));
        Host.idle(100);
    }

    private static MotionEvent fingers(long down, long time, int action, float x, float y, float apart) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - apart : x + apart;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // ---- videos ----

    /** A short QuickTime file (its type box and an empty media box), three seconds long to the host's media player. */
    private File video(String name, long time) throws Exception {
        pictures.mkdirs();
        File file = new File(pictures, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'q', 't', ' ', ' ', 0, 0, 2, 0, 'q', 't', ' ', ' ',
                    0, 0, 0, 8, 'm', 'd', 'a', 't'});
        }
        file.setLastModified(time);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file;
    }

    /** Lets the video play for that long, the player's progress timer polling it meanwhile. */
    private static void play(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Host.idle(50);
            Thread.sleep(30);
        }
        Thread.sleep(30);
        Host.idle(10);
    }

    /** A finger on the bar at that fraction of its track. */
    private static void touch(SeekBar bar, int action, float at) {
        long t = SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
    }
}
