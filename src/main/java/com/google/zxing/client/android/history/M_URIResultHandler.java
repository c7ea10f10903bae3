/*
 * Shows a URI result as one row and opens it through the inherited handler's first action.
 */
package com.google.zxing.client.android.history;

import android.content.Context;

import com.google.zxing.client.result.ParsedResult;

import java.util.ArrayList;
import java.util.HashMap;

public final class M_URIResultHandler extends URIResultHandler implements BarcodeHandler {
	public M_URIResultHandler(Context activity, ParsedResult result) {
		super(activity, result);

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
		map.put("proper_name", "网址:");
		map.put("proper_value", getResult().getDisplayResult());
		listItem.add(map);
		// The short description repeats the displayed address and stays null until getInfos runs.
		shortDesc = getResult().getDisplayResult();
		return listItem;
	}

	@Override
	public String[] getLinks() {
		return new String[] { "打开链接" };
	}

	@Override
	public void onItemClick(int position) {
		// With the single open-link button, the position is unused and action 0 runs.
		handleButtonPress(0);
	}

	@Override
	public String getTitle() {
		return "链接信息";
	}

}
