package com.android.dooland;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Stand-in for the native content-protection library's AndroidCode. Files come from the server
 * without a publisher layer (gs() is empty); optp binds a downloaded file to this device by
 * XOR-ing it with the device key that os() makes from the machine code, and op with that key
 * toggles it (the reader opens it plain and protects it again on closing). A key that os() did
 * not make (e.g. the audio part's) is not held here, so op leaves such files as they are.
 * op/optp answer the length of the file, -1 if there is none.
 */
public class AndroidCode {
	private static final String DEVICE = "device:";
	private static AndroidCode instance;

	public static synchronized AndroidCode getInstance() {
		if (instance == null) {
			instance = new AndroidCode();
		}
		return instance;
	}

	/** The device key op and optp take. */
	public String os(String machineCode) {
		return DEVICE + machineCode;
	}

	/** The publisher key optp takes; the stand-in has none. */
	public String gs() {
		return "";
	}

	public long op(String filePath, String key) {
		File f = new File(filePath);
		if (!f.isFile()) {
			return -1;
		}
		if (key != null && key.startsWith(DEVICE)) {
			byte[] k = key.getBytes();
			try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
				byte[] b = new byte[(int) raf.length()];
				raf.readFully(b);
				for (int i = 0; i < b.length; i++) {
					b[i] ^= k[i % k.length];
				}
				raf.seek(0);
				raf.write(b);
			} catch (Exception e) {
				return -1;
			}
		}
		return f.length();
	}

	public long optp(String filePath, String publisherKey, String deviceKey) {
		return op(filePath, deviceKey);
	}
}
