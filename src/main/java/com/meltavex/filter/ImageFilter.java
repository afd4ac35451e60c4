package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An OpenGL ES 2.0 filter: a shader program that draws its input as a full-frame quad into the
 * chain's framebuffer. This plain filter passes the input through.
 * <p>
 * Textures: unit 0 is inputImageTexture (the previous filter's output, or the first input's); units
 * 1, 2, ... are inputImageTexture2, inputImageTexture3, ...: the second input's output when one is
 * given, then the bitmaps in order. Every shader may also read the uniforms value and texelSize
 * (one pixel of the frame in texture units).
 */
public class ImageFilter {

    static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    /** The inputs and helpers the library's fragment shaders share; main() follows it. */
    static final String HEADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "uniform sampler2D inputImageTexture4;\n"
            + "uniform sampler2D inputImageTexture5;\n"
            + "uniform sampler2D inputImageTexture6;\n"
            + "uniform float value;\n"
            + "uniform vec2 texelSize;\n"
            + "float lum(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
            + "vec3 saturate(vec3 c, float s) { return mix(vec3(lum(c)), c, s); }\n"
            // A 256-entry row looked up by v in 0..1, at the texel centres (i + 0.5) / 256.
            + "vec4 row(sampler2D t, float v) {\n"
            + "    return texture2D(t, vec2((clamp(v, 0.0, 1.0) * 255.0 + 0.5) / 256.0, 0.5));\n"
            + "}\n"
            + "vec3 lookup(sampler2D t, vec3 c) { return vec3(row(t, c.r).r, row(t, c.g).g, row(t, c.b).b); }\n"
            + "vec4 at(sampler2D t, vec2 offset) { return texture2D(t, textureCoordinate + offset * texelSize); }\n"
            + "vec3 overlay(vec3 b, vec3 s) {\n"
            + "    return mix(2.0 * b * s, 1.0 - 2.0 * (1.0 - b) * (1.0 - s), step(0.5, b));\n"
            + "}\n"
            + "vec3 softLight(vec3 b, vec3 s) {\n"
            + "    return mix(b - (1.0 - 2.0 * s) * b * (1.0 - b), b + (2.0 * s - 1.0) * (sqrt(b) - b), step(0.5, s));\n"
            + "}\n"
            + "vec3 screen(vec3 b, vec3 s) { return 1.0 - (1.0 - b) * (1.0 - s); }\n"
            + "float hue(vec3 c) {\n"
            + "    float high = max(c.r, max(c.g, c.b));\n"
            + "    float d = high - min(c.r, min(c.g, c.b));\n"
            + "    if (d == 0.0) return 0.0;\n"
            + "    float h = high == c.r ? mod((c.g - c.b) / d, 6.0) : high == c.g ? (c.b - c.r) / d + 2.0 : (c.r - c.g) / d + 4.0;\n"
            + "    return h / 6.0;\n"
            + "}\n";

    /** Texture row 0 lands on framebuffer row 0, so nothing is flipped between filters. */
    private static final FloatBuffer QUAD = floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    private static final FloatBuffer TEXTURE_COORDINATES = floats(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    private final String vertexShader;
    private final String fragmentShader;
    protected int program;
    protected float value;
    ImageFilter firstInput;
    ImageFilter secondInput;
    private Bitmap[] bitmaps = new Bitmap[0];
    private int[] bitmapTextures = new int[0];
    private boolean initialized;

    public ImageFilter() {
        this("gl_FragColor = color;", 0f);
    }

    public ImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** main's body runs with the input pixel in vec4 color, after HEADER. */
    ImageFilter(String main, float value) {
        this("", main, value);
    }

    /** As above, with the filter's own uniforms declared first. */
    ImageFilter(String uniforms, String main, float value) {
        this(VERTEX_SHADER, HEADER + uniforms + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + main + "\n}");
        this.value = value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /** This filter reads filter's output in place of the previous one's. */
    public void setFirstInput(ImageFilter filter) {
        firstInput = filter;
    }

    /** filter's output becomes inputImageTexture2. */
    public void setSecondInput(ImageFilter filter) {
        secondInput = filter;
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmaps(bitmap);
    }

    public void setBitmaps(Bitmap... bitmaps) {
        this.bitmaps = bitmaps;
    }

    /** Called once the program is linked, with the GL context current. */
    public void onInit() {
    }

    /** Called with the program in use, before each draw: sets the uniforms. */
    public void onDraw() {
        setFloats("value", value);
    }

    /** Sets a float uniform; a no-op until onInit, when there is no program yet. */
    protected void setFloat(int location, float value) {
        if (initialized) {
            GLES20.glUniform1f(location, value);
        }
    }

    /** Sets the float, vec2, vec3 or vec4 uniform name. */
    void setFloats(String name, float... values) {
        int location = GLES20.glGetUniformLocation(program, name);
        if (values.length == 1) {
            setFloat(location, values[0]);
        } else if (values.length == 2) {
            GLES20.glUniform2f(location, values[0], values[1]);
        } else if (values.length == 3) {
            GLES20.glUniform3f(location, values[0], values[1], values[2]);
        } else {
            GLES20.glUniform4f(location, values[0], values[1], values[2], values[3]);
        }
    }

    /** Links the program and uploads the bitmaps; needs a current GL context. */
    final void init() {
        if (initialized) {
            return;
        }
        program = GLES20.glCreateProgram();
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            throw new IllegalStateException(getClass().getSimpleName() + " does not link: "
                    + GLES20.glGetProgramInfoLog(program));
        }
        bitmapTextures = new int[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmapTextures[i] = texture(bitmaps[i]);
        }
        initialized = true;
        onInit();
    }

    private int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            throw new IllegalStateException(getClass().getSimpleName() + " does not compile: "
                    + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Draws into the bound framebuffer; second is the second input's texture, if one is given. */
    final void draw(int input, int second, int width, int height) {
        GLES20.glUseProgram(program);
        int unit = 0;
        bind(unit++, input);
        if (secondInput != null) {
            bind(unit++, second);
        }
        for (int texture : bitmapTextures) {
            bind(unit++, texture);
        }
        attribute("position", QUAD);
        attribute("inputTextureCoordinate", TEXTURE_COORDINATES);
        setFloats("texelSize", 1f / width, 1f / height);
        onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void bind(int unit, int texture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program,
                "inputImageTexture" + (unit == 0 ? "" : String.valueOf(unit + 1))), unit);
    }

    private void attribute(String name, FloatBuffer values) {
        int location = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, values);
    }

    final void destroy() {
        if (initialized) {
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteTextures(bitmapTextures.length, bitmapTextures, 0);
            initialized = false;
        }
    }

    /** Uploads bitmap's pixels (premultiplied RGBA) into a new texture. */
    static int texture(Bitmap bitmap) {
        Bitmap pixels = bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.getRowBytes() * pixels.getHeight());
        pixels.copyPixelsToBuffer(buffer);
        buffer.rewind();
        return texture(pixels.getWidth(), pixels.getHeight(), buffer);
    }

    /** A new RGBA texture, linear and clamped; null pixels leave it to be drawn into. */
    static int texture(int width, int height, ByteBuffer pixels) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        return texture[0];
    }

    private static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).rewind();
        return buffer;
    }
}
