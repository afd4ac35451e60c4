package com.pelmebex.moment.flycontrol;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the app maker's signing service, which holds the video SDK's keys and can't be had.
 * It always refuses: the answer carries a non-zero "RetCode" and no signature.
 */
class SigningService {
    static final int REFUSED = 403;

    Map<String, Object> sign(String action) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("RetCode", REFUSED);
        answer.put("Message", "signing service unavailable: " + action + " not signed");
        return answer;
    }
}
