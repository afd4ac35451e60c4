package com.meltavex.filter;

/**
 * Base of the beauty filters: skin smoothing (a bilateral mean over 5 x 5 pixels) whose strength,
 * (level + 1) / 6, grows with the level 0..5. In the shader, smoothed holds the smoothed colour and
 * strength the strength.
 */
class SkinFilter extends ImageFilter {

    int mode;
    int level;
    /** Degrees, a multiple of 90: how far the frame is turned from upright. */
    int orientation;

    SkinFilter(String uniforms, String main) {
        super("uniform float strength;\nuniform float mode;\n" + uniforms,
                "vec3 sum = vec3(0.0);\n"
                + "float total = 0.0;\n"
                + "for (int y = -2; y <= 2; y++) {\n"
                + "    for (int x = -2; x <= 2; x++) {\n"
                + "        vec3 near = at(inputImageTexture, vec2(float(x), float(y))).rgb;\n"
                + "        vec3 d = near - color.rgb;\n"
                + "        float w = exp(-dot(d, d) * 50.0);\n"
                + "        sum += near * w;\n"
                + "        total += w;\n"
                + "    }\n"
                + "}\n"
                + "vec3 smoothed = sum / total;\n" + main, 0f);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void onDraw() {
        super.onDraw();
        setFloats("strength", (level + 1) / 6f);
        setFloats("mode", mode);
    }
}
