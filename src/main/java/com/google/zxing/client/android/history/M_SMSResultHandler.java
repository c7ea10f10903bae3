/*
 * Shows an SMS result as one row per recipient number, followed by optional subject and body rows,
 * and sends it through the inherited handler's first action. The short description is the first
 * value found in that order. It stays null until getInfos runs, and also when every field is
 * empty.
 */
package com.google.zxing.client.android.history;

import android.content.Context;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public final class M_SMSResultHandler extends SMSResultHandler implements BarcodeHandler {
	public M_SMSResultHandler(Context activity, ParsedResult result) {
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

		SMSParsedResult smsParserdResult = (SMSParsedResult) getResult();
		String numbers[] = smsParserdResult.getNumbers();
		// Each number gets its own row and a null array adds none; two numbers give two rows with
		// the same label.
		if (numbers != null) {
			for (String num : numbers) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("proper_name", "电话号码:");
				map.put("proper_value", num);
				listItem.add(map);
				if (shortDesc == null) {
					shortDesc = num;
				}
			}
		}

		if (!ActivityUtil.isEmpty(smsParserdResult.getSubject())) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "标题:");
			map.put("proper_value", smsParserdResult.getSubject());
			listItem.add(map);
			// The subject or body fills shortDesc only when no number came before it.
			if (shortDesc == null) {
				shortDesc = smsParserdResult.getSubject();
			}
		}

		if (!ActivityUtil.isEmpty(smsParserdResult.getBody())) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "信息内容:");
			map.put("proper_value", smsParserdResult.getBody());
			listItem.add(map);
			if (shortDesc == null) {
				shortDesc = smsParserdResult.getBody();
			}
		}

		return listItem;

	}

	@Override
	public String[] getLinks() {
		return new String[] { "发送" };
	}

	@Override
	public void onItemClick(int position) {
		// The position is ignored since the send button is the only one.
		handleButtonPress(0);
	}

	@Override
	public String getTitle() {
		return "发送短信";
	}

}
