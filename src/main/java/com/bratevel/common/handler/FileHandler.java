/*
 * Reads and writes cache files at paths given by callers: UTF-8 text, Java-serialized maps,
 * recursive deletes and storage sizes from StatFs. getNeedLoad treats a file older than 30 minutes
 * as stale. The readers return null or an empty map on failure instead of throwing.
 */
package com.bratevel.common.handler;

import android.content.Context;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存文件的读写、序列化对象、删除与空间大小
 */
public class FileHandler {
	/** 缓存超过这个时间(毫秒)就重新从网络取 */
	private static final long CACHE_TIME = 30 * 60 * 1000L;

	/**
	 * Reads to the end and closes the stream; all bytes are buffered and decoded as UTF-8 once, so
	 * a multibyte character split across reads stays intact.
	 */
	private static String readStream(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}

	/** 文件内容,没有或读取失败时为 null */
	public String getContentByFile(String path) {
		File f = new File(path);
		if (!f.isFile()) return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			return readStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// readStream has already closed the stream; this close covers a failure before that
			// point.
			if (in != null) try { in.close(); } catch (Exception ignored) {}
		}
	}

	public void writeResultToFile(String path, String text) {
		if (text == null) return;
		FileOutputStream out = null;
		try {
			File f = new File(path);
			f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) try { out.close(); } catch (Exception ignored) {}
		}
	}

	/** 没有缓存或缓存已过期时需要请求网络 */
	public boolean getNeedLoad(String path) {
		File f = new File(path);
		// True when the file is missing or was modified more than CACHE_TIME ago; a file written
		// 31 minutes ago is 1,860,000 ms old, over 1,800,000, so it reloads.
		return !f.isFile() || System.currentTimeMillis() - f.lastModified() > CACHE_TIME;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getMap(String path) {
		Object obj = getObject(path);
		// A missing file, a failed read or an object that isn't a Map all give a new empty map,
		// never null.
		return obj instanceof Map ? (Map<String, Object>) obj : new HashMap<String, Object>();
	}

	public void saveMap(Map<String, Object> map, String path) {
		FileOutputStream out = null;
		try {
			File f = new File(path);
			f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			ObjectOutputStream os = new ObjectOutputStream(out);
			os.writeObject(map);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) try { out.close(); } catch (Exception ignored) {}
		}
	}

	/** 反序列化文件中的对象,失败时为 null */
	public Object getObject(String path) {
		if (!new File(path).isFile()) return null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			ObjectInputStream is = new ObjectInputStream(fis);
			Object obj = is.readObject();
			is.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) try { fis.close(); } catch (Exception ignored) {}
		}
	}

	/** 删除文件或整个目录 */
	public void delete(String path) {
		if (path != null) deleteFile(new File(path));
	}

	private void deleteFile(File f) {
		// listFiles is null for a plain file or a missing path, which ends the recursion; children
		// go first because a directory must be empty for File.delete to remove it.
		File[] fs = f.listFiles();
		if (fs != null) {
			for (File c : fs) deleteFile(c);
		}
		f.delete();
	}

	public static String getAssetString(Context context, String asset) {
		try {
			return readStream(context.getAssets().open(asset));
		} catch (Exception e) {
			e.printStackTrace();
			// Gives an empty string, not null, when the asset can't be read.
			return "";
		}
	}

	public String getFreeSpace(String path) {
		StatFs sf = new StatFs(path);
		return formatSize(sf.getAvailableBytes());
	}

	public String getTotalSpace(String path) {
		StatFs sf = new StatFs(path);
		return formatSize(sf.getTotalBytes());
	}

	/** 已用空间百分比 */
	public int getUsedSpaceProgress(String path) {
		StatFs sf = new StatFs(path);
		long total = sf.getTotalBytes();
		// Percentage of bytes in use, truncated; 64 GB total with 16 GB free gives 75. A total of
		// 0 gives 0 instead of a division by zero.
		return total == 0 ? 0 : (int) ((total - sf.getAvailableBytes()) * 100 / total);
	}

	/** 目录(或文件)大小的文字 */
	public String fofmetFileSize(String dir) {
		return formatSize(getSize(new File(dir)));
	}

	private long getSize(File f) {
		File[] fs = f.listFiles();
		// A file counts its length and a missing path counts 0.
		if (fs == null) return f.isFile() ? f.length() : 0;
		long s = 0;
		for (File c : fs) s += getSize(c);
		return s;
	}

	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// Uses the largest unit the size reaches, with two decimals; 1536 gives 1.50K and 1023
		// gives 1023B.
		if (size < 1024) return size + "B";
		if (size < 1024 * 1024) return df.format(size / 1024.0) + "K";
		if (size < 1024L * 1024 * 1024) return df.format(size / 1048576.0) + "M";
		return df.format(size / 1073741824.0) + "G";
	}
}
