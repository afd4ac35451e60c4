package com.meltavex.filter;

/** First stage of the sketch style: a softened grey (3 x 3 mean of luminance). */
public class FirstStageFilter extends SizedFilter {

    public FirstStageFilter(int width, int height) {
        super("", "float sum = 0.0;\n"
                + "for (int y = -1; y <= 1; y++) {\n"
                + "    for (int x = -1; x <= 1; x++) {\n"
                + "        sum += lum(at(inputImageTexture, vec2(float(x), float(y))).rgb);\n"
                + "    }\n"
                + "}\n"
                + "gl_FragColor = vec4(vec3(sum / 9.0), color.a);", width, height);
    }
}
