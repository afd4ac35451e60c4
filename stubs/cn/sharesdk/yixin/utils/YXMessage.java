package cn.sharesdk.yixin.utils;

/**
 * Stand-in for a Yixin message (MobTech's SDK can't be had).
 */
public class YXMessage {
}
