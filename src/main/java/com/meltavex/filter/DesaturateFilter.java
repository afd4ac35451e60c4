package com.meltavex.filter;

/** Grey of the same luminance. */
public class DesaturateFilter extends ImageFilter {

    public DesaturateFilter() {
        super("gl_FragColor = vec4(vec3(lum(color.rgb)), color.a);", 0f);
    }
}
