package com.pelmebex.moment.flycontrol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The short-video SDK's signature: the app's signing service signs the SDK's auth request and
 * answers with "RetCode" (0: signed), "Authorization" and "x-amz-date". The answer is keyed by the
 * request it signs; the map always holds that one entry.
 */
public class FlightDataProvider {
    /** The SDK request that is signed. */
    static final String AUTH_ACTION = "KSDKAuth";

    public Map<String, Map<String, Object>> getSignatureInfo() {
        Map<String, Map<String, Object>> info = new LinkedHashMap<>();
        info.put(AUTH_ACTION, new SigningService().sign(AUTH_ACTION));
        return info;
    }
}
