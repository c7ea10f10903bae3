package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for the umeng social SDK's QQ sign-in handler. No QQ client is reached, so no result ever comes back. */
public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5658);
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
