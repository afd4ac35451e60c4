package com.pelmebex.moment.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.pelmebex.moment.DisplaySurface;
import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;
import com.pelmebex.moment.activity.MediaActivity;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The camera gallery's tabs, opened as the main screen's media button opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DisplaySurface.class, qualifiers = "w640dp-h360dp-land")
public class PbImageActivityTest {

    @Test
    public void localTabOpensThePhonesGalleryAndBackReleasesTheShownTab() throws Exception {
        GlobalInfo.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        CameraManager camera = new CameraManager();
        assertTrue(camera.getGlobalState().isConnected());
        GlobalInfo.getInstance().setCurrentCamera(camera);
        assertTrue(camera.connect());
        ActivityController<PbImageActivity> gallery = Robolectric.buildActivity(PbImageActivity.class, new Intent()).setup();
        ImageButton local = gallery.get().findViewById(R.id.preview_location);
        local.performClick();
        assertEquals(MediaActivity.class.getName(), shadowOf(gallery.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.mipmap.moment_local_item, shadowOf(local.getDrawable()).getCreatedFromResId());

        gallery.get().findViewById(R.id.preview_media).performClick();
        Host.idle(100);
        gallery.get().findViewById(R.id.ib_select_all).performClick();
        View bar = gallery.get().findViewById(R.id.album_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        gallery.get().onKeyDown(4, null);
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(gallery.get().isFinishing());
        gallery.pause().stop().destroy();
        camera.isReady();
    }
}
