/*
 * Unpacks offline packages and decrypts the json files inside them. decryptFile returns null when
 * the file can't be read, and unZip extracts every entry into a folder and reports success as a
 * boolean.
 */
package com.bratevel.common.handler;

import com.bratevel.phone.des.DES;
import com.bratevel.phone.util.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;


/**
 * 图文离线包:zip 解压;包内的 json 文件是 Base64 文本,
 * 内容为 DES/CBC/PKCS5Padding 密文,密钥与 IV 为 MD5(杂志id) 十六进制串的前 8 个字符。
 */
public class ZipFileHandler {

	/** 解密包内的 json 文件,失败时返回 null */
	public static String decryptFile(String magId, String path) {
		String text = new FileHandler().getContentByFile(path);
		if (text == null) return null;
		// trim removes surrounding whitespace and line breaks before the text reaches
		// DES.decryptDES.
		return DES.decryptDES(text.trim(), ConstantUtil.getMD5(magId).substring(0, 8));
	}

	/** 把 zipPath 解压到 destDir,成功返回 true */
	public static boolean unZip(String zipPath, String destDir) {
		try {
			// Canonical paths resolve .. and links, so the check below compares real locations.
			File dest = new File(destDir).getCanonicalFile();
			ZipFile zip = new ZipFile(zipPath);
			try {
			Enumeration<? extends ZipEntry> en = zip.entries();
			byte[] buf = new byte[8192];
			while (en.hasMoreElements()) {
				ZipEntry entry = en.nextElement();
				File f = new File(dest, entry.getName()).getCanonicalFile();
				// Entries that resolve outside destDir, such as one named ../x, are skipped, not
				// written; the separator suffix stops a sibling folder like dest2 from matching
				// dest.
				if (!f.getPath().equals(dest.getPath())
						&& !f.getPath().startsWith(dest.getPath() + File.separator)) continue;
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				try {
					FileOutputStream out = new FileOutputStream(f);
					try {
						int n;
						while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
			} finally {
				zip.close();
			}
			// Any exception on any entry returns false instead, and files already written stay in
			// place.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
