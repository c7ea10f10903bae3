/*
 * Shows a web page inside the app. show() starts the screen with "url" and "title" extras, and
 * onCreate sets the title when it is non-empty and loads the url in a WebView with JavaScript on,
 * zoom controls off and caching off. MyWebViewClient keeps link navigation inside the WebView and
 * shows a progress view while a page loads. Both the on-screen back button and the hardware back
 * key step back through the WebView history, except on buybook pages, which leave the screen
 * directly.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

//咨询详情页
public class MinuteNewsMessageActivity extends NlcReadActivity {
	private WebView webview;
	private String title;
	private String url;

	/**
	 * Static entry point. With an empty title, onCreate leaves the title view unchanged.
	 */
	public static void show(Context mContext,String url,String title){
		Intent in = new Intent(mContext,MinuteNewsMessageActivity.class);
		in.putExtra("url", url);
		in.putExtra("title", title);
		mContext.startActivity(in);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		if(!ActivityUtil.isEmpty(title)){
			((MyQuery)aq.id(R.id.textView_title)).text(title);
		}
		
		((MyQuery)aq.id(R.id.minute_news_exitbutton)).clicked(this, "goback");
		
		// The WebView is kept in a field so that goback and onKeyDown can read its current URL and
		// history.
		webview = aq.id(R.id.minute_news_webview).getWebView();
		aq.id(R.id.minute_news_webview).getWebView().getSettings().setJavaScriptEnabled(true);//可以使用js和H5
		aq.id(R.id.minute_news_webview).getWebView().getSettings().setBuiltInZoomControls(false);
		aq.id(R.id.minute_news_webview).getWebView().loadUrl(url);
		aq.id(R.id.minute_news_webview).getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		aq.id(R.id.minute_news_webview).getWebView().setWebViewClient(myWebViewClient);
	}

	//webview客户端类
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress view is shown on each page start and hidden again on finish or error.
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
			// The error toast depends on the network: one message when the network is unavailable,
			// another when the page itself failed.
			super.onReceivedError(view, errorCode, description, failingUrl);
			aq.id(R.id.minute_news_progress).gone();
			if(!ActivityUtil.isNetworkAvailable()){
				ActivityUtil.showToast(aq.getContext(), "网络异常！请检查网络");
				return;
			}else{
				ActivityUtil.showToast(aq.getContext(), "网页加载失败!");
			}
		}
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_minute_news_message;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		aq.id(R.id.minute_news_toolbar).clicked(this, "");
	}
	
	@Override
	public void goback(View v){
		if (null != this.webview && null != this.webview.getUrl() && 
		   null != this.webview.getUrl().toLowerCase()) {
			// The URL is compared in lowercase, so "BuyBook?ISBN" also matches. Such pages close
			// the screen instead of stepping back in the history.
			if (this.webview.getUrl().toLowerCase().contains("olccopacsearch/buybook?isbn")) {
				ActivityUtil.goBack(this);
				return;
			} else if (webview.canGoBack()) {
				webview.goBack();
				return;
			}
		}
		// This is reached when there is no WebView or URL, or when the WebView has no history
		// left.
		ActivityUtil.goBack(this);
	}

	//键盘后退键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no WebView or URL, the screen is left and the key is consumed. A buybook page
		// passes the key to the superclass. Otherwise, WebView history is used while it exists,
		// and after that the key also goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null == this.webview || null == this.webview.getUrl() || 
				null == this.webview.getUrl().toLowerCase()) {
				ActivityUtil.goBack(this);
				return true;
			}
			if (this.webview.getUrl().toLowerCase().contains("olccopacsearch/buybook?isbn")) {
				return super.onKeyDown(keyCode, event);
			}
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
