package com.android.dooland;

import java.io.File;

/**
 * Stand-in for the native content-protection library's AndroidCode. Its callers decrypt downloaded
 * files through it but only the reader ever encrypts again, so no scheme is kept: files are served and
 * stored plain and op/optp leave them as they are, so they stay playable/openable.
 * op/optp answer the length of the file, -1 if there is none.
 */
public class AndroidCode {
	private static AndroidCode instance;

	public static synchronized AndroidCode getInstance() {
		if (instance == null) {
			instance = new AndroidCode();
		}
		return instance;
	}

	/** The device code as the key op takes (used as it is). */
	public String os(String machineCode) {
		return machineCode;
	}

	/** The publisher key optp takes; the stand-in has none. */
	public String gs() {
		return "";
	}

	public long op(String filePath, String key) {
		File f = new File(filePath);
		return f.isFile() ? f.length() : -1;
	}

	public long optp(String filePath, String publisherKey, String deviceKey) {
		return op(filePath, deviceKey);
	}
}
