package com.bratevel.nlcreader.handler;

import android.text.TextUtils;

import com.bratevel.nlcreader.constant.ConstantUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 缓存文件处理类：读写列表缓存、删除、复制和统计大小
 */
public class FileHandler {
	/** 缓存有效时间：超过30分钟重新请求 */
	private static final long CACHE_TIME = 30 * 60 * 1000L;

	/** 路径为空、文件不存在或缓存已过期时需要重新请求 */
	public boolean getNeedLoad(String path) {
		if (TextUtils.isEmpty(path)) {
			return true;
		}
		File file = new File(path);
		return !file.exists() || System.currentTimeMillis() - file.lastModified() > CACHE_TIME;
	}

	public String getContentByFile(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void writeResultToFile(String path, String content) {
		if (TextUtils.isEmpty(path) || content == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			ConstantUtil.creatFile(path);
			out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 删除文件或整个文件夹 */
	public void delete(String path) {
		if (!TextUtils.isEmpty(path)) {
			delete(new File(path));
		}
	}

	private void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public int copyFile(String src, String dst) {
		return ConstantUtil.copyFile(src, dst);
	}

	/** 文件或文件夹的总字节数 */
	public long getFileSize(File file) throws Exception {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	public String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.0");
		if (size < 1024 * 1024) {
			return " " + df.format(size / 1024.0) + " KB";
		} else if (size < 1024 * 1024 * 1024) {
			return " " + df.format(size / (1024.0 * 1024)) + " MB";
		}
		return " " + df.format(size / (1024.0 * 1024 * 1024)) + " GB";
	}
}
