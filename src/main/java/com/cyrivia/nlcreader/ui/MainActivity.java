/*
 * Runs the home screen. It starts the BratevelSdk, sets the push flag, and starts PushService when
 * it is not already running. It then builds a top image carousel and a list of entries from two
 * static config caches. The caches outlive this activity, so onResume fetches only the ones still
 * null, and each callback stores its result and rebuilds its view. Clicks in either view read a
 * code from the item and hand it to goByCode, which picks the screen to open.
 */
package com.cyrivia.nlcreader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.phone.base.BratevelSdk;
import com.google.zxing.client.android.CaptureActivity;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.adapter.ImageAdapter;
import com.cyrivia.nlcreader.adapter.TopHomeAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.AppHomeConfigItems;
import com.cyrivia.nlcreader.models.opac.AppHomeConfigItemslist;
import com.cyrivia.nlcreader.models.opac.TopViewFlowInfo;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import nl.siegmann.epublib.service.PushService;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class MainActivity extends NlcReadActivity {

	/**
	 * Both caches are null until their first successful response, and onResume keeps requesting
	 * each one while it is null.
	 */
	public static TopViewFlowInfo topViewFlowInfo;// 顶部图片滚动信息
	public static AppHomeConfigItemslist appHomeConfigItemslist; // 首页列表配置信息
	// 顶部滚动imageView
	public static ViewFlow vf;
	AlertDialog logindialog;
	public Intent serviceintent;
	/**
	 * The code and url are read from TextViews with ids code and url inside the clicked item. The
	 * index -1 makes a "url" item open with an empty title.
	 */
	AdapterView.OnItemClickListener vfItemlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			String code = ((TextView) view.findViewById(R.id.code)).getText()
					.toString();
			String url = ((TextView) view.findViewById(R.id.url)).getText()
					.toString();
			goByCode(code, url, -1);// 顶部点击listener
		};
	};

	/**
	 * The url comes from NlcReaderApplication.AppHomeConfigItemsList at the clicked position, so
	 * that list must be in the same order as the adapter's rows.
	 */
	AdapterView.OnItemClickListener myItemlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {

			String code = ((TextView) view.findViewById(R.id.code)).getText()
					.toString();
			goByCode(code, NlcReaderApplication.AppHomeConfigItemsList
					.get(position).url, position);// 底部点击listener
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BratevelSdk.init(MainActivity.this,
				ConstantUtil.getBase());
		
		NlcReaderApplication.pushFlag=true;	
		
		// The service is looked up by the simple name "PushService".
		if(!isServiceRunning(this,"PushService")){
			Intent serviceintent=new Intent(this,PushService.class);
			startService(serviceintent);
		}
		
		// aq is replaced here with a MyQuery bound to this activity before any view is set up
		// through it.
		aq = new MyQuery(this);
		vf = (ViewFlow) findViewById(R.id.viewflow);
		// On the first creation both caches are null, so both init methods return without doing
		// anything. Later creations rebuild from the cached data with no network call.
		initTopView();
		initConfigList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BratevelSdk.destroy(MainActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_main;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each request is made only while its cache is empty, so returning to this screen after a
		// successful load fetches nothing.
		if (topViewFlowInfo == null) {
			RemoteApi.appHomeTopConfiglist(aq, this, "topConfiglistCallback");// 1.APP首页顶部图片滚动列表
																				// Json化
		}
		if (appHomeConfigItemslist == null) {
			RemoteApi.appHomeConfiglist(aq, this, "appHomeConfiglistCallback");// 2.APP首页列表配置信息
																				// Json化
		}
	}

	public void topConfiglistCallback(String url, TopViewFlowInfo tvf,
			AjaxStatus status) {
		// A null response leaves the cache null, so the next onResume asks again.
		if (tvf != null) {
			topViewFlowInfo = tvf;
			initTopView();
		}
	}

	private void initTopView() {
		if (topViewFlowInfo == null || topViewFlowInfo.items == null) {
			return;
		}

		// The side buffer and the list count are both set to the number of images, so the carousel
		// and its indicator size themselves to the data.
		vf.setmSideBuffer(topViewFlowInfo.items.size()); // 实际的图片张数
		vf.setlist(topViewFlowInfo.items.size());
		vf.setAdapter(new ImageAdapter(this, topViewFlowInfo.items));
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		vf.setFlowIndicator(indic);
		vf.setSelection(0);
		vf.setTimeSpan(3000);
		vf.setOnItemClickListener(vfItemlistener);
	};

	public void appHomeConfiglistCallback(String url,
			AppHomeConfigItemslist ahcfi, AjaxStatus status) {
		// With no response, the list is built from whatever the application-wide list already
		// holds. The static cache stays null, so the next onResume fetches again.
		if (ahcfi == null) {
			TopHomeAdapter tha = new TopHomeAdapter(
					NlcReaderApplication.AppHomeConfigItemsList, this);
			aq.id(R.id.toplist).adapter(tha).itemClicked(myItemlistener);
		} else {
			appHomeConfigItemslist = ahcfi;
			initConfigList();
		}
	}

	private void initConfigList() {
		if (appHomeConfigItemslist != null) {
			// This application-wide list is what myItemlistener and goByCode index into, so it
			// must be set before the adapter is created.
			NlcReaderApplication.AppHomeConfigItemsList = appHomeConfigItemslist.items;
			for(AppHomeConfigItems item:appHomeConfigItemslist.items){
				if(item.code.equals("audiobooks")){
					break;
				}
			}
			TopHomeAdapter tha = new TopHomeAdapter(
					NlcReaderApplication.AppHomeConfigItemsList, this);
			aq.id(R.id.toplist).adapter(tha).itemClicked(myItemlistener);
		} else {
			return;
		}
	};

	/**
	 * Codes must match exactly, except "qrcode", which ignores case. Unknown codes do nothing. For
	 * "url", the title comes from AppHomeConfigItemsList at index, or is empty when index is
	 * negative.
	 */
	private void goByCode(String code, String url, int index) { // 底部列表一级点击跳转判断
		if (code.equals("search")) {
			ActivityUtil.gotoActivity(this, AdvanceOpacSearchActivity.class);
		} else if (code.equals("read")) {
			ActivityUtil.gotoActivity(this, BookHomeActivity.class);
		} else if (code.equals("exhibition")) {
			ActivityUtil.gotoActivity(this, ExhibitionHomeActivity.class);
		} else if (code.equals("video")) {
			ActivityUtil.gotoActivity(this, MediaActivity.class);
		} else if (code.equals("mynlc")) {
			ActivityUtil.gotoActivity(this, MyGouTuActivity.class);
		} else if (code.equals("consulting")) {
			ActivityUtil.gotoActivity(aq.getContext(),
					LeaveLanguageActivity.class);
		} else if (code.equals("downloading")) {
			ActivityUtil.gotoActivity(aq.getContext(),
					DownloadListActivity.class);
		} else if (code.equals("news")) {
			ActivityUtil.gotoActivity(aq.getContext(),
					NewsInformationMainActivity.class);
		} else if (code.equalsIgnoreCase("qrcode")) {
			// For example, "QRCode" opens the scanner here, while "Search" matches no branch
			// because the other codes are case-sensitive.
			ActivityUtil.gotoActivity(aq.getContext(), CaptureActivity.class);
		} else if (code.equals("url")) {
			MinuteNewsMessageActivity.show(aq.getContext(), url, index >= 0 ? NlcReaderApplication.AppHomeConfigItemsList.get(index).title : "");
		} else if (code.equals("movienotice")) {
			ActivityUtil.gotoActivity(aq.getContext(), LectureHeraldActivity.class);
		} else if(code.equals("audiobooks")){
			
		}
	}

	/**
	 * 显示登录dialog
	 */
	private void showLoginDialog() {
		logindialog = ActivityUtil.showLoginDialog(aq, this, this,
				"doLoginCallback", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

}
