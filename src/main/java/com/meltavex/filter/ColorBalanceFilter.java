package com.meltavex.filter;

/**
 * Colour balance: cyan-red, magenta-green and yellow-blue shifts (-100..100, in levels of 255)
 * for shadows, midtones and highlights. Each range's weight for a pixel's luminance comes from
 * its 256 x 1 map, given by setBitmaps in that order.
 */
public class ColorBalanceFilter extends ImageFilter {

    private final float[] shifts;

    public ColorBalanceFilter(int shadowsRed, int shadowsGreen, int shadowsBlue, int midtonesRed,
            int midtonesGreen, int midtonesBlue, int highlightsRed, int highlightsGreen,
            int highlightsBlue) {
        super("uniform vec3 shadows;\nuniform vec3 midtones;\nuniform vec3 highlights;\n",
                "float l = lum(color.rgb);\n"
                + "vec3 shift = row(inputImageTexture2, l).r * shadows + row(inputImageTexture3, l).r * midtones\n"
                + "    + row(inputImageTexture4, l).r * highlights;\n"
                + "gl_FragColor = vec4(color.rgb + shift / 255.0, color.a);", 0f);
        shifts = new float[] {shadowsRed, shadowsGreen, shadowsBlue, midtonesRed, midtonesGreen,
                midtonesBlue, highlightsRed, highlightsGreen, highlightsBlue};
    }

    @Override
    public void onDraw() {
        setFloats("shadows", shifts[0], shifts[1], shifts[2]);
        setFloats("midtones", shifts[3], shifts[4], shifts[5]);
        setFloats("highlights", shifts[6], shifts[7], shifts[8]);
    }
}
