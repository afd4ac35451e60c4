/*
 * A GPU image filter that changes colour vibrance. The vertex shader passes each vertex position
 * and texture coordinate through unchanged, and the fragment shader does all of the colour work.
 * Calls go in this order: onInit looks up the "vibrance" uniform once the program exists, setValue
 * or setVibrance stores the strength, and onDraw sends the stored strength to the shader on every
 * draw.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

/**
 * Vibrance
 * Adjusts the saturation of an image
 */
public final class VibranceFilter extends ImageFilter {
    private int vibranceLocation;
    /**
     * Strength used until a caller sets one. A value of 0 makes amt zero, so every pixel is left
     * unchanged.
     */
    private float vibrance = 1.0f;

    public VibranceFilter() {
        this((byte) 0);
    }

    private VibranceFilter(byte unused) {
        // The fragment shader finds each pixel's largest channel (big) and its channel mean (avg).
        // It computes amt = 2*|big-avg|*vibrance/(100/255) and moves every channel that is not the
        // largest by (big - channel)*amt. For example, with r=0.8, g=0.4, b=0.2 and vibrance 0.5:
        // avg is 0.4667 and amt is 0.85, so g becomes 0.74, b becomes 0.71 and r stays 0.8. A
        // negative vibrance moves the channels away from big instead.
        super("" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "" +
                        "precision highp float;   \n" +
                        " varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform float vibrance;\n" +
                        " \n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    float big = max(textureColor.r, max(textureColor.g, textureColor.b));\n" +
                        "    float avg = (textureColor.r + textureColor.g + textureColor.b) / 3.0;\n" +
                        "    float amt = ((abs(big - avg) * 2.0) * vibrance) / (100.0/255.0);\n" +
                        "    float diff;\n" +
                        "    if(textureColor.r != big) { \n" +
                        "       diff = big - textureColor.r; \n" +
                        "       textureColor.r += diff * amt; \n" +
                        "    } \n" +
                        "    if(textureColor.g != big) { \n" +
                        "       diff = big - textureColor.g; \n" +
                        "       textureColor.g += diff * amt; \n" +
                        "    } \n" +
                        "    if(textureColor.b != big) { \n" +
                        "       diff = big - textureColor.b; \n" +
                        "       textureColor.b += diff * amt; \n" +
                        "    } \n" +
                        "    gl_FragColor = textureColor;\n" +
                        "     \n" +
                        " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniform location can only be found after the superclass has built the program, so
        // this lookup has to follow super.onInit().
        vibranceLocation = GLES20.glGetUniformLocation(this.program, "vibrance");
    }

    /** The chain builder sets every filter's strength through setValue. */
    @Override
    public void setValue(float value) {
        setVibrance(value);
    }

    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
        this.setFloat(vibranceLocation, this.vibrance);
    }

    @Override
    public void onDraw() {
        super.onDraw();
        // Because the stored value is sent again on each draw, a strength set before onInit (when
        // the location is not yet known) still reaches the shader once drawing starts.
        this.setVibrance(this.vibrance);
    }
}
