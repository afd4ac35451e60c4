package com.meltavex.filter;

/** The second input's colours with the first input's luminance. */
public class CombineFilter extends ImageFilter {

    public CombineFilter(byte unused) {
        super("vec3 second = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
                + "gl_FragColor = vec4(second + lum(color.rgb) - lum(second), color.a);", 0f);
    }
}
