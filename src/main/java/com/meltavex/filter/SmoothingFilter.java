/*
 * Smooths a frame while keeping edges: each pixel becomes the weighted mean of its 7 x 7
 * neighbours, each weighted by a Gaussian of pixel offset times a Gaussian of colour difference.
 */
package com.meltavex.filter;

/**
 * Edge-preserving (bilateral) smoothing over 7 x 7 pixels: spatial is the distance sigma in
 * pixels, range the colour sigma in levels of 255.
 */
public class SmoothingFilter extends SizedFilter {

    private final float spatial;
    private final float range;

    public SmoothingFilter(int width, int height, float spatial, float range) {
        // Both terms share one exp, so the weight is the product of the two Gaussians; with
        // spatial 3, a neighbour at offset (3, 0) keeps exp(-0.5) from distance.
        super("uniform vec2 sigma;\n",
                "vec3 sum = vec3(0.0);\n"
                + "float total = 0.0;\n"
                + "for (int y = -3; y <= 3; y++) {\n"
                + "    for (int x = -3; x <= 3; x++) {\n"
                + "        vec2 offset = vec2(float(x), float(y));\n"
                + "        vec3 near = at(inputImageTexture, offset).rgb;\n"
                + "        vec3 d = near - color.rgb;\n"
                + "        float w = exp(-dot(offset, offset) / (2.0 * sigma.x * sigma.x) - dot(d, d) / (2.0 * sigma.y * sigma.y));\n"
                + "        sum += near * w;\n"
                + "        total += w;\n"
                + "    }\n"
                + "}\n"
                + "gl_FragColor = vec4(sum / total, color.a);", width, height);
        this.spatial = spatial;
        this.range = range;
    }

    @Override
    public void onDraw() {
        super.onDraw();
        // range is divided by 255 to match the shader's 0..1 colours, so 25.5 becomes 0.1.
        setFloats("sigma", spatial, range / 255f);
    }
}
