package com.meltavex.filter;

/** Turns the hue by value degrees, in YIQ space. */
public class HueRotateFilter extends ImageFilter {

    /**
     * degrees becomes value, so setValue changes the angle later; 0 leaves colours unchanged up to
     * rounding.
     */
    public HueRotateFilter(float degrees) {
        super("mat3 toYiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312);\n"
                + "mat3 toRgb = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);\n"
                + "vec3 yiq = toYiq * color.rgb;\n"
                + "float angle = radians(value);\n"
                + "yiq.yz = mat2(cos(angle), sin(angle), -sin(angle), cos(angle)) * yiq.yz;\n"
                + "gl_FragColor = vec4(toRgb * yiq, color.a);", degrees);
    }
}
