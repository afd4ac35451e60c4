/*
 * Camera jobs run against a CameraManager connected the way the connect screen does it. Each test
 * starts with a plain activity registered in GlobalInfo and the manager connected, and disconnects
 * afterwards. The tests cover the camera list, the white balance, capture delay and image size
 * menus, and adding and removing a property listener. They also cover the light frequency list
 * with the camera unreachable, and decoding data that is no image. The last test runs the
 * thumbnail loader, whose results arrive as messages on the Recorder handler.
 */
package com.pelmebex.moment.camera.control2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.pelmebex.moment.camera.control.CameraController;
import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.download.ThumbnailLoader;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.camera.settings.PropertyMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera jobs through CameraManager and the wrappers, as SplashActivity and RtPreview call them. */
@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {
    private CameraManager camera;
    /**
     * JUnit 4 builds a new test instance for each test, so every test starts with empty recorder
     * lists.
     */
    private final Recorder events = new Recorder();

    /** Collects the messages the camera events post, on the main looper. */
    private static class Recorder extends Handler {
        /**
         * Copy-on-write lists because the test thread reads them while messages are added. codes
         * and objects stay index-aligned, since each message adds to both in turn.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
        final List<Object> objects = new CopyOnWriteArrayList<Object>();

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
            objects.add(msg.obj);
        }

        /**
         * At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds.
         * Returns whether the code is present, including codes that arrived before the call.
         */
        boolean await(int code) throws InterruptedException {
            for (int i = 0; i < 500 && !codes.contains(code); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return codes.contains(code);
        }
    }

    @Before
    public void connect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalInfo.getInstance().setActivity(activity);
        camera = new CameraManager();
        // As SplashActivity.connectDrone does.
        assertTrue(camera.getGlobalState().isConnected());
        assertTrue(camera.getGlobalState().isAvailable());
        GlobalInfo.getInstance().setCurrentCamera(camera);
        assertTrue(camera.connect());
    }

    @After
    public void disconnect() {
        camera.disconnect();
    }

    /**
     * Returns one type's list after checking that each entry is also in the all-files list.
     */
    private List<d> files(e type) {
        List<d> all = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_ALL);
        List<d> ofType = PlaybackManager.getInstance().getFileList(type);
        assertTrue(all.containsAll(ofType));
        return ofType;
    }

    @Test
    public void connectKeepsTheCameraForExit() {
        assertTrue(GlobalInfo.getInstance().getCameraList().contains(camera));
    }

    @Test
    public void whiteBalanceSetThroughPropertyMenuReadsBack() {
        PropertyMenu whiteBalance = camera.getWhiteBalance();
        String[] labels = whiteBalance.getValueList();
        // The labels and their order are pinned: index 2 is Cloudy and index 0 is Auto.
        assertArrayEquals(new String[]{"Auto", "Daylight", "Cloudy", "Incandescent", "Fluorescent"}, labels);
        assertTrue(whiteBalance.setValue(2));
        assertEquals("Cloudy", whiteBalance.getCurrentValue());
        // Ends back at index 0.
        assertTrue(whiteBalance.setValue(0));
        assertEquals("Auto", whiteBalance.getCurrentValue());
    }

    @Test
    public void captureDelayLabelsAreItsDelays() {
        PropertyMenu delay = camera.getCaptureDelay();
        // Index 1 is labelled "2s", and setting it stores 2000 in the settings, so the labels are
        // in seconds and the stored value is in milliseconds.
        assertEquals("2s", delay.getValueList()[1]);
        assertTrue(delay.setValue(1));
        assertEquals("2s", delay.getCurrentValueString());
        assertEquals("2s", delay.getCurrentValue());
        assertEquals(2000, CameraSettings.getInstance().getCaptureDelay());
        // Ends back at index 0.
        assertTrue(delay.setValue(0));
    }

    @Test
    public void aPropertyListenerIsAddedForTheGivenProperty() {
        com.icatch.wificam.a.e listener = event -> { };
        // The same lambda instance is given to both calls, so removal can match what was added.
        assertTrue(CameraController.getInstance().addPropertyListener(20485, listener));
        assertTrue(CameraController.getInstance().removePropertyListener(20485, listener));
    }

    @Test
    public void anUnreadableLightFrequencyListGivesNoList() {
        // The property makes the camera unreachable; finally clears it even when the assertion
        // fails, so later tests are unaffected.
        System.setProperty("wificam.unreachable", "true");
        try {
            assertNull(CameraSettings.getInstance().getLightFrequencyList());
        } finally {
            System.clearProperty("wificam.unreachable");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dataThatIsNoImageDecodesToNull() {
        // Four arbitrary bytes, offset 0 and length 4, for a 640 by 360 target; the NATIVE
        // graphics mode makes the decode run for real.
        assertNull(BitmapUtil.decode(new byte[]{1, 2, 3, 4}, 0, 4, 640, 360));
    }

    @Test
    public void sizeOptionsSetBySizeAndRefuseAnIndexOutOfRange() {
        String[] sizes = camera.getImageSize().getValueList();
        // Four sizes, so index 3 is the last valid one and index 4, which is sizes.length, must
        // return false.
        assertEquals(4, sizes.length);
        assertTrue(camera.getImageSize().setValue(3));
        assertEquals(sizes[3], camera.getImageSize().getCurrentValue());
        assertFalse(camera.getImageSize().setValue(sizes.length));
        assertTrue(camera.getVideoSize().getSizes().size() >= 3);
        // Ends at index 1.
        assertTrue(camera.getImageSize().setValue(1));
    }

    @Test
    public void thumbnailLoaderDecodesACameraThumbnail() throws Exception {
        d photo = files(e.ICH_TYPE_IMAGE).get(0);
        // init before enqueue and shutdown at the end bound the loader's life to this test.
        ThumbnailLoader.getInstance().init();
        ThumbnailLoader.getInstance().enqueue(photo.a(), events, 0);
        // Code 12 is awaited, and code 10 must also be present; the request is taken from the
        // object at the first 10's position.
        assertTrue(events.await(12));
        assertTrue(events.codes.contains(10));
        ThumbnailLoader.LoadRequest request =
                (ThumbnailLoader.LoadRequest) events.objects.get(events.codes.indexOf(10));
        // The decoded thumbnail is carried on the request object itself.
        assertNotNull(request.bitmap);
        ThumbnailLoader.getInstance().shutdown();
    }
}
