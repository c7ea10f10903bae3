/*
 * Fetches a download descriptor off the main thread. loadDownUrl calls onPreLoad on the calling
 * thread, runs the LoadDataManager request on the shared thread pool, then hands the
 * OfflineMagBean to onPostLoad on the main thread.
 */
package com.bratevel.phone.manger;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bratevel.phone.bean.OfflineMagBean;

/**
 * 下载前向服务器请求期刊(fileType 1)或书籍的下载地址
 */
public class RequstDownManager {
	private LoadDataManager lManager;

	public interface IRequstDownManager {
		void onPreLoad();

		void onPostLoad(OfflineMagBean result);
	}

	public RequstDownManager(LoadDataManager lManager) {
		this.lManager = lManager;
	}

	/** 没有可用的下载地址 */
	public static boolean checkNoUrl(String url) {
		// True for null, for empty text, or for the word null in any letter case with surrounding
		// spaces, e.g. " NULL ".
		return TextUtils.isEmpty(url) || "null".equalsIgnoreCase(url.trim());
	}

	public void loadDownUrl(final String fileId, final int fileType, final IRequstDownManager callback) {
		new AsyncTask<Void, Void, OfflineMagBean>() {
			@Override
			protected void onPreExecute() {
				callback.onPreLoad();
			}

			@Override
			protected OfflineMagBean doInBackground(Void... params) {
				return fileType == 1 ? lManager.getOfflineMagBean(fileId) : lManager.getBookOfflineMagBean(fileId);
			}

			@Override
			protected void onPostExecute(OfflineMagBean result) {
				callback.onPostLoad(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
