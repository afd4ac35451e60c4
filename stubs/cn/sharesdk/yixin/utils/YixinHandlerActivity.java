package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for ShareSDK's Yixin callback screen (MobTech's SDK and Yixin can't be had): hands the
 * start on as a message from Yixin, then closes.
 */
public class YixinHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onReceiveMessageFromYX(new YXMessage());
        finish();
    }

    public void onReceiveMessageFromYX(YXMessage message) {
    }
}
