/*
 * Finds storage locations: the primary external storage path, used as the default root, and the
 * list of volumes that are currently mounted.
 */
package com.bratevel.phone.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdcardUtil {
	public static String getMorenPath() {
		String path = Environment.getExternalStorageDirectory().getPath();
		return path;
	}

	public static List<String> getSdcardRootPath(Activity act) {
		StorageManager sm = (StorageManager) act
				.getSystemService(Context.STORAGE_SERVICE);
		List<String> sdcardPaths = new ArrayList<String>();
		try {
			// getVolumePaths and getVolumeState are hidden StorageManager methods, so they are
			// reached by reflection; any failure is printed and the paths collected so far are
			// returned, possibly none.
			String[] paths = (String[]) sm.getClass()
					.getMethod("getVolumePaths").invoke(sm);
			for (int i = 0; i < paths.length; i++) {
				String state = (String) sm.getClass()
						.getMethod("getVolumeState", String.class)
						.invoke(sm, paths[i]);
				// Only volumes that report MEDIA_MOUNTED are kept.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					sdcardPaths.add(paths[i]);
					Log.debug("ddddddddddddddddddddddddddddddddddd:"
							+ paths[i]);
				}
			}
			return sdcardPaths;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sdcardPaths;
	}

	// Logs the size and modification time of an existing path; always returns false.
	public static boolean isExternalStorageWritable(String path) {
		File file = new File(path);
		if (file.exists()) {
			Log.debug("file..." + file.getTotalSpace() + "===>"
					+ file.lastModified());
		}
		return false;
	}
}
