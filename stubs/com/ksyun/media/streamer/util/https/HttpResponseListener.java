// Stand-in for the KSY streamer SDK's HTTPS callback (the SDK itself can't be had).
package com.ksyun.media.streamer.util.https;

public interface HttpResponseListener {
    void onHttpResponse(KsyHttpResponse response);
}
