/*
 * Shows an "about us" page: a title bar with a back icon and a WebView that loads a server page
 * for this app. The page address is built from the host string returned by ServerConfig.host, a
 * fixed path and the app id. Tapping the back icon calls the abstract goBack, so the subclass
 * decides where navigation goes.
 */
package com.bratevel.phone.fragment.person;

import com.cyrivia.nlcreader.api.ServerConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.util.CommonBaseUtil;

/**
 * 关于我们
 * @ClassName: AboutUsFragment
 */
public abstract class AboutUsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Each of these views is looked up in initRootView, so none of them can be used before that
	 * method runs.
	 */
	private ImageView titleLeftIv;
	private TextView titleMiddleTv;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is assigned before the superclass call, and initRootView later finds these
		// views inside this layout.
		rootView = inflater.inflate(R.layout.fragment_about_us, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initRootView() {
		super.initRootView();
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMiddleTv = (TextView) findViewById(R.id.title_middle_tv);
		titleMiddleTv.setText(R.string.about_us);
		webView = (WebView) findViewById(R.id.fr_about_us_wv);
		// The WebView loads the page again each time initRootView runs. The appid query value is
		// read from CommonBaseUtil.getAppId using the host activity.
		webView.loadUrl(ServerConfig.host("http://public.reader.example") + "/v1/Version/aboutus?appid=" + CommonBaseUtil.getAppId(act));
		
		titleLeftIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the title-bar back icon gets this listener, so every other id falls through to the
		// empty default branch.
		switch (id) {
		case R.id.title_left_iv:
			goBack();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * In BasePersonFragment.AboutUs, this is implemented by forwarding to the host container's
	 * doBack.
	 */
	public abstract void goBack();
	
}
