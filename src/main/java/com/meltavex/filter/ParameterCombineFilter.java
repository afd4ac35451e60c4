package com.meltavex.filter;

import android.graphics.Bitmap;

/**
 * Combines its first input with its second (the sketch lines) by multiplying, as strong as the
 * red of the parameter table set by setSecondBitmap.
 */
public class ParameterCombineFilter extends SizedFilter {

    public ParameterCombineFilter(int width, int height) {
        super("", "vec3 lines = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
                + "float strength = texture2D(inputImageTexture3, vec2(0.5)).r;\n"
                + "gl_FragColor = vec4(mix(color.rgb, color.rgb * lines, strength), color.a);", width, height);
    }

    public void setSecondBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }
}
