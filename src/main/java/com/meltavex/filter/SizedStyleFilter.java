package com.meltavex.filter;

/** Mosaic in square cells a hundredth of the frame's longer side (at least a pixel). */
public class SizedStyleFilter extends SizedFilter {

    public SizedStyleFilter(int width, int height) {
        super("uniform vec2 cell;\n",
                "gl_FragColor = texture2D(inputImageTexture, (floor(textureCoordinate / cell) + 0.5) * cell);",
                width, height);
    }

    @Override
    public void onDraw() {
        super.onDraw();
        float side = Math.max(1, Math.max(width, height) / 100);
        setFloats("cell", side / width, side / height);
    }
}
