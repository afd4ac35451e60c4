package com.meltavex.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Filters applied as the photo viewer applies them:
 * new FilterRenderer(app).apply(bitmap, FilterType.values()[k]).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {

    private static Bitmap grey(int level) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(level, level, level));
        return bitmap;
    }

    private static Bitmap apply(Bitmap bitmap, int type) {
        return new FilterRenderer(RuntimeEnvironment.getApplication()).apply(bitmap, FilterType.values()[type]);
    }

    private static void assertGrey(double expected, int pixel) {
        assertEquals(expected, Color.red(pixel), 1.5);
        assertEquals(expected, Color.green(pixel), 1.5);
        assertEquals(expected, Color.blue(pixel), 1.5);
    }

    @Test
    public void beautyTypeFiltersAsItsChainSays() {
        // Type 22, as the Beauty button: mojito_cc_0122 takes 128 to 120, gamma 1.14 gives
        // 255 * (120 / 255)^1.14, and the soft light of mojito_sl_0122 is neutral (128) at the
        // centre and darkens towards the corners.
        Bitmap out = apply(grey(128), 22);
        assertEquals(40, out.getWidth());
        assertEquals(30, out.getHeight());
        assertGrey(255 * Math.pow(120 / 255.0, 1.14), out.getPixel(20, 15));
        assertNotEquals(out.getPixel(20, 15), out.getPixel(0, 0));
    }

    @Test
    public void toneCurveMapsGreyAsTheCurveFileSays() {
        // Type 45 (R101): a pass-through, then r101c8b in full, whose points include 64,80.
        assertGrey(80, apply(grey(64), 45).getPixel(5, 5));
    }

    @Test
    public void mixReadsTheFilterItWasGiven() {
        // Type 0 (HDR): 94 + 0.1333 brightness is mid grey (128), which contrast and saturation
        // keep; hdr_color_curve takes 128 to 160, blended at 0.4: 140.8. The mix halves the
        // saturation output (its first input) with the curve's: 134.4, where the previous output
        // alone would give 140.8.
        assertGrey((128 + 140.8) / 2, apply(grey(94), 0).getPixel(5, 5));
    }

    @Test
    public void maskBlendHalvesTheImageWithItsMaskedCopy() {
        // Type 3 (Midway): where innermask is m, the mask blend gives the grey times (1 + m) / 2,
        // so a corner comes out as the centre (m = 1) does for that darker grey.
        int m = Color.red(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.innermask).getPixel(0, 0));
        int centre = apply(grey(200 * (255 + m) / 510), 3).getPixel(20, 15);
        assertGrey(Color.red(centre), apply(grey(200), 3).getPixel(0, 0));
    }

    @Test
    public void everyTypeBuildsAndRenders() {
        Bitmap bitmap = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 16; y++) {
                bitmap.setPixel(x, y, Color.rgb(x * 10, y * 15, 128));
            }
        }
        for (int type = 0; type < FilterType.values().length; type++) {
            Bitmap out = apply(bitmap, type);
            assertEquals(FilterType.values()[type].name(), 24, out.getWidth());
            assertEquals(FilterType.values()[type].name(), 16, out.getHeight());
        }
    }
}
