package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the old WeChat SDK's IWXAPI: the link to the WeChat app. */
public interface IWXAPI {
	boolean registerApp(String appId);

	/** True when the request was handed on. */
	boolean sendReq(BaseReq req);
}
