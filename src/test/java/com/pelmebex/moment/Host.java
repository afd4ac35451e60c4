package com.pelmebex.moment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.moment.standin.DroneStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

/** The host's part of running screens under Robolectric: the clock, the display's frames, a finger's swipe. */
public class Host {

    /** Lets the main looper's clock run. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the clock and real time (for the app's own threads) run until the activity starts another
     * of the app's screens (a system screen, such as the permission request, is passed over); null
     * if none within millis.
     */
    public static Intent runUntilStarted(Activity from, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            idle(100);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().startsWith("com.pelmebex.")) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Draws the screen as the display would, a frame every 16 ms, so scrolls and animations move on; returns the last frame. */
    public static Bitmap frames(Activity activity, int count) {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            idle(16);
            frame.eraseColor(0);
            root.draw(new Canvas(frame));
        }
        return frame;
    }

    /** A finger swiping the pager one page on, right to left. */
    public static void swipe(Activity activity, ViewPager pager) {
        pager.beginFakeDrag();
        for (int i = 0; i < 8; i++) {
            pager.fakeDragBy(-pager.getWidth() / 10f);
            idle(16);
        }
        pager.endFakeDrag();
        frames(activity, 30);
    }

    /** Lets the clock and real time run until the condition holds; fails after millis. */
    public static void waitFor(String what, java.util.function.BooleanSupplier condition, long millis)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no " + what + " within " + millis + " ms");
            }
            idle(50);
            Thread.sleep(10);
        }
    }

    /** Creates the display surfaces of the screen's shown SurfaceViews (see DisplaySurface), as its window does. */
    public static void surfaces(Activity activity) {
        frames(activity, 1);
        surfaces(activity.getWindow().getDecorView());
    }

    private static void surfaces(View view) {
        if (view instanceof SurfaceView && view.isShown()) {
            DisplaySurface.of((SurfaceView) view).create();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Points the app's drone link (the moment.drone.* ports) at these ports on this machine. */
    public static void pointDroneLink(int writePort, int readPort) {
        System.setProperty("moment.drone.writePort", String.valueOf(writePort));
        System.setProperty("moment.drone.readPort", String.valueOf(readPort));
    }

    public static void forgetDroneLink() {
        System.clearProperty("moment.drone.writePort");
        System.clearProperty("moment.drone.readPort");
    }

    /** For test classes whose tests each start a stand-in drone: the drone link, pointed at two free ports here for the class. */
    public abstract static class WithStandInDrone {
        private static int writePort, readPort;

        @BeforeClass
        public static void pointTheLinkHere() throws IOException {
            writePort = freePort();
            readPort = freePort();
            pointDroneLink(writePort, readPort);
        }

        @AfterClass
        public static void forgetTheLink() {
            forgetDroneLink();
        }

        /** A stand-in drone on the link's ports, sending telemetry every tickMillis. */
        protected static DroneStandIn startDrone(long tickMillis) throws IOException {
            return new DroneStandIn(writePort, readPort, tickMillis);
        }
    }
}
