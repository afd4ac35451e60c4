package com.meltavex.filter;

/** A neighbourhood filter made for a frame of width x height: texelSize is one of its pixels. */
class SizedFilter extends ImageFilter {

    final int width;
    final int height;

    SizedFilter(String uniforms, String main, int width, int height) {
        super(uniforms, main, 0f);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDraw() {
        super.onDraw();
        setFloats("texelSize", 1f / width, 1f / height);
    }
}
