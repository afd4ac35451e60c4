/*
 * Routes each EGL14 call it shadows to libEGL through JNA: handle turns a Java handle into a
 * native Pointer, the C function runs, and wrap builds the returned pointer back into Android's
 * handle class by its long constructor; attribute arrays are first cut at their offset.
 */
package gl.mesa;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLObjectHandle;
import android.opengl.EGLSurface;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the device's EGL: a Robolectric shadow of EGL14 that hands each call the filter
 * library makes through JNA to Debian's Mesa (libEGL on its surfaceless platform, software
 * rendering), so off-screen pbuffer contexts are real. Robolectric alone makes these calls no-ops.
 * Registered for every run in robolectric.properties.
 */
@Implements(EGL14.class)
public class ShadowEGL14 {

    /** The C entry points of libEGL that the shadow methods below call. */
    interface Egl extends Library {
        Egl EGL = Native.load("libEGL.so.1", Egl.class);

        Pointer eglGetPlatformDisplay(int platform, Pointer nativeDisplay, Pointer attribs);
        boolean eglInitialize(Pointer display, int[] major, int[] minor);
        boolean eglChooseConfig(Pointer display, int[] attribs, Pointer configs, int size,
                int[] count);
        Pointer eglCreateContext(Pointer display, Pointer config, Pointer share, int[] attribs);
        Pointer eglCreatePbufferSurface(Pointer display, Pointer config, int[] attribs);
        boolean eglMakeCurrent(Pointer display, Pointer draw, Pointer read, Pointer context);
        boolean eglDestroyContext(Pointer display, Pointer context);
        boolean eglDestroySurface(Pointer display, Pointer surface);
    }

    private static final Egl EGL = Egl.EGL;
    /** EGL_PLATFORM_SURFACELESS_MESA: no window system, only off-screen surfaces. */
    private static final int PLATFORM_SURFACELESS = 0x31DD;

    /** Robolectric leaves EGL14's EGL_NO_* handles null; null and 0 both mean none. */
    private static Pointer handle(EGLObjectHandle object) {
        return object == null || object.getNativeHandle() == 0
                ? null : new Pointer(object.getNativeHandle());
    }

    private static <T> T wrap(Class<T> type, Pointer pointer) {
        return ReflectionHelpers.callConstructor(type,
                ClassParameter.from(long.class, Pointer.nativeValue(pointer)));
    }

    private static int[] from(int[] attribs, int offset) {
        return attribs == null ? null : Arrays.copyOfRange(attribs, offset, attribs.length);
    }

    /** Every display id opens Mesa's surfaceless display. */
    @Implementation
    protected static EGLDisplay eglGetDisplay(int displayId) {
        // displayId is ignored, unlike Android's EGL14, which opens the display it names.
        return wrap(EGLDisplay.class, EGL.eglGetPlatformDisplay(PLATFORM_SURFACELESS, null, null));
    }

    @Implementation
    protected static boolean eglInitialize(EGLDisplay display, int[] major, int majorOffset,
            int[] minor, int minorOffset) {
        int[] majorVersion = new int[1];
        int[] minorVersion = new int[1];
        boolean ok = EGL.eglInitialize(handle(display), majorVersion, minorVersion);
        // A null major or minor array is skipped here, where Android's EGL14 throws
        // IllegalArgumentException.
        if (major != null) {
            major[majorOffset] = majorVersion[0];
        }
        if (minor != null) {
            minor[minorOffset] = minorVersion[0];
        }
        return ok;
    }

    @Implementation
    protected static boolean eglChooseConfig(EGLDisplay display, int[] attribs, int attribsOffset,
            EGLConfig[] configs, int configsOffset, int configSize, int[] count, int countOffset) {
        Memory found = new Memory(Native.POINTER_SIZE * (long) Math.max(configSize, 1));
        int[] number = new int[1];
        boolean ok = EGL.eglChooseConfig(handle(display), from(attribs, attribsOffset),
                configs == null ? null : found, configSize, number);
        for (int i = 0; configs != null && i < number[0]; i++) {
            configs[configsOffset + i] = wrap(EGLConfig.class,
                    found.getPointer((long) i * Native.POINTER_SIZE));
        }
        count[countOffset] = number[0];
        return ok;
    }

    @Implementation
    protected static EGLContext eglCreateContext(EGLDisplay display, EGLConfig config,
            EGLContext share, int[] attribs, int offset) {
        return wrap(EGLContext.class, EGL.eglCreateContext(handle(display), handle(config),
                handle(share), from(attribs, offset)));
    }

    @Implementation
    protected static EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config,
            int[] attribs, int offset) {
        return wrap(EGLSurface.class, EGL.eglCreatePbufferSurface(handle(display), handle(config),
                from(attribs, offset)));
    }

    @Implementation
    protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
            EGLContext context) {
        return EGL.eglMakeCurrent(handle(display), handle(draw), handle(read), handle(context));
    }

    @Implementation
    protected static boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return EGL.eglDestroyContext(handle(display), handle(context));
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return EGL.eglDestroySurface(handle(display), handle(surface));
    }
}
