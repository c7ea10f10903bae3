/*
 * Pairs a String-to-Integer map with an OfflineMagSubBean list; both start null.
 */
package com.bratevel.phone.bean;

import java.util.List;
import java.util.Map;

public class TempOfflineMagBean {
	public Map<String, Integer> maps;
	public List<OfflineMagSubBean> offLists;
}
