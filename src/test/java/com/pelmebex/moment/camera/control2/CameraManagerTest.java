package com.pelmebex.moment.camera.control2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.icatch.wificam.a.b.f;
import com.icatch.wificam.a.b.h;
import com.icatch.wificam.a.b.j;
import com.pelmebex.moment.camera.control.CameraController;
import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.control.CameraState;
import com.pelmebex.moment.camera.control.DownloadManager;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.download.ThumbnailLoader;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.camera.global.event.EventRegistry;
import com.pelmebex.moment.camera.settings.PropertyMenu;
import com.pelmebex.moment.camera.settings.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CameraManager camera;
    private final Recorder events = new Recorder();
    private final EventRegistry registry = new EventRegistry(events);

    /** Collects the messages the camera events post, on the main looper. */
    private static class Recorder extends Handler {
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
        camera.isReady();
        System.clearProperty("wificam.unreachable");
    }

    private List<d> files(e type) {
        List<d> all = PlaybackManager.getInstance().getFileList(e.ICH_TYPE_ALL);
        List<d> ofType = PlaybackManager.getInstance().getFileList(type);
        assertTrue(all.containsAll(ofType));
        return ofType;
    }

    @Test
    public void connectKeepsTheCameraForExitAndSetsTheCameraClock() {
        assertTrue(GlobalInfo.getInstance().getCameraList().contains(camera));
        assertTrue(CameraSettings.getInstance().isCachedSupported(20497));
        assertTrue(CameraSettings.getInstance().setStringOption("20200102T030405.0"));
        assertTrue(CameraSettings.getInstance().getNameByIndex(20497).startsWith("20200102T0304"));
        assertFalse(CameraSettings.getInstance().setStringOption("not a date"));
    }

    @Test
    public void takePhotoPostsCaptureCompleteAndAddsAPhoto() throws Exception {
        int before = files(e.ICH_TYPE_IMAGE).size();
        registry.enableEvent(34);
        // RtPreview.startCapture without delay: stop the stream, then capture.
        DownloadManager.getInstance().isDownloadReady(camera.getPreviewControl());
        assertTrue(CameraController.getInstance().checkConnection());
        assertTrue(events.await(4100));
        List<d> photos = files(e.ICH_TYPE_IMAGE);
        assertEquals(before + 1, photos.size());
        assertTrue(photos.get(before).c().endsWith(".JPG"));
        registry.disableEvent(34);
    }

    @Test
    public void burstSettingTakesThatManyPhotosInOneShot() throws Exception {
        int before = files(e.ICH_TYPE_IMAGE).size();
        assertTrue(camera.getBurstNumber().setValue(1));
        registry.enableEvent(34);
        CameraController.getInstance().checkConnection();
        assertTrue(events.await(4100));
        assertEquals(before + 3, files(e.ICH_TYPE_IMAGE).size());
        assertTrue(camera.getBurstNumber().setValue(0));
        registry.disableEvent(34);
    }

    @Test
    public void recordingStartsAndStopsAndAddsAVideo() throws Exception {
        int before = files(e.ICH_TYPE_VIDEO).size();
        registry.enableEvent(36);
        registry.enableEvent(99);
        registry.enableEvent(33);
        registry.enableEvent(74);
        assertTrue(CameraSettings.getInstance().getPreviewHeight() > 0);
        assertTrue(CameraController.getInstance().isCapturing());
        assertTrue(CameraState.getInstance().isAvailable());
        assertFalse(CameraController.getInstance().isCapturing());
        assertTrue(events.await(4103));
        assertTrue(events.await(4107));
        assertTrue(CameraController.getInstance().isStreaming());
        assertFalse(CameraState.getInstance().isAvailable());
        assertTrue(events.await(4099));
        assertTrue(events.await(4106));
        assertEquals(before + 1, files(e.ICH_TYPE_VIDEO).size());
        assertFalse(CameraController.getInstance().isStreaming());
        for (int id : new int[]{36, 99, 33, 74}) {
            registry.disableEvent(id);
        }
    }

    @Test
    public void previewStreamWritesRgbaFramesIntoTheCallersArrayUntilStopped() {
        DownloadManager preview = DownloadManager.getInstance();
        assertEquals(Status.NORMAL, preview.startThumbnailDownload(camera.getPreviewControl(),
                new h(720, 400, 500000, 50), j.ICH_STILL_PREVIEW_MODE));
        assertEquals(134, preview.getDownloadStatus(camera.getPreviewControl()));
        int width = preview.getDownloadCount(camera.getPreviewControl());
        int height = preview.getDownloadedCount(camera.getPreviewControl());
        assertEquals(720 * 400, width * height);
        byte[] pixels = new byte[width * height * 4];
        f frame = new f(pixels.length);
        frame.a(pixels);
        assertTrue(camera.getPreviewControl().a(frame));
        assertEquals(pixels.length, frame.b());
        assertEquals((byte) 0xFF, pixels[3]);
        assertTrue(preview.isDownloadReady(camera.getPreviewControl()));
        assertEquals(0, preview.getDownloadStatus(camera.getPreviewControl()));
    }

    @Test
    public void whiteBalanceSetThroughPropertyMenuReadsBack() {
        PropertyMenu whiteBalance = camera.getWhiteBalance();
        String[] labels = whiteBalance.getValueList();
        assertArrayEquals(new String[]{"Auto", "Daylight", "Cloudy", "Incandescent", "Fluorescent"}, labels);
        assertTrue(whiteBalance.setValue(2));
        assertEquals("Cloudy", whiteBalance.getCurrentValue());
        assertTrue(whiteBalance.setValue(0));
        assertEquals("Auto", whiteBalance.getCurrentValue());
    }

    @Test
    public void captureDelayLabelsAreItsDelays() {
        PropertyMenu delay = camera.getCaptureDelay();
        assertEquals("2s", delay.getValueList()[1]);
        assertTrue(delay.setValue(1));
        assertEquals("2s", delay.getCurrentValueString());
        assertEquals(2000, CameraSettings.getInstance().getIntValue());
        assertTrue(delay.setValue(0));
    }

    @Test
    public void sizeOptionsSetBySizeAndRefuseAnIndexOutOfRange() {
        String[] sizes = camera.getImageSize().getValueList();
        assertEquals(4, sizes.length);
        assertTrue(camera.getImageSize().setValue(3));
        assertEquals(sizes[3], camera.getImageSize().getCurrentValue());
        assertFalse(camera.getImageSize().setValue(sizes.length));
        assertTrue(camera.getVideoSize().getSizes().size() >= 3);
        assertTrue(camera.getImageSize().setValue(1));
    }

    @Test
    public void downloadedFileHasTheCamerasSize() throws Exception {
        for (d file : files(e.ICH_TYPE_ALL)) {
            File target = new File(folder.getRoot(), file.c());
            assertTrue(PlaybackManager.getInstance().downloadFile(file, target.getPath()));
            assertEquals(file.f(), target.length());
        }
    }

    @Test
    public void thumbnailLoaderDecodesACameraThumbnail() throws Exception {
        d photo = files(e.ICH_TYPE_IMAGE).get(0);
        ThumbnailLoader.getInstance().init();
        ThumbnailLoader.getInstance().enqueue(photo.a(), events, 0);
        assertTrue(events.await(12));
        assertTrue(events.codes.contains(10));
        ThumbnailLoader.LoadRequest request =
                (ThumbnailLoader.LoadRequest) events.objects.get(events.codes.indexOf(10));
        assertNotNull(request.bitmap);
        ThumbnailLoader.getInstance().shutdown();
    }

    @Test
    public void deletedFileIsGoneAndCantBeDeletedTwice() {
        d video = files(e.ICH_TYPE_VIDEO).get(0);
        assertTrue(PlaybackManager.getInstance().deleteFile(video));
        for (d file : files(e.ICH_TYPE_ALL)) {
            assertFalse(file.a() == video.a());
        }
        assertFalse(PlaybackManager.getInstance().deleteFile(video));
        assertNull(PlaybackManager.getInstance().getThumbnail(new d(video.a())));
    }

    @Test
    public void eventListenerIsAddedOnceAndRemovedOnce() {
        assertTrue(CameraController.getInstance().queryParameter(17, registry));
        assertFalse(CameraController.getInstance().queryParameter(17, registry));
        assertTrue(CameraController.getInstance().applyParameter(17, registry));
        assertFalse(CameraController.getInstance().applyParameter(17, registry));
    }

    @Test
    public void unreachableCameraFailsToConnectAndDropsTheOpenSession() throws Exception {
        registry.enableEvent(81);
        System.setProperty("wificam.unreachable", "true");
        assertFalse(new CameraManager().getGlobalState().isConnected());
        assertTrue(events.await(4104));
        assertFalse(camera.getGlobalState().checkSession());
        assertNull(PlaybackManager.getInstance().getFileList(e.ICH_TYPE_ALL));
        System.clearProperty("wificam.unreachable");
        // RtPreview's reconnect.
        CameraManager again = new CameraManager();
        assertTrue(again.getGlobalState().prepareSession());
        assertTrue(again.getGlobalState().checkSession());
        GlobalInfo.getInstance().setCurrentCamera(again);
        assertTrue(again.connect());
        assertNotNull(PlaybackManager.getInstance().getFileList(e.ICH_TYPE_ALL));
        again.isReady();
    }
}
