/*
 * Application subclass that, at process start, obtains DBHandlerDao with the application context
 * and FileDownManager through getInstance, holding both; playIndex is static, starting at 0.
 */
package com.bratevel.nlcreader;

import android.app.Application;

import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.download.FileDownManager;

public class BaseApplication extends Application {
	
	FileDownManager downManager;
	DBHandlerDao dbDao;
	public static int playIndex = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		dbDao = DBHandlerDao.getInstance(getApplicationContext());
		downManager = FileDownManager.getInstance();
	}

}
