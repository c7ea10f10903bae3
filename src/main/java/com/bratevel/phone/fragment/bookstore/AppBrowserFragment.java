/*
 * Shows a web page in a WebView, starting from the "url" argument, and keeps its own back stack of
 * page URLs. The WebViewClient loads every clicked link itself, first pushing the page being left
 * onto historyUrl. The title-bar back button pops that stack and reloads the top page, or hands
 * control to the subclass's goBack() once the stack is empty. A progress view is shown from page
 * start until page finish.
 */
package com.bratevel.phone.fragment.bookstore;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>应用内容浏览</p>
 *
 */
public abstract class AppBrowserFragment extends BaseFragment {
	private WebView webView;
	private View loadProgressV;
	/**
	 * Stack of pages left by following a link; the last element is the top.
	 */
	private List<String> historyUrl = new ArrayList<String>();
	/**
	 * Holds the URL most recently reported by onPageStarted; it stays empty until the first page
	 * starts, so nothing is pushed before that.
	 */
	private String currentUrl="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_app_browser, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		webView = (WebView) findViewById(R.id.fr_web_v);
		loadProgressV = findViewById(R.id.web_layout_pb);
		
		WebSettings settings=webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);  //隐藏按钮
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Passing false clears only the in-memory cache and keeps the disk cache files.
		webView.clearCache(false);
		webView.setWebViewClient(new MyWebViewClient());
		findViewById(R.id.title_left_iv).setOnClickListener(backClickListener);
		String url=getArguments().getString("url");
		webView.loadUrl(url);
	}

	private View.OnClickListener backClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId=v.getId();
			if(viewId==R.id.title_left_iv){
				doBackClick();
			}
		}
	};
	
	private void doBackClick(){
		// An empty stack means the user is on the first page, so leaving is up to the subclass.
		if(historyUrl.isEmpty()){
			goBack();
		}else{
			webView.loadUrl(historyUrl.get(historyUrl.size()-1));
			// remove(int) drops the top entry, the one just loaded, even when a URL is stacked
			// twice.
			historyUrl.remove(historyUrl.size()-1);
		}
	}
	
	public abstract void goBack();
	
	class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Example: the user goes A, then B, then C, giving stack [A, B] with C current; back
			// loads B and leaves [A].
			if(!TextUtils.isEmpty(currentUrl)){
				historyUrl.add(currentUrl);
			}
			view.loadUrl(url);
			// Returning true tells the WebView the app has handled the link, which is now loaded
			// in this same view.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			currentUrl=url;
			loadProgressV.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadProgressV.setVisibility(View.GONE);
		}
		
	}
}
