package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs its filters in list order, each drawing into a framebuffer texture that the next one reads.
 * A filter given setFirstInput or setSecondInput reads the output of that earlier filter instead,
 * so each output is kept until the last filter that reads it has drawn; one that is not earlier in
 * the list gives the previous output.
 */
public class FilterGroupChain implements FilterChain {

    private final List<ImageFilter> filters;

    public FilterGroupChain(List<ImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    public Bitmap render(Bitmap input) {
        int width = input.getWidth();
        int height = input.getHeight();
        // Index of the last filter that reads each output: the next one, or a later one that
        // names it as an input.
        Map<ImageFilter, Integer> lastReader = new HashMap<>();
        for (int i = 0; i < filters.size(); i++) {
            ImageFilter filter = filters.get(i);
            for (ImageFilter source : new ImageFilter[] {filter.firstInput, filter.secondInput}) {
                if (lastReader.containsKey(source)) {
                    lastReader.put(source, i);
                }
            }
            lastReader.put(filter, i + 1);
        }
        List<int[]> made = new ArrayList<>();
        Deque<int[]> free = new ArrayDeque<>();
        Map<ImageFilter, int[]> outputs = new HashMap<>();
        // {texture, framebuffer}; the input has no framebuffer.
        int[] previous = {ImageFilter.texture(input), 0};
        made.add(previous);
        try {
            for (int i = 0; i < filters.size(); i++) {
                ImageFilter filter = filters.get(i);
                filter.init();
                int[] target = free.isEmpty() ? target(width, height, made) : free.pop();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[1]);
                GLES20.glViewport(0, 0, width, height);
                filter.draw(outputOf(filter.firstInput, outputs, previous)[0],
                        outputOf(filter.secondInput, outputs, previous)[0], width, height);
                outputs.put(filter, target);
                for (ImageFilter done : new ArrayList<>(outputs.keySet())) {
                    if (lastReader.get(done) == i) {
                        free.push(outputs.remove(done));
                    }
                }
                previous = target;
            }
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                    pixels);
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            output.copyPixelsFromBuffer(pixels);
            return output;
        } finally {
            for (int[] texture : made) {
                GLES20.glDeleteTextures(1, texture, 0);
                GLES20.glDeleteFramebuffers(1, texture, 1);
            }
            for (ImageFilter filter : filters) {
                filter.destroy();
            }
        }
    }

    private static int[] outputOf(ImageFilter source, Map<ImageFilter, int[]> outputs,
            int[] previous) {
        int[] output = outputs.get(source);
        return output == null ? previous : output;
    }

    private static int[] target(int width, int height, List<int[]> made) {
        int[] target = {ImageFilter.texture(width, height, null), 0};
        int[] framebuffer = new int[1];
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        target[1] = framebuffer[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, target[0], 0);
        made.add(target);
        return target;
    }
}
