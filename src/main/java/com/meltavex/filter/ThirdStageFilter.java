package com.meltavex.filter;

/** Third stage of the sketch style: dark lines on white where the edges are strong. */
public class ThirdStageFilter extends SizedFilter {

    public ThirdStageFilter(int width, int height) {
        super("", "gl_FragColor = vec4(vec3(1.0 - smoothstep(0.1, 0.6, color.r)), color.a);", width, height);
    }
}
