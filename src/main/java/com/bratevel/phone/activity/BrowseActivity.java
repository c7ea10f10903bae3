package com.bratevel.phone.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevel.phone.base.BaseActivity;

/** 应用内浏览网页（扫码得到的网址），extra "url"。返回键先在网页内后退。 */
public class BrowseActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar bar;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float d = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout title = new LinearLayout(this);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setBackgroundColor(0xFFE03C3C);
		TextView backTv = new TextView(this);
		backTv.setText("返回");
		backTv.setTextColor(Color.WHITE);
		backTv.setPadding((int) (12 * d), 0, (int) (12 * d), 0);
		backTv.setGravity(Gravity.CENTER);
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.addView(backTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		titleTv = new TextView(this);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setSingleLine();
		titleTv.setTextSize(17);
		title.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * d)));
		bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * d)));
		webView = new WebView(this);
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				bar.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(view.getTitle())) {
					titleTv.setText(view.getTitle());
				}
			}
		});
		webView.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				bar.setProgress(newProgress);
			}
		});
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			// 扫码得到的 "www." 开头的网址没有协议
			webView.loadUrl(url.startsWith("www.") ? "http://" + url : url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
