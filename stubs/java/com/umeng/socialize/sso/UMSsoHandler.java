package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.controller.UMServiceFactory;

/** Stand-in for the umeng social SDK's UMSsoHandler: a platform sign-in that answers onActivityResult. */
public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/** Adds this handler to the config every service shares. */
	public void addToSocialSDK() {
		UMServiceFactory.CONFIG.setSsoHandler(this);
	}

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
