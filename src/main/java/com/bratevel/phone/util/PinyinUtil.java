/*
 * Builds an uppercase sort key from a title by replacing each Chinese character with the first
 * letter of its pinyin. A null title gives an empty string.
 */
package com.bratevel.phone.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/** 按名称排序用的拼音首字母 */
public class PinyinUtil {

	/** 每个汉字取拼音首字母,其余字符原样,全部大写,如 "读者2015" 得 "DZ2015" */
	public static String getFirstLetter(String title) {
		if (title == null) return "";
		StringBuilder sb = new StringBuilder();
		for (char c : title.toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			// Characters that pinyin4j cannot convert come back as null and are kept unchanged.
			// For a character with several readings, only the first reading is used.
			sb.append(py != null && py.length > 0 && py[0].length() > 0 ? py[0].charAt(0) : c);
		}
		return sb.toString().toUpperCase();
	}
}
