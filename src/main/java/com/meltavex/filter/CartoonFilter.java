package com.meltavex.filter;

/**
 * Cartoon: the first input's colours in six levels, outlined where its luminance changes sharply,
 * shaded where the second input (a threshold) is dark, on the paper of its bitmap.
 */
public class CartoonFilter extends SizedFilter {

    public CartoonFilter(int width, int height) {
        super("", "vec3 c = floor(color.rgb * 6.0 + 0.5) / 6.0;\n"
                + "float gx = lum(at(inputImageTexture, vec2(1.0, 0.0)).rgb) - lum(at(inputImageTexture, vec2(-1.0, 0.0)).rgb);\n"
                + "float gy = lum(at(inputImageTexture, vec2(0.0, 1.0)).rgb) - lum(at(inputImageTexture, vec2(0.0, -1.0)).rgb);\n"
                + "float outline = smoothstep(0.1, 0.3, length(vec2(gx, gy)));\n"
                + "float light = texture2D(inputImageTexture2, textureCoordinate).r;\n"
                + "vec3 paper = texture2D(inputImageTexture3, textureCoordinate).rgb;\n"
                + "gl_FragColor = vec4(c * mix(0.8, 1.0, light) * (1.0 - outline) * paper, color.a);", width, height);
    }
}
