/*
 * Shows an email result as a recipient row plus optional subject and body rows, and sends it
 * through the inherited handler's first action. The recipient always becomes the short
 * description, but only once getInfos has run.
 */
package com.google.zxing.client.android.history;

import android.content.Context;

import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public final class M_EmailAddressResultHandler extends EmailAddressResultHandler implements
		BarcodeHandler {
	public M_EmailAddressResultHandler(Context activity, ParsedResult result) {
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

		EmailAddressParsedResult smsParserdResult = (EmailAddressParsedResult) getResult();
		String address = smsParserdResult.getEmailAddress();

		// The recipient row is added even when the address is empty, so the list always has at
		// least one row.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("proper_name", "收件人:");
		map.put("proper_value", address);
		shortDesc = address;
		listItem.add(map);

		// Subject and body rows appear only when non-empty; the map variable is reassigned for
		// each new row, so earlier rows stay unchanged.
		if (!ActivityUtil.isEmpty(smsParserdResult.getSubject())) {
			map = new HashMap<String, Object>();
			map.put("proper_name", "主题:");
			map.put("proper_value", smsParserdResult.getSubject());
			listItem.add(map);
		}

		if (!ActivityUtil.isEmpty(smsParserdResult.getBody())) {
			map = new HashMap<String, Object>();
			map.put("proper_name", "信息内容:");
			map.put("proper_value", smsParserdResult.getBody());
			listItem.add(map);
		}

		return listItem;
	}

	@Override
	public String[] getLinks() {
		return new String[] { "发送" };
	}

	@Override
	public void onItemClick(int position) {
		// The single send button maps to action 0, whatever the position.
		handleButtonPress(0);
	}

	@Override
	public String getTitle() {
		return "发送邮件";
	}
}
