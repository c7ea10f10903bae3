/*
 * Connects the shared FileDownManager singleton to the DBHanlderDao database, so each status
 * change it reports for a download key is written back as a row update. A key starting with "tw"
 * marks the picture-text edition: the prefix is removed to get the id, and the flag is passed
 * along. init must run before downloads report, and cancel detaches the listener.
 */
package com.bratevel.common.download;

import android.content.Context;

import com.bratevel.common.db.DBHanlderDao;

public class DownloadWatch{
	
	private static FileDownManager fManager;
	private static DBHanlderDao dbDao;

	public static void init(Context context)
	  {
	    initData(context);
	  }
	
	public static void cancel(){
		if (fManager!=null) {
			// If init never ran, fManager is null and cancel does nothing.
			fManager.setIFileDownManagerComplate(null);
		}
	}
	
	private static void  initData(final Context context){
		
		fManager = FileDownManager.getInstance();
		dbDao = DBHanlderDao.getInstance(context);
		fManager.setIFileDownManagerComplate(new FileDownManager.IFileDownManagerComplate() {
			
			@Override
			public void updateStopStatus(String key, int status) {
				 // replace removes every "tw" in the key, not only the leading one, so "tw12"
				 // yields id "12".
				 boolean istw = key.startsWith("tw");
				 String id = key;
				    if (istw) {
				      id = key.replace("tw", "");
				    }
				    dbDao.updateOfflineMagSubeanById(id, status, istw);
			}
			
			@Override
			public void updateStartStatus(String key, int status) {
				 boolean istw = key.startsWith("tw");
				 String id = key;
				    if (istw) {
				      id = key.replace("tw", "");
				    }
				    dbDao.updateOfflineMagSubeanById(id, status, istw);
			}
			
			@Override
			public void downSucceed(String key) {
				boolean istw = key.startsWith("tw");
				String id = key;
				if (istw) {
					id = key.replace("tw", "");
				}
				// A finished download always writes the fixed status 2 rather than a value from
				// the manager.
				dbDao.updateOfflineMagSubeanById(id, 2, istw);
			}
			
			@Override
			public void changeStatus(String key, int status) {
				boolean istw = key.startsWith("tw");
				String id = key;
				if (istw) {
					id = key.replace("tw", "");
				}
				dbDao.updateOfflineMagSubeanById(id, status, istw);
				
			}
		});
	}
	
}
