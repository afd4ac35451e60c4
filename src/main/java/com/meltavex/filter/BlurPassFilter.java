/*
 * Builds a 9-tap blur along one axis: the centre tap and four on each side, with weights that add
 * up to about 0.9996. Running it once with direction 0 and once with direction 1 blurs in both
 * directions.
 */
package com.meltavex.filter;

/** One pass of a separable Gaussian blur: direction 0 is horizontal, 1 vertical. */
public class BlurPassFilter extends SizedFilter {

    private final int direction;

    public BlurPassFilter(int width, int height, int direction) {
        super("uniform vec2 direction;\n",
                "vec3 sum = color.rgb * 0.2270;\n"
                + "vec4 weights = vec4(0.1945, 0.1216, 0.0540, 0.0162);\n"
                + "for (int i = 1; i <= 4; i++) {\n"
                + "    sum += (at(inputImageTexture, direction * float(i)).rgb\n"
                + "        + at(inputImageTexture, -direction * float(i)).rgb) * weights[i - 1];\n"
                + "}\n"
                + "gl_FragColor = vec4(sum, color.a);", width, height);
        this.direction = direction;
    }

    @Override
    public void onDraw() {
        super.onDraw();
        // Any direction other than 0 gives the vertical vector (0, 1).
        setFloats("direction", direction == 0 ? 1f : 0f, direction == 0 ? 0f : 1f);
    }
}
