/*
 * Builds a new DES cipher on every call, so the static methods share no state. Encryption turns
 * UTF-8 text into unwrapped Base64, and decryption reverses it. Null input or any exception yields
 * null after the stack trace is printed.
 */
package com.bratevel.phone.des;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 与服务器交换的加密文本(密码、下载地址、订单内容):
 * DES/CBC/PKCS5Padding,密钥与 IV 均为 KEY 的 8 个字节,明文 UTF-8,密文标准 Base64(不换行)。
 */
public class DES {
	private static final String KEY = "bratevel";

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec takes the first 8 bytes of k; a key shorter than 8 bytes throws, and the
		// callers then return null.
		byte[] k = key.getBytes("UTF-8");
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
		return c;
	}

	/** 加密失败返回 null */
	public static String encryptDES(String text) {
		if (text == null) return null;
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, KEY).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解密失败返回 null */
	public static String decryptDES(String text) {
		return decryptDES(text, KEY);
	}

	/** 以 key 的 8 个字节为密钥与 IV 解密,失败返回 null */
	public static String decryptDES(String text, String key) {
		if (text == null) return null;
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
