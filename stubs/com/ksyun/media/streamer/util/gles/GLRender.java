// Plain stand-in for the KSY streamer SDK's GL render thread and EGL context (a renderer is not
// rebuilt here). The pipeline pieces only hand it on.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
