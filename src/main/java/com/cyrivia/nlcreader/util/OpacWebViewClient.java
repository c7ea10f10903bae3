/*
 * Keeps page navigation inside one WebView and shows or hides that view depending on whether the
 * last load reported an error. onReceivedError sets a flag that onPageFinished reads and then
 * clears. When a back button was given, it is shown only while the WebView has history.
 */
package com.cyrivia.nlcreader.util;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * 自定义的手机opac的webviewclient
 * 
 */
public class OpacWebViewClient extends WebViewClient {
	private Activity activity;
	private Button back;
	private boolean error = false;

	public OpacWebViewClient(Activity activity) {
		this.activity = activity;
		this.back = null;
	}

	public OpacWebViewClient(Activity activity, Button back) {
		this.activity = activity;
		this.back = back;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loads every link in this same WebView; returning true stops the system from handing the
		// URL to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		error = true;
		if (ActivityUtil.checkNetwork(activity)) {
			ActivityUtil.alert(activity, "发生错误", "显示出错,请稍后刷新");
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (!error) {
			view.setVisibility(View.VISIBLE);
			view.bringToFront();
		}
		if (error) {
			view.setVisibility(View.GONE);
			error = false;
		}
		if (back == null) {
			super.onPageFinished(view, url);
		} else {
			activity.setProgressBarIndeterminateVisibility(false);
			if (view.canGoBack()) {
				back.setVisibility(View.VISIBLE);
			} else {
				back.setVisibility(View.GONE);
			}
		}
	}
}
