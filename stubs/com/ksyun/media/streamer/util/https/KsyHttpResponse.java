// Stand-in for the KSY streamer SDK's HTTPS response: the status code and the body.
package com.ksyun.media.streamer.util.https;

public class KsyHttpResponse {
    private final int responseCode;
    private final String data;

    KsyHttpResponse(int responseCode, String data) {
        this.responseCode = responseCode;
        this.data = data;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getData() {
        return data;
    }
}
