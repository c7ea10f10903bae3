package com.weibo.sdk.android;

import android.os.Bundle;

/** Stand-in for the old Weibo SDK's sign-in listener: values hold "access_token" and "expires_in" (seconds). */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(Exception e);

	void onCancel();
}
