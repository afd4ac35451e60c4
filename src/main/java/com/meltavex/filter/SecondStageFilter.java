/*
 * Turns a grey frame into edge strength: each pixel becomes the length of the Sobel gradient over
 * the red channel of its 3 x 3 neighbourhood, and alpha is kept.
 */
package com.meltavex.filter;

/** Second stage of the sketch style: the Sobel edge strength of the grey. */
public class SecondStageFilter extends SizedFilter {

    public SecondStageFilter(int width, int height) {
        // gx weighs the right column minus the left as 1, 2, 1, and gy the bottom row minus the
        // top; a flat area gives 0, while a hard step from 0 to 1 gives gx = 4 and length 4.
        super("", "float tl = at(inputImageTexture, vec2(-1.0, -1.0)).r;\n"
                + "float t = at(inputImageTexture, vec2(0.0, -1.0)).r;\n"
                + "float tr = at(inputImageTexture, vec2(1.0, -1.0)).r;\n"
                + "float l = at(inputImageTexture, vec2(-1.0, 0.0)).r;\n"
                + "float r = at(inputImageTexture, vec2(1.0, 0.0)).r;\n"
                + "float bl = at(inputImageTexture, vec2(-1.0, 1.0)).r;\n"
                + "float b = at(inputImageTexture, vec2(0.0, 1.0)).r;\n"
                + "float br = at(inputImageTexture, vec2(1.0, 1.0)).r;\n"
                + "float gx = tr + 2.0 * r + br - tl - 2.0 * l - bl;\n"
                + "float gy = bl + 2.0 * b + br - tl - 2.0 * t - tr;\n"
                + "gl_FragColor = vec4(vec3(length(vec2(gx, gy))), color.a);", width, height);
    }
}
