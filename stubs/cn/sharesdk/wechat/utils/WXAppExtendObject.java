package cn.sharesdk.wechat.utils;

/**
 * Stand-in for WeChat's app-extend message content (MobTech's SDK can't be had).
 */
public class WXAppExtendObject {
    public String extInfo;
}
