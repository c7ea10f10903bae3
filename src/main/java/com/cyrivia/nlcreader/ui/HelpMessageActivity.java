/*
 * Shows a web page in an in-app WebView with a title bar and a loading indicator. The URL comes
 * from the "param" extra, normally set through show(), while the title is read from the static
 * title field, which a caller must set before launching.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

public class HelpMessageActivity extends NlcReadActivity {

	private String url;
	/**
	 * Read once in onCreate, so a change after the screen opens is not shown.
	 */
	public static String title="";

	/**
	 * 静态打开新的页面
	 * @param context
	 * @param url
	 */
	public static void show(Context context, String url) {
		Intent in = new Intent(context, HelpMessageActivity.class);
		in.putExtra("param", url);
		context.startActivity(in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//设置网页内容
		aq.id(R.id.textView_title).text(title);
		url = getIntent().getStringExtra("param");
		// JavaScript is on, zoom buttons are off, and pages are not served from cache.
		aq.id(R.id.minute_news_webview).getWebView().getSettings().setJavaScriptEnabled(true);
		aq.id(R.id.minute_news_webview).getWebView().getSettings().setBuiltInZoomControls(false);
		aq.id(R.id.minute_news_webview).getWebView().loadUrl(url);
		aq.id(R.id.minute_news_webview).getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		MyWebViewClient myWebViewClient=new MyWebViewClient();
		aq.id(R.id.minute_news_webview).getWebView().setWebViewClient(myWebViewClient);
	}

	@Override
	protected void onStart() {
		super.onStart();

		//initActionbar
		aq.id(R.id.minute_news_exitbutton).clicked(this, "goback");
		aq.id(R.id.minute_news_toolbar).clicked(this, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_help_message;
	}

	/**
	 * Keeps every link inside this WebView and drives the progress indicator: shown when a page
	 * starts, hidden when it finishes or fails, with a toast on failure.
	 */
	public class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true stops the system from handing the link to
			// another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			aq.id(R.id.minute_news_progress).visible();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			aq.id(R.id.minute_news_progress).gone();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			aq.id(R.id.minute_news_progress).gone();
			ActivityUtil.showToast(aq.getContext(), "网页加载失败!");
		}
	}
}
