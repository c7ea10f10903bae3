/*
 * Static helpers for the downloader: preparing a target path's parent directory, reading a file's
 * size, and formatting byte counts as megabytes for progress text.
 */
package com.bratevel.nlcreader.download;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

/**
 * 文件操作类
 */
public class FileUtils {
	/**
	 * Creates only the missing parent directories, never the file; the path must contain '/', or
	 * substring throws with index -1.
	 */
	public static  void creatFile(String filePath){
		File file = new File(filePath);
		if (!file.exists()) {
			int index = filePath.lastIndexOf("/");
			String dir = filePath.substring(0, index);
			File creatDir = new File(dir);
			creatDir.mkdirs();
		}
	}
	
	/**
	 * Takes available() on a fresh stream as the size; returns 0 when the file is missing or
	 * reading fails.
	 */
	public static long getFileSizes(String path){
		long length = 0;
		File f = new File(path);
		try {
			if(f.exists()){
				FileInputStream fis = new FileInputStream(f);
				length = fis.available();
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return length;
	}
	/**
	 * E.g. 1572864 of 10485760 bytes gives "1.5M/10.0M".
	 */
	public static String transitionSize(long curr,long total){
		return transitionSize(curr) + "M/" + transitionSize(total) + "M";
	}
	
	public static int getProgress(long downSize,long fileLength){
		if(fileLength == 0){
			return 0;
		}else{
			return (int)((downSize * 1.0f / fileLength)*100);
		}
	}
	
	/**
	 * Zero prints as "0" rather than "0.0"; other values keep one decimal, e.g. 524288 gives
	 * "0.5".
	 */
	public static String transitionSize(long fileSize){
		if(fileSize == 0){
			return "0";
		}else{
			DecimalFormat df = new DecimalFormat("#0.0");
			String currSize = df.format(fileSize*1.0/ (1024*1024));
			return currSize;
		}
	}
	
}
