/*
 * Reads a file's byte size and formats byte counts as megabyte text with one decimal, plus a
 * whole-number percentage of curr over total.
 */
package com.bratevel.util_library;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FileSizeUtil{

	public static long getFileSizes(String filePath) {
		long s = 0;
		File tmp = new File(filePath);
		FileInputStream fis = null;
		try {
			if (tmp.exists()) {
				fis = new FileInputStream(tmp);
				// available() is used as the file size and is an int; a missing file or any
				// exception leaves 0.
				s = fis.available();
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * @param curr
	 * @param total
	 * @return 换算成M后的大小格式
	 */
	public static String transitionSize(long curr,long total) {
		return new StringBuilder(String.valueOf(transitionSize(curr))).append("M/").append(transitionSize(total)).append("M")
				.toString();
	}
	
	/**
	 * @param curr
	 * @param total
	 * @return 进度百分比
	 */
	public static int getProgress(long curr,long total) {
		if(total == 0){
			return 0;
		}
		// e.g. curr 512 and total 2048 give 25; fractions are cut toward zero.
		int progress = (int) (curr * 1f / total * 100);
		return progress;
	}

	private static String transitionSize(long fileS) {
		String fileSize = "";
		if (fileS == 0) {
			fileSize = "0";
		} else {
			DecimalFormat df = new DecimalFormat("#0.0");
			// One M is 1048576 bytes, so 1572864 bytes gives "1.5".
			fileSize = new StringBuilder(String.valueOf(df.format(fileS / 1048576.0))).toString();
		}
		return fileSize;
	}
}
