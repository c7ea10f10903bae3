/*
 * Shows one news item: the title, time and source come from the "param" string list in the
 * launching intent, and the page body is loaded into a WebView from the list's first entry.
 * NewsInformationMainActivity builds that list as URL, title, time, source, so both sides must
 * keep the same order. The inner WebViewClient keeps link navigation inside the view and toggles a
 * progress indicator around each load.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;

public class NewsDetailActivity extends NlcReadActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent getter = getIntent();
        // Indices 0 to 3 are read below, so the extra must hold at least four entries or onCreate
        // throws.
        ArrayList<String> acceptValue = getter
                .getStringArrayListExtra("param");
        aq.id(R.id.detail_news_titel).text(acceptValue.get(1));
        aq.id(R.id.detail_news_time)
                .text(acceptValue.get(2) + "    来源 ：" + acceptValue.get(3));
        aq.id(R.id.minute_news_webview).getWebView().getSettings()
                .setJavaScriptEnabled(true);
        aq.id(R.id.minute_news_webview).getWebView().getSettings()
                .setBuiltInZoomControls(false);
        // LOAD_NO_CACHE makes every visit fetch the page from the network instead of using a
        // cached copy.
        aq.id(R.id.minute_news_webview).getWebView().getSettings()
                .setCacheMode(WebSettings.LOAD_NO_CACHE);
        aq.id(R.id.minute_news_webview).getWebView()
                .loadUrl(acceptValue.get(0));
        MyWebViewClient myWebViewClient = new MyWebViewClient();
        aq.id(R.id.minute_news_webview).getWebView()
                .setWebViewClient(myWebViewClient);
    }

    @Override
    protected void onStart() {
        super.onStart();
        aq.id(R.id.minute_news_exitbutton).clicked(this, "goback");
        aq.id(R.id.minute_news_toolbar).clicked(this, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_news_detail, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected int getLayoutResid() {
        return R.layout.activity_news_detail;
    }

    /**
     * Non-static inner class so its callbacks can use the enclosing activity's aq field.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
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
            // An error hides the progress indicator as a finished load would, and also shows a
            // short toast.
            super.onReceivedError(view, errorCode, description, failingUrl);
            aq.id(R.id.minute_news_progress).gone();
            ActivityUtil.showToast(aq.getContext(), "网页加载失败!");
        }

    }
}
