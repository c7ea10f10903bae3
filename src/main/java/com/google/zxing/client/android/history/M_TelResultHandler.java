/*
 * Shows a phone number result as a single row and dials it through the inherited handler's first
 * action.
 */
package com.google.zxing.client.android.history;

import android.content.Context;

import com.google.zxing.client.result.ParsedResult;

import java.util.ArrayList;
import java.util.HashMap;

public final class M_TelResultHandler extends TelResultHandler implements BarcodeHandler {
	public M_TelResultHandler(Context activity, ParsedResult result) {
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
		// The parsed result's display text serves as both the row value and the short description,
		// which stays null until this method runs.
		shortDesc = getResult().getDisplayResult();
		map.put("proper_name", "电话号码:");
		map.put("proper_value", getResult().getDisplayResult());
		listItem.add(map);

		return listItem;

	}

	@Override
	public String[] getLinks() {
		return new String[] { "拨打" };
	}

	@Override
	public void onItemClick(int position) {
		// Only one button exists, so the position is ignored and action 0 runs.
		handleButtonPress(0);
	}

	@Override
	public String getTitle() {
		return "拨打电话";
	}

}
