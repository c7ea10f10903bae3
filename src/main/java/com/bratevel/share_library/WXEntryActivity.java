/*
 * Receives WeChat SDK requests and responses through IWXAPIEventHandler, but both handlers are
 * empty, so they are ignored.
 */
package com.bratevel.share_library;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    
    @Override
	public void onReq(BaseReq req) {
	}
	@Override
	public void onResp(BaseResp resp) {
	}
}
