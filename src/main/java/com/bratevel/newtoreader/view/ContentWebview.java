/*
 * Renders HTML article markup and talks to the page's script through javascript: URLs. showData
 * loads a markup string against a file base URL and records it. resetData clears that record,
 * stops loading and pauses the view, and isNull reports whether markup is held. Every link the
 * page tries to follow is blocked. Links that carry a fixed image prefix are turned into an image
 * id for the IOnClickView callback. After a page finishes, the ILoadPageFinished callback fires
 * 600 ms later, but only when a click listener is set and data is loaded.
 */
package com.bratevel.newtoreader.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.util.PreferencesUtil;

public class ContentWebview extends WebView {
	/**
	 * The Handler is created without a Looper argument, so it binds to the thread that constructs
	 * the view. It posts the delayed load-finished callback.
	 */
	private Handler myHandler = new Handler();
	private IOnClickView iOnclick;
	/**
	 * Holds the markup last passed to showData and is null after resetData. onPageFinished and
	 * isNull use it to tell a loaded article from an empty page.
	 */
	private String currData;
	private ILoadPageFinished iload;

	public ContentWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContentWebview(Context context) {
		super(context);
		init();
	}

	public void init() {
		WebSettings setting = getSettings();
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setting.setAllowFileAccessFromFileURLs(false);
			setting.setAllowUniversalAccessFromFileURLs(false);
		}
		setWebChromeClient(new MyWebChromeClient());
		setWebViewClient(new MyWebViewClient());
		setWebviewBackGroud(PreferencesUtil.getReadModel(getContext()));
	}
	/**
	 * 两个页面背景切换
	 * @param isNight
	 */
	public void setWebviewBackGroud(boolean isNight) {
		if (isNight) {
			setBackgroundColor(getResources().getColor(R.color.read_night_bg_black));
			// Alpha 0 makes the color drawable fully transparent in both modes, so what lies
			// behind the web view shows through.
			getBackground().setAlpha(0);
		} else {
			setBackgroundColor(getResources().getColor(R.color.white));
			getBackground().setAlpha(0);
		}
	}

	public void setIOnClickView(IOnClickView iOnclick) {
		this.iOnclick = iOnclick;
	}
	public void setILoadPageFinished(ILoadPageFinished iload) {
		this.iload = iload;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// Returning false refuses focus requests, and onFocusChanged is empty, so the web view
		// does not take focus from surrounding views this way.
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
	}

	public void resetData() {
		currData = null;
		scrollTo(0, 0);
		stopLoading();
		// onPause pauses the web view. showData calls onResume before loading again, so the two
		// calls stay paired.
		onPause();
	}

	public void showData(String data) {
		scrollTo(0, 0);
		currData = data;
		onResume();
		// Relative paths in the markup resolve against the file base URL. The last argument is the
		// history URL, which is left empty.
		loadDataWithBaseURL("file:///sdcard/", data, "text/html", "UTF-8", "");
	}

	public void flushPage(String id, String path) {
		// Calls the page's changeImageSrc function. id and path are pasted inside single quotes as
		// they are, so they must not contain a single quote.
		loadUrl("javascript:changeImageSrc('" + id + "','" + path + "')");
	}

	public void changeSize(int size) {
		// The size gets a px suffix, so 18 becomes changeTextSize('18px').
		loadUrl("javascript:changeTextSize('" + size + "px');");
	}

	public void changeColor(String color) {
		loadUrl("javascript:changeTextColor('" + color + "');");
		// Re-reads the day/night preference, so the background follows the text color change.
		setWebviewBackGroud(PreferencesUtil.getReadModel(getContext()));
	}

	public void setContent(int page, String content) {
		// content is inserted raw as the JavaScript argument, so it must already be a valid
		// literal, such as a quoted string.
		loadUrl("javascript:setContent(" + content + ");");
	}

	public boolean isNull() {
		return TextUtils.isEmpty(currData);
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
			result.confirm();
			// confirm plus a true return tells the web view the alert is handled, so only the
			// toast appears and the script goes on.
			return true;
		};

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			Log.e("any", "onpage onProgressChanged..." + System.currentTimeMillis());
		}


	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("mg", "url:" + url);
			if (url.contains("http://openimage/?")) {
				String id = url.replace("http://openimage/?", "");
				Log.e("mg", "id:" + id);
				if (iOnclick != null) {
					iOnclick.onClick(ContentWebview.this, id);
				}
			}
			// Returning true for every URL keeps the web view on the current document, so other
			// links are simply dropped.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Success is reported 600 ms after onPageFinished, and only when both a click listener
			// and loaded data are present.
			if (iOnclick != null && !TextUtils.isEmpty(currData)) {
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (iload != null) {
							iload.onLoadPageFinished(true);
						}
					}

				}, 600);
			}
			Log.e("any", "onpage finished..." + System.currentTimeMillis());
		}
	}

}
