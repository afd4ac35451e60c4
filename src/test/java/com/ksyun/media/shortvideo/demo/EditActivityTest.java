package com.ksyun.media.shortvideo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void editorClosesWhileTheSdkIsNotAuthorised() {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        EditActivity.startActivity(player, "/sdcard/Merlin/Merlin/flight.mp4");
        Intent intent = shadowOf(player).getNextStartedActivity();

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).create().get();

        assertTrue(editor.isFinishing());
        assertEquals(EditActivity.NOT_AUTHORISED, ShadowToast.getTextOfLatestToast());
    }
}
