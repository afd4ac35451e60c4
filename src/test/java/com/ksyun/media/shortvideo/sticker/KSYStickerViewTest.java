/*
 * Drives a sticker view through synthetic single-finger touch events under Robolectric and checks
 * what it reports, keeps and draws: ids and delete callbacks, dragging, corner rotation with
 * scaling, event bookkeeping and the bitmap snapshot. Each test builds and lays out its own
 * 400x300 view, so the sticker centre that the touch coordinates rely on is (200, 150), and
 * nothing is shared between tests. The touch helper feeds the events, and inked counts opaque
 * pixels in a snapshot so that placement can be checked by column ranges.
 */
package com.ksyun.media.shortvideo.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes bitmaps hold real drawn pixels; the getPixel and inked checks depend
 * on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KSYStickerViewTest {

    private static void touch(KSYStickerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with no meta state; the view handles the
        // event synchronously inside dispatchTouchEvent, so the event can be recycled right after.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Pixels with any opacity in the given columns. */
    private static int inked(Bitmap bitmap, int fromX, int toX) {
        int n = 0;
        // The range is half-open, with fromX included and toX not, and every row of each column is
        // scanned; an empty range gives 0.
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void stickersAreAddedMovedDeletedAndSnapshotted() {
        KSYStickerView view = new KSYStickerView(RuntimeEnvironment.getApplication());
        // Laying the view out directly gives it its size without a parent.
        view.layout(0, 0, 400, 300);
        // A raw list, matching the callback's raw parameter type.
        final List deleted = new ArrayList();
        view.setOnStickerSelected(new KSYStickerView.OnStickerStateChanged() {
            @Override
            public void deleted(List stickerIds, String text) {
                deleted.addAll(stickerIds);
            }

            @Override
            public void selected(int stickerId, String text) {
            }
        });
        KSYStickerInfo text = new KSYStickerInfo();
        text.isText = true;
        text.text = "Hi";
        text.textColor = Color.BLUE;
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        KSYStickerInfo picture = new KSYStickerInfo();
        picture.bitmap = red;

        // Ids are expected to start at 1 and follow the order in which stickers are added.
        assertEquals(1, view.addSticker(text, new StickerHelpBoxInfo()));
        assertEquals(2, view.addSticker(picture, new StickerHelpBoxInfo()));
        // Both sit at the centre (200, 150); the picture, added last, is on top and is dragged.
        touch(view, MotionEvent.ACTION_DOWN, 200, 150);
        touch(view, MotionEvent.ACTION_MOVE, 300, 150);
        touch(view, MotionEvent.ACTION_UP, 300, 150);
        // Its 40x40 box with an 8 px margin puts its delete corner at (300 - 28, 150 - 28).
        touch(view, MotionEvent.ACTION_DOWN, 272, 122);
        touch(view, MotionEvent.ACTION_UP, 272, 122);

        assertEquals(1, deleted.size());
        // The stored element is compared with an Integer 2, so the view must report ids as Integer
        // values.
        assertEquals(2, deleted.get(0));
        assertTrue(view.hasTextSticker());
        StickerSnapshot snapshot = view.saveStickers(null);
        assertEquals(400, snapshot.width);
        // The text sticker stayed at the centre, so some ink falls in columns 150 to 249; the
        // picture was dragged to x 300, where it covered 280 to 320, and it is now gone, so
        // columns 250 to 399 are empty.
        assertTrue(inked(snapshot.bitmap, 150, 250) > 0);
        assertEquals(0, inked(snapshot.bitmap, 250, 400));
    }

    @Test
    public void rotateCornerTurnsAndScalesTheSticker() {
        KSYStickerView view = new KSYStickerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        KSYStickerInfo picture = new KSYStickerInfo();
        picture.bitmap = red;
        // The 40x40 picture is the only sticker and sits at the centre.
        view.addSticker(picture, new StickerHelpBoxInfo());

        // The rotate corner goes from (+28, +28) to (-56, +56) off the centre: twice as far, a quarter turn on.
        touch(view, MotionEvent.ACTION_DOWN, 228, 178);
        // The point (-56, 56) is about 79.2 px from the centre, against 39.6 px for (28, 28),
        // which is a factor of 2; its angle moves from 45 to 135 degrees.
        touch(view, MotionEvent.ACTION_MOVE, 144, 206);
        touch(view, MotionEvent.ACTION_UP, 144, 206);

        Bitmap drawn = view.saveStickers(null).bitmap;
        // Scaled to 80x80 around x 200, the picture spans 160 to 240, so x 162 is red and x 158 is
        // clear; a quarter turn of a square keeps that extent.
        assertEquals(Color.RED, drawn.getPixel(200 - 38, 150));
        assertEquals(0, Color.alpha(drawn.getPixel(200 - 42, 150)));
        // The 80x80 box with its margin, turned 90 degrees, has its delete corner at (+48, -48).
        touch(view, MotionEvent.ACTION_DOWN, 248, 102);
        assertNull(view.saveStickers(null));
    }

    @Test
    public void removedStickersLeaveNoEventsFlagsOrSelection() {
        KSYStickerView view = new KSYStickerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
        KSYStickerInfo text = new KSYStickerInfo();
        text.isText = true;
        text.text = "Hi";
        // configSticker again after a second sticker, as its doc says: one event each at time 0.
        view.addSticker(text, new StickerHelpBoxInfo());
        view.configSticker();
        view.addSticker(text, new StickerHelpBoxInfo());
        view.configSticker();
        // The events map is keyed by a Long time, and the events of both stickers are under 0.
        assertEquals(2, ((List) view.getStickerEvents().get(0L)).size());

        // Stickers are removed by id, newest first; once both text stickers are gone,
        // hasTextSticker reports false.
        view.removeSticker(2);
        view.removeSticker(1);
        assertFalse(view.hasTextSticker());

        // The same info object is added a third time; after removeStickers clears the view,
        // setCurrentText has no sticker to change and is expected to return false.
        view.addSticker(text, new StickerHelpBoxInfo());
        view.removeStickers();
        assertFalse(view.setCurrentText("Bye"));
    }
}
