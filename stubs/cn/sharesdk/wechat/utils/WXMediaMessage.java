package cn.sharesdk.wechat.utils;

/**
 * Stand-in for a WeChat message (MobTech's SDK can't be had): what it carries.
 */
public class WXMediaMessage {
    public Object mediaObject;
}
