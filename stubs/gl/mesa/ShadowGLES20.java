/*
 * Routes each GLES20 method it shadows to the same-named libGLESv2 function through JNA, so
 * texture, framebuffer, shader and program names are Mesa's own. Methods taking an array and
 * offset go through a temporary array, and the boolean of glVertexAttribPointer is passed as a
 * byte.
 */
package gl.mesa;

import android.opengl.GLES20;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.nio.Buffer;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's OpenGL ES 2.0: a Robolectric shadow of GLES20 that hands each call the
 * filter library makes through JNA to Debian's Mesa (libGLESv2, software rendering). Robolectric
 * alone makes these calls no-ops. Registered for every run in robolectric.properties.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {

    /** The C entry points of libGLESv2 that the shadow methods below call. */
    interface Gles extends Library {
        Gles GL = Native.load("libGLESv2.so.2", Gles.class);

        void glActiveTexture(int texture);
        void glAttachShader(int program, int shader);
        void glBindFramebuffer(int target, int framebuffer);
        void glBindTexture(int target, int texture);
        void glCompileShader(int shader);
        int glCreateProgram();
        int glCreateShader(int type);
        void glDeleteFramebuffers(int n, int[] framebuffers);
        void glDeleteProgram(int program);
        void glDeleteShader(int shader);
        void glDeleteTextures(int n, int[] textures);
        void glDrawArrays(int mode, int first, int count);
        void glEnableVertexAttribArray(int index);
        void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level);
        void glGenFramebuffers(int n, int[] framebuffers);
        void glGenTextures(int n, int[] textures);
        int glGetAttribLocation(int program, String name);
        void glGetProgramiv(int program, int pname, int[] params);
        void glGetProgramInfoLog(int program, int bufSize, int[] length, byte[] infoLog);
        void glGetShaderiv(int shader, int pname, int[] params);
        void glGetShaderInfoLog(int shader, int bufSize, int[] length, byte[] infoLog);
        int glGetUniformLocation(int program, String name);
        void glLinkProgram(int program);
        void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels);
        void glShaderSource(int shader, int count, String[] strings, int[] lengths);
        void glTexImage2D(int target, int level, int internalformat, int width, int height,
                int border, int format, int type, Buffer pixels);
        void glTexParameteri(int target, int pname, int param);
        void glUniform1f(int location, float x);
        void glUniform1i(int location, int x);
        void glUniform2f(int location, float x, float y);
        void glUniform3f(int location, float x, float y, float z);
        void glUniform4f(int location, float x, float y, float z, float w);
        void glUseProgram(int program);
        void glVertexAttribPointer(int index, int size, int type, byte normalized, int stride,
                Buffer pointer);
        void glViewport(int x, int y, int width, int height);
    }

    private static final Gles GL = Gles.GL;

    @Implementation
    protected static void glActiveTexture(int texture) {
        GL.glActiveTexture(texture);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        GL.glAttachShader(program, shader);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        GL.glBindFramebuffer(target, framebuffer);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        GL.glBindTexture(target, texture);
    }

    @Implementation
    protected static void glCompileShader(int shader) {
        GL.glCompileShader(shader);
    }

    @Implementation
    protected static int glCreateProgram() {
        return GL.glCreateProgram();
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return GL.glCreateShader(type);
    }

    @Implementation
    protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
        // n is not checked against the array: an offset plus n past its end pads the copy with
        // zeros, which GL ignores, where Android's GLES20 throws IllegalArgumentException.
        GL.glDeleteFramebuffers(n, Arrays.copyOfRange(framebuffers, offset, offset + n));
    }

    @Implementation
    protected static void glDeleteProgram(int program) {
        GL.glDeleteProgram(program);
    }

    @Implementation
    protected static void glDeleteShader(int shader) {
        GL.glDeleteShader(shader);
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        // As in glDeleteFramebuffers, a too-short array is padded, not rejected.
        GL.glDeleteTextures(n, Arrays.copyOfRange(textures, offset, offset + n));
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        GL.glDrawArrays(mode, first, count);
    }

    @Implementation
    protected static void glEnableVertexAttribArray(int index) {
        GL.glEnableVertexAttribArray(index);
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget,
            int texture, int level) {
        GL.glFramebufferTexture2D(target, attachment, textarget, texture, level);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        int[] names = new int[n];
        GL.glGenFramebuffers(n, names);
        // A too-short array throws IndexOutOfBoundsException here, where Android's GLES20 throws
        // IllegalArgumentException.
        System.arraycopy(names, 0, framebuffers, offset, n);
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        int[] names = new int[n];
        GL.glGenTextures(n, names);
        System.arraycopy(names, 0, textures, offset, n);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return GL.glGetAttribLocation(program, name);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        int[] value = new int[1];
        GL.glGetProgramiv(program, pname, value);
        params[offset] = value[0];
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        // GL writes at most 4095 bytes of log here, where Android's GLES20 sizes its buffer from
        // GL_INFO_LOG_LENGTH and returns the whole log.
        byte[] log = new byte[4096];
        int[] length = new int[1];
        GL.glGetProgramInfoLog(program, log.length, length, log);
        return new String(log, 0, length[0]);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        int[] value = new int[1];
        GL.glGetShaderiv(shader, pname, value);
        params[offset] = value[0];
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        // Cut at 4095 bytes, as in glGetProgramInfoLog.
        byte[] log = new byte[4096];
        int[] length = new int[1];
        GL.glGetShaderInfoLog(shader, log.length, length, log);
        return new String(log, 0, length[0]);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return GL.glGetUniformLocation(program, name);
    }

    @Implementation
    protected static void glLinkProgram(int program) {
        GL.glLinkProgram(program);
    }

    /** The buffer must be direct; pixels are written from its start. */
    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type,
            Buffer pixels) {
        GL.glReadPixels(x, y, width, height, format, type, pixels);
    }

    @Implementation
    protected static void glShaderSource(int shader, String string) {
        GL.glShaderSource(shader, 1, new String[] {string}, null);
    }

    /** pixels is null (storage only) or a direct buffer read from its start. */
    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width,
            int height, int border, int format, int type, Buffer pixels) {
        GL.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    @Implementation
    protected static void glTexParameteri(int target, int pname, int param) {
        GL.glTexParameteri(target, pname, param);
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        GL.glUniform1f(location, x);
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        GL.glUniform1i(location, x);
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        GL.glUniform2f(location, x, y);
    }

    @Implementation
    protected static void glUniform3f(int location, float x, float y, float z) {
        GL.glUniform3f(location, x, y, z);
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        GL.glUniform4f(location, x, y, z, w);
    }

    @Implementation
    protected static void glUseProgram(int program) {
        GL.glUseProgram(program);
    }

    /**
     * A client-side array: GL reads the direct buffer, from its start, at each draw, so the caller
     * keeps it alive.
     */
    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized,
            int stride, Buffer pointer) {
        GL.glVertexAttribPointer(index, size, type, (byte) (normalized ? 1 : 0), stride, pointer);
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        GL.glViewport(x, y, width, height);
    }
}
