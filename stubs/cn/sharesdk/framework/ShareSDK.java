package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK sharing service (MobTech's, which can't be had): sharing here goes
 * through Android's share sheet (see OnekeyShare), so there is nothing to set up.
 */
public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
