package com.weibo.sdk.android.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

/**
 * Stand-in for the Weibo SDK demo's AuthDialogListener: keeps the token a sign-in gives and, when it was
 * made for a share, goes on to share the text.
 */
public class AuthDialogListener implements WeiboAuthListener {
	private final Context context;
	private final String shareText;

	public AuthDialogListener(Context context, String shareText) {
		this.context = context;
		this.shareText = shareText;
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken(values.getString("access_token"), values.getString("expires_in"));
		if (!token.isSessionValid()) {
			onError(new Exception("授权无效"));
			return;
		}
		AccessTokenKeeper.keepAccessToken(context, token);
		Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT).show();
		if (shareText != null) {
			context.startActivity(new Intent(context, ShareActivity.class).putExtra("com.weibo.android.accesstoken", token.getToken())
					.putExtra("com.weibo.android.token.expires", token.getExpiresTime()).putExtra("text", shareText));
		}
	}

	@Override
	public void onError(Exception e) {
		Toast.makeText(context, "认证失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(context, "取消认证", Toast.LENGTH_SHORT).show();
	}
}
