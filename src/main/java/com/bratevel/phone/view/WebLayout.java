/*
 * Wraps a WebView with a loading indicator and a tap-to-retry text, and drives the page through
 * JavaScript calls. Child views are found in onFinishInflate, so every other method needs the
 * layout inflated first. setData shows the loading, error or content look, while changeImg and
 * changeHead call page functions. Tapping the retry text returns to loading and asks the Reload
 * callback to fetch again.
 */
package com.bratevel.phone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;

public class WebLayout extends RelativeLayout {

	private WebView myWebView;
	private GifMovieView progressBar;
	private TextView textView;
	private WebGroupView.Reload reload;

	public WebLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebLayout(Context context) {
		super(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		myWebView = (WebView) findViewById(R.id.web_layout_mwv);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.getSettings().setJavaScriptEnabled(true);// 启用js

		progressBar = (GifMovieView) findViewById(R.id.web_layout_pb);
		textView = (TextView) findViewById(R.id.web_layout_tv);
		textView.setOnClickListener(oClick);
	}

	public void setReload(WebGroupView.Reload reload) {
		this.reload = reload;
	}

	@SuppressLint("SdCardPath")
	public void loadDataWithBaseURL(String data) {
		myWebView.loadDataWithBaseURL("file:///sdcard/", data, "text/html",
				"UTF-8", null);
	}
	
	public void setData(String data){
		// Null or empty data means the page is still loading. The exact string error clears the
		// page by calling getData with two empty arguments and shows the retry text.
		if (TextUtils.isEmpty(data)) {
			progressBar.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
		} else {
			if (data.equals("error")) {
				myWebView.loadUrl("javascript:getData('','')");
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			} else {
				myWebView.loadUrl("javascript:getData('','" + jsString(data) + "')");
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			}
		}
	}

	public void changeImg(String baseUrl, String imgName) {
		myWebView.loadUrl("javascript:changeImg('" + jsString(baseUrl) + "','"
				+ jsString(imgName) + "')");
	}

	/**
	 * Turns any value into text that can sit inside a single-quoted JavaScript literal. ASCII
	 * letters and digits pass through, and every other char becomes a backslash, a u and its code
	 * as four hex digits, so a space (hex 20) ends in u0020. A null value becomes the text null.
	 */
	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// Pads the hex code with leading zeros to four digits; since a Java char is 16
				// bits, it never needs more.
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	public void changeHead() {
		myWebView.loadUrl("javascript:changeHeadColor()");
	}

	/**
	 * Switches back to the loading look before the reload runs. With no Reload set, only the views
	 * change.
	 */
	View.OnClickListener oClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			textView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			if (reload != null) {
				reload.reload();
			}
		}
	};

}
