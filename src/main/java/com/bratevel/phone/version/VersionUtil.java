/*
 * Entry point for a version check. It optionally shows a loading popup, then hands a VersionThread
 * to the shared thread pool. The thread's result comes back through a Handler built here. The
 * Handler hides the loading popup and then either toasts that the app is current, or builds a
 * VersionView dialog with the new version's description and download URL.
 */
package com.bratevel.phone.version;

import com.cyrivia.nlcreader.api.ServerConfig;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.bratevel.common.handler.JsonHandler;
import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.VersionBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.PopupWindowUtilt;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.util_library.BaseParameterUtil;

public class VersionUtil {
	public static void checkVersion(final Activity act,final boolean isShowLoading){
		final PopupWindowUtilt pwdDialog=new PopupWindowUtilt(act);
		final String url=ServerConfig.host("http://api.reader.example") + "/v1/Version/update";
		String body=JsonHandler.getVersonUpdateParameter(act);
		double version=BaseParameterUtil.getVersionCode(act);
		// The no-argument Handler binds to the calling thread's Looper, so checkVersion must be
		// called on a Looper thread such as the UI thread; VersionThread's messages are handled
		// here.
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(isShowLoading){
					pwdDialog.hideLoadingPw();
				}
				switch (msg.what) {
				case VersionThread.NOT_VERSION_UPDATE:
					// The "already latest" toast appears only for a check that showed loading, so
					// a silent check stays silent when there is no update.
					if(isShowLoading)
					ToastUtil.show(act,"当前已是最新版本");
					break;
				case VersionThread.VERSION_UPDATE:
					VersionBean vb=(VersionBean) msg.obj;
					VersionView vview=new VersionView(act);
					// The local APK path is derived from the download URL and passed to the view
					// together with the launcher icon resource.
					String filePath=ConstantUtil.getApkDownloadPath(vb.getDownload_url());
					Dialog versionDialog=vview.getDialog(vb.getDescription(), vb.getDownload_url(),filePath,R.drawable.logo);
					if(versionDialog!=null){
						if(!versionDialog.isShowing()){
							versionDialog.show();
						}
					}
					break;
				}
			}
		};
		VersionThread vThread=new VersionThread(handler, url, body, version);
		ThreadPoolExecutorUtil.doTask(vThread);
		if(isShowLoading){
			pwdDialog.showLoadingPw();
		}
	}
}
