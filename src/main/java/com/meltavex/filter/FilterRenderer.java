/*
 * Builds the chain for a FilterType first, then sets up an EGL display, an ES 2.0 pbuffer config
 * and a context, makes that context current, and renders. Building needs no GL context, because
 * each filter links its program in init during render. The bitmap is passed to the builder only
 * through static fields for the time of the build, and the EGL surface and context are released
 * whether rendering returns or throws.
 */
package com.meltavex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * Applies a filter type to a bitmap: builds the type's chain and renders it off screen, in an EGL
 * pbuffer context of its own on the calling thread, into a new bitmap of the same size.
 */
public class FilterRenderer {

    private final Context context;

    public FilterRenderer(Context context) {
        this.context = context;
    }

    public Bitmap apply(Bitmap bitmap, FilterType type) {
        // The size and bitmap go into FilterChainBuilder's static fields, so calls on several
        // threads at once would share them.
        FilterChainBuilder.imageWidth = bitmap.getWidth();
        FilterChainBuilder.imageHeight = bitmap.getHeight();
        FilterChainBuilder.image = bitmap;
        final FilterChain chain;
        try {
            // The builder counts types from 1: ordinal 0 becomes type 1, which FilterSwitchTable
            // maps to style branch 1.
            chain = FilterChainBuilder.getInstance(context).buildFilterChain(type.ordinal() + 1);
        } finally {
            // The finally drops the static reference to the bitmap even when the build throws.
            FilterChainBuilder.image = null;
        }
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version is written to version[0] and the minor to version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("EGL does not initialize");
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // At most one config is asked for; count[0] reports how many matched, so 0 means none
        // fits.
        EGL14.eglChooseConfig(display, new int[] {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
        if (count[0] == 0) {
            throw new IllegalStateException("no EGL config for OpenGL ES 2.0 pbuffers");
        }
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The chain draws into framebuffer objects; the pbuffer only makes the context current.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        // FilterChain.render needs a current GL context; this is the one the filters compile, link
        // and draw in.
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);
        try {
            return chain.render(bitmap);
        } finally {
            // The context is unbound before the surface and context are destroyed, on the same
            // thread that made it current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, eglContext);
        }
    }
}
