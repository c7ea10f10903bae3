/*
 * Base class for every screen. onCreate sets the layout from getLayoutResid() before creating aq,
 * so aq can find views by id. It then registers the screen with the application. Subclasses must
 * call super.onCreate before touching aq. The helpers cover going back, collecting installed
 * packages into the shared appList, and checking whether a service is running.
 */
package com.cyrivia.nlcreader.ui;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.ArrayList;

/**
 * 所有页面的基类：布局由 getLayoutResid() 给出，aq 绑定本页面，页面登记到应用以便 exitApp() 关闭。
 */
public abstract class NlcReadActivity extends ActivityGroup {
	protected MyQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the MyQuery is created, or aq would have no view tree to search.
		setContentView(getLayoutResid());
		aq = new MyQuery(this);
		// Registration lets the application close every open screen.
		NlcReaderApplication.getApp().addActivity(this);
	}

	protected abstract int getLayoutResid();

	public void goback(View v) {
		ActivityUtil.goBack(this);
	}

	/**
	 * 读取已安装的应用，放入 NlcReaderApplication.appList（下载中心据此显示“已安装”）。
	 */
	public void getAllappinfo() {
		PackageManager pm = getPackageManager();
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		// Flag 0 asks only for basic package data, with no extra details such as signatures.
		for (PackageInfo p : pm.getInstalledPackages(0)) {
			AppInfo info = new AppInfo();
			info.packageName = p.packageName;
			info.versionCode = p.versionCode;
			info.versionName = p.versionName;
			// Without applicationInfo, the name and icon stay unset on that entry.
			if (p.applicationInfo != null) {
				info.appName = p.applicationInfo.loadLabel(pm).toString();
				info.appIcon = p.applicationInfo.loadIcon(pm);
			}
			list.add(info);
		}
		// The whole list is replaced, so apps removed since the last call drop out.
		NlcReaderApplication.getApp().appList = list;
	}

	/**
	 * className 可为服务的完整类名或简单类名。
	 */
	public boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service with no cap.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			String name = info.service.getClassName();
			// The leading dot prevents partial matches: "PlayService" matches "a.b.PlayService"
			// but not "a.b.MyPlayService".
			if (name.equals(className) || name.endsWith("." + className)) {
				return true;
			}
		}
		return false;
	}
}
