package com.meltavex.filter;

import android.graphics.Bitmap;

/**
 * Smooths the skin inside the face region (x, y, width, height in 0..1 of the upright frame). In
 * mode 0 with a bitmap set, the face is also lightened through the bitmap, a 256 x 1 map.
 */
public class FaceBeautyFilter extends SkinFilter {

    private final float[] region = new float[4];
    private boolean hasMap;

    public FaceBeautyFilter() {
        super("uniform vec4 region;\nuniform float angle;\nuniform float useMap;\n",
                "vec2 upright = mat2(cos(angle), sin(angle), -sin(angle), cos(angle)) * (textureCoordinate - 0.5) + 0.5;\n"
                + "vec2 inside = step(region.xy, upright) * step(upright, region.xy + region.zw);\n"
                + "float amount = strength * inside.x * inside.y;\n"
                + "vec3 c = mix(color.rgb, smoothed, amount);\n"
                + "gl_FragColor = vec4(mix(c, lookup(inputImageTexture2, c), amount * useMap), color.a);");
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        hasMap = true;
    }

    public void setFaceRegion(float[] region) {
        System.arraycopy(region, 0, this.region, 0, 4);
    }

    @Override
    public void onDraw() {
        super.onDraw();
        setFloats("angle", (float) Math.toRadians(orientation));
        setFloats("useMap", mode == 0 && hasMap ? 1f : 0f);
        setFloats("region", region);
    }
}
