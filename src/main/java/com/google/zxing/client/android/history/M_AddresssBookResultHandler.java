/*
 * Adapts the zxing contact result to the BarcodeHandler contract. getInfos turns each present
 * contact field into a labeled row, in a fixed order: names, phones, emails, addresses,
 * organization, birthday, job title, URLs. The first row filled also becomes the short
 * description, so getShortDesc returns null until getInfos has run. The single action button runs
 * the inherited handler's first action.
 */
package com.google.zxing.client.android.history;

import android.content.Context;
import android.text.TextUtils;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;

public final class M_AddresssBookResultHandler extends AddressBookResultHandler implements
		BarcodeHandler {

	/**
	 * Stays null until getInfos finds a non-empty field; once set, later calls keep the same
	 * value.
	 */
	private String shortDesc = null;

	public M_AddresssBookResultHandler(Context activity, ParsedResult result) {
		super(activity, result);
	}

	@Override
	public ArrayList<HashMap<String, Object>> getInfos() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		AddressBookParsedResult addressBookParsedResult = (AddressBookParsedResult) getResult();

		// Array fields count only when non-null and non-empty, and their entries are joined with
		// commas; for example, names A and B give the value A,B.
		if (addressBookParsedResult.getNames() != null && addressBookParsedResult.getNames().length != 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "姓名:");
			map.put("proper_value", TextUtils.join(",", addressBookParsedResult.getNames()));
			// Only the first present field sets shortDesc, because every later check sees it
			// already non-null.
			if (shortDesc == null) {
				shortDesc = map.get("proper_value").toString();
			}
			listItem.add(map);
		}

		if (addressBookParsedResult.getPhoneNumbers() != null
				&& addressBookParsedResult.getPhoneNumbers().length != 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "电话:");
			map.put("proper_value", TextUtils.join(",", addressBookParsedResult.getPhoneNumbers()));
			if (shortDesc == null) {
				shortDesc = map.get("proper_value").toString();
			}
			listItem.add(map);
		}
		if (addressBookParsedResult.getEmails() != null && addressBookParsedResult.getEmails().length != 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "邮箱:");
			map.put("proper_value", TextUtils.join(",", addressBookParsedResult.getEmails()));
			if (shortDesc == null) {
				shortDesc = map.get("proper_value").toString();
			}
			listItem.add(map);
		}
		if (addressBookParsedResult.getAddresses() != null
				&& addressBookParsedResult.getAddresses().length != 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "地址:");
			map.put("proper_value", TextUtils.join(",", addressBookParsedResult.getAddresses()));
			if (shortDesc == null) {
				shortDesc = map.get("proper_value").toString();
			}
			listItem.add(map);
		}
		// Single-string fields use ActivityUtil.isEmpty instead of the array length check.
		if (!ActivityUtil.isEmpty(addressBookParsedResult.getOrg())) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "单位:");
			map.put("proper_value", addressBookParsedResult.getOrg());
			if (shortDesc == null) {
				shortDesc = map.get("proper_value").toString();
			}
			listItem.add(map);
		}

		if (!ActivityUtil.isEmpty(addressBookParsedResult.getBirthday())) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "生日:");
			map.put("proper_value", addressBookParsedResult.getBirthday());
			if (shortDesc == null) {
				shortDesc = map.get("proper_value").toString();
			}
			listItem.add(map);
		}
		if (!ActivityUtil.isEmpty(addressBookParsedResult.getTitle())) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "职位:");
			map.put("proper_value", addressBookParsedResult.getTitle());
			if (shortDesc == null) {
				shortDesc = map.get("proper_value").toString();
			}
			listItem.add(map);
		}
		if (addressBookParsedResult.getURLs() != null
				&& addressBookParsedResult.getURLs().length != 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("proper_name", "网址:");
			map.put("proper_value", TextUtils.join(",", addressBookParsedResult.getURLs()));
			if (shortDesc == null) {
				shortDesc = map.get("proper_value").toString();
			}
			listItem.add(map);
		}
		// Returns an empty list when no field is present, which also leaves shortDesc null.
		return listItem;
	}

	@Override
	public String[] getLinks() {
		return new String[] { "添加到通讯录" };
	}

	@Override
	public void onItemClick(int position) {
		// The position is ignored since there is only one button; action 0 of the inherited
		// handler runs.
		handleButtonPress(0);
	}

	@Override
	public String getTitle() {
		return "名片";
	}

	@Override
	public String getShortDesc() {
		return shortDesc;
	}

}
