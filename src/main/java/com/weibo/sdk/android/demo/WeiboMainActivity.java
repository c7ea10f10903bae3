/*
 * Lets the user bind or unbind a Sina Weibo account and shares text using a stored access token.
 * onCreate shows the bind button, or the unbind button when a saved token exists. Binding runs SSO
 * authorization, whose result returns through onActivityResult. ShareWeibo, callable without this
 * activity, starts ShareActivity with the saved token or falls back to authorization, sharing the
 * static Weibo instance with onCreate.
 */
package com.weibo.sdk.android.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.util.ActivityUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.Utility;

public class WeiboMainActivity extends Activity {
	public static final String TAG = "sinasdk";
	private static final String CONSUMER_KEY = "YOUR_APP_KEY";
	/**
	 * Shared by onCreate and the static ShareWeibo, each of which re-fetches it with the same key
	 * and redirect URL.
	 */
	private static Weibo mWeibo;
	private static final String REDIRECT_URL = "http://reader.example";

	public static AuthDialogListener mAuthDialogListener;
	public Oauth2AccessToken accessToken;

	private Button ssoBtn, cancelBtn;
	private Intent it = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_weibo);
		ssoBtn = (Button) findViewById(R.id.sso);
		cancelBtn = (Button) findViewById(R.id.apiCancel);
		cancelBtn.setVisibility(View.GONE);

		// 初始化weibo对象
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);

		accessToken = AccessTokenKeeper.readAccessToken(this);

		// 自动禁用登录按钮
		if (!ActivityUtil.isEmpty(accessToken.getToken())) {
			ActivityUtil.showToast(this, "已绑定新浪微博");
			ssoBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.VISIBLE);
		}

		// SsoHandler仅当sdk支持sso时有效
		try {
			// Only logs when the SSO class is absent; the bind button is still wired below.
			Class.forName("com.weibo.sdk.android.sso.SsoHandler");
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "com.weibo.sdk.android.sso.SsoHandler not found");
		}

		ssoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSsoHandler = new SsoHandler(WeiboMainActivity.this, mWeibo);
				mSsoHandler.authorize(new AuthDialogListener(WeiboMainActivity.this, null));
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the saved token first, so the next onCreate or ShareWeibo no longer sees
				// a binding.
				AccessTokenKeeper.clear(WeiboMainActivity.this);
				mWeibo.accessToken = null;
				Weibo.app_key = null;
				WeiboMainActivity.this.finish();
			}
		});
	}

	public static void ShareWeibo(Context context, String ShareText) {

		AuthDialogListener listener = new AuthDialogListener(context, ShareText);
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(context);
		// With a saved token, the share text goes straight to ShareActivity together with the
		// token and its expiry; otherwise authorization runs with a listener built with the text.
		if (!ActivityUtil.isEmpty(accessToken.getToken())) {
			Weibo.isWifi = Utility.isWifi(context);
			Intent it = new Intent(context, ShareActivity.class);
			it.putExtra("com.weibo.android.accesstoken", accessToken.getToken());
			it.putExtra("com.weibo.android.token.expires",
					accessToken.getExpiresTime());
			it.putExtra("text", ShareText);
			context.startActivity(it);
		} else {
			mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
			mWeibo.authorize(context, listener);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Set only by the bind button's click; until then onActivityResult forwards nothing.
	 */
	SsoHandler mSsoHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO reports back through an activity result, so that result must be forwarded for
		// authorization to finish.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
