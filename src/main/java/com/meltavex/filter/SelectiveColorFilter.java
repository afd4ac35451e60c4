package com.meltavex.filter;

/**
 * Selective colour, absolute: takes cyan, magenta, yellow and black percents off red, green, blue
 * (and all three for black) in one tone range: 7 whites, 8 neutrals or 9 blacks. Each pixel is
 * weighed by how far it belongs to the range.
 */
public class SelectiveColorFilter extends ImageFilter {

    private final int range;
    private final float cyan;
    private final float magenta;
    private final float yellow;

    public SelectiveColorFilter(int range, int cyan, int magenta, int yellow, int black) {
        super("uniform float range;\nuniform vec3 cmy;\n", "float high = max(color.r, max(color.g, color.b));\n"
                + "float low = min(color.r, min(color.g, color.b));\n"
                + "vec3 weights = vec3(max((low - 0.5) * 2.0, 0.0),\n"
                + "    max(1.0 - abs(high - 0.5) - abs(low - 0.5), 0.0), max((0.5 - high) * 2.0, 0.0));\n"
                + "float weight = dot(weights, vec3(equal(vec3(7.0, 8.0, 9.0), vec3(range))));\n"
                + "gl_FragColor = vec4(color.rgb - weight * (cmy + value) / 100.0, color.a);", black);
        this.range = range;
        this.cyan = cyan;
        this.magenta = magenta;
        this.yellow = yellow;
    }

    @Override
    public void onDraw() {
        super.onDraw();
        setFloats("range", range);
        setFloats("cmy", cyan, magenta, yellow);
    }
}
