package com.bratevel.common.reader.offline;

import android.os.AsyncTask;

import com.bratevel.phone.bean.FristInfoSubBean;
import com.bratevel.phone.manger.LoadDataManager;

/**
 * 后台读取离线图文包的文章目录(index.json)
 */
public class HandlerOfflineTask {

	public interface IHandlerOffineTask {
		void handlerPreExecute();

		void handlerPostExecute(FristInfoSubBean result);

		void handlerCancelled();
	}

	public void loadJxArticalList(final IHandlerOffineTask callback, final LoadDataManager lm, final String magId) {
		new AsyncTask<Void, Void, FristInfoSubBean>() {
			@Override
			protected void onPreExecute() {
				callback.handlerPreExecute();
			}

			@Override
			protected FristInfoSubBean doInBackground(Void... params) {
				return lm.getOfflineMagazine(magId);
			}

			@Override
			protected void onPostExecute(FristInfoSubBean result) {
				callback.handlerPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				callback.handlerCancelled();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
