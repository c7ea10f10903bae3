/*
 * Binds the shared download manager's events to the database. Stop and start events change all
 * audio rows, a finished download sets its key's status to 2, and any other change stores the
 * status it reports. init must run before downloads report events.
 */
package com.bratevel.nlcreader.service;

import android.content.Context;

import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.download.FileDownManager;

public class DownloadService {
	static FileDownManager downloadManager;
	static DBHandlerDao dbDao;

	public static void init(Context context) {
		downloadManager = FileDownManager.getInstance();
		dbDao = DBHandlerDao.getInstance(context);
		downloadManager.setIFileDownManagerComplate(new FileDownManager.IFileDownManagerComplete() {

			@Override
			public void updateStopStatus(int status) {
				dbDao.stopAllAudio();
			}

			@Override
			public void updateStartStatus(int status) {
				dbDao.startAllAudio();
			}

			@Override
			public void downSucceed(String key) {
				dbDao.updateAudioStatusById(key, 2);
			}

			@Override
			public void changeStatus(String key, int status) {
				dbDao.updateAudioStatusById(key, status);
			}
		});
	}

}
