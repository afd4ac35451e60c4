package com.meltavex.filter;

/** Soft glow: a blurred copy, scaled by value / 4, screened over the image. */
public class GlowFilter extends ImageFilter {

    public GlowFilter() {
        super("vec3 blur = vec3(0.0);\n"
                + "for (int y = -2; y <= 2; y++) {\n"
                + "    for (int x = -2; x <= 2; x++) {\n"
                + "        blur += at(inputImageTexture, vec2(float(x), float(y)) * 3.0).rgb;\n"
                + "    }\n"
                + "}\n"
                + "gl_FragColor = vec4(screen(color.rgb, blur / 25.0 * value * 0.25), color.a);", 1f);
    }
}
