package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

/** Stand-in for the umeng social SDK's config: the sign-in handlers added, by request code. */
public class SocializeConfig {
	private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
