/*
 * Fallback handler that shows any parsed result as one plain text row and offers no action
 * buttons.
 */
package com.google.zxing.client.android.history;

import android.content.Context;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

import java.util.ArrayList;
import java.util.HashMap;

public final class M_TextResultHandler extends TextResultHandler implements BarcodeHandler {
	public M_TextResultHandler(Context activity, ParsedResult result, Result rawResult) {
		super(activity, result, rawResult);
	}

	private String shortDesc;

	@Override
	public String getShortDesc() {
		return shortDesc;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getInfos() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// shortDesc is the display text and is available only after getInfos has been called.
		shortDesc = getResult().getDisplayResult();
		map.put("proper_name", "文本:");
		map.put("proper_value", getResult().getDisplayResult());
		listItem.add(map);
		return listItem;
	}

	@Override
	public String[] getLinks() {
		// Returns no button labels, which matches the empty onItemClick; no position is ever
		// expected.
		return new String[] {};
	}

	@Override
	public void onItemClick(int position) {
		// no links
	}

	@Override
	public String getTitle() {
		return "文本信息";
	}

}
