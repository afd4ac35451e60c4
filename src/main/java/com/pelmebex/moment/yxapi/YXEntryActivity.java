package com.pelmebex.moment.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

/**
 * 易信客户端回调activity
 */
public class YXEntryActivity extends YixinHandlerActivity {


	/**
	 * 易信发送请求到第三方应用时，会回调到该方法
	 */
	@Override
	public void onReceiveMessageFromYX(YXMessage yixinMessage) {
	}

}
