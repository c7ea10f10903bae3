/*
 * Runs one update check off the UI thread. It posts the request body to the given URL and parses
 * the JSON reply into a VersionBean. It then sends the constructor's Handler either
 * NOT_VERSION_UPDATE, or VERSION_UPDATE with the bean as msg.obj. VersionUtil creates it and
 * consumes those messages.
 */
package com.bratevel.phone.version;

import android.os.Handler;
import android.os.Message;

import com.bratevel.common.net.ApiClient;
import com.bratevel.phone.bean.VersionBean;

import org.json.JSONObject;

public class VersionThread extends Thread {

	private Handler mHandler = null;
	private String url = null;
	private String body = null;
	private double version = 0;

	public static final int VERSION_UPDATE = 1;
	public static final int NOT_VERSION_UPDATE = 0;

	public VersionThread(Handler handler, String url, String body,
			double version) {
		this.mHandler = handler;
		this.url = url;
		this.body = body;
		this.version = version;
	}

	@Override
	public void run() {
		ApiClient client = new ApiClient();
		String result = client.http_single_post(url, body);
		VersionBean vb = getVersionBean(result);
		// No update is reported for a failed parse, status 0, or a server number not above the
		// installed version; with version 3, number 3.0 gives NOT_VERSION_UPDATE and 3.1 gives
		// VERSION_UPDATE.
		if (vb == null || vb.getStatus() == 0 || vb.getNumber() <= version) {
			mHandler.sendEmptyMessage(NOT_VERSION_UPDATE);
		} else {
			Message msg = new Message();
			msg.what = VERSION_UPDATE;
			msg.obj = vb;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns null when the reply cannot be parsed as JSON, because the exception resets bean.
	 */
	private VersionBean getVersionBean(String result) {
		VersionBean bean = null;
		try {
			JSONObject obj = new JSONObject(result);
			bean = new VersionBean();
			int status=obj.optInt("status");
			// The data fields are read only for status 1 with a data object; otherwise the bean
			// keeps its defaults for them.
			if(status==1){
				JSONObject data=obj.optJSONObject("data");
				if(data!=null){
					bean.setDescription(data.optString("description"));
					bean.setDownload_url(data.optString("download_url"));
					bean.setNumber(data.optDouble("number"));
					bean.setRelease_time(data.optString("release_time"));
				}
			}
			// Status and error are stored for every parsed reply, whatever the status.
			bean.setStatus(status);
			bean.setError(obj.optString("error"));
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
}
