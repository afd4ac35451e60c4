/*
 * Callback activity for WeChat. When WeChat sends a request to this app, it brings the app up
 * through its package launch intent. When a message is shown, it toasts the extInfo text, but only
 * when the message carries a WXAppExtendObject. A null message is ignored in both callbacks.
 */
package com.pelmebex.moment.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends WechatHandlerActivity {
	
	/**
	 * 微信发送请求到第三方应用时，会回调到该方法
	 * <p>
	 * 这里处理时启动本应用。
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null) {
			Intent iLaunchMyself = getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			startActivity(iLaunchMyself);
		}
         
    }
	
	/**
	 * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	 * <p>
	 * 这里处理时通过Toast的方式显示消息附带的extInfo。
	 */
	@Override
	@SuppressWarnings("unused")
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Any other media type, or a missing media object, produces no toast.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}


}
