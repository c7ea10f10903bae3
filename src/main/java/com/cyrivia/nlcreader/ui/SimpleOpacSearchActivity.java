/*
 * Collects a keyword, the checked collections and the chosen field, then opens
 * OpacSearchResultActivity. The collections are handed over through the static find_base list, set
 * just before the start. The keyword, "1" and the field code travel as the ArrayList "param".
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cn.gov.nlc.ndlib.R;

import com.google.zxing.client.android.history.History;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 高级检索: a query by field (全字段/题名/著者/ISBN) over the chosen bases, shown by
 * OpacSearchResultActivity in its request-code-1 mode.
 */
public class SimpleOpacSearchActivity extends NlcReadActivity {
	/**
	 * Indexed by the spinner's selected position, so its order must match the spinner's entries.
	 */
	private static final String[] FIND_CODES = { History.HISTORY_TYPE_ALLWORD,
			History.HISTORY_TYPE_BOOKNAME, History.HISTORY_TYPE_AUTHOR, History.HISTORY_TYPE_ISBN };
	/**
	 * Box i stands for OpacSearchResultActivity.BASENAME[i], so the two arrays must keep the same
	 * order.
	 */
	private static final int[] BASE_BOXES = { R.id.cb_nlc01, R.id.cb_nlc09, R.id.cb_ucs01, R.id.cb_ucs09 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.backbtn).clicked(this, "goback");
		aq.id(R.id.bt_search).clicked(this, "searchClick");
	}

	public void searchClick(View button) {
		String text = aq.id(R.id.et_search).getText().toString().trim();
		// The keyboard is hidden before the checks, so a refused search closes it too.
		ActivityUtil.hideSoftKeyboard((EditText) findViewById(R.id.et_search));
		if (TextUtils.isEmpty(text)) {
			ActivityUtil.showToast(this, "请输入搜索关键字!");
			return;
		}
		ArrayList<String> bases = new ArrayList<String>();
		for (int i = 0; i < BASE_BOXES.length; i++) {
			if (((CheckBox) findViewById(BASE_BOXES[i])).isChecked()) {
				bases.add(OpacSearchResultActivity.BASENAME[i]);
			}
		}
		// With no box checked there is no collection to search, so the screen stays open with a
		// toast.
		if (bases.isEmpty()) {
			ActivityUtil.showToast(this, "请至少选择一个馆藏库");
			return;
		}
		OpacSearchResultActivity.find_base = bases;
		ArrayList<String> param = new ArrayList<String>();
		param.add(text);
		param.add("1");
		param.add(FIND_CODES[((Spinner) findViewById(R.id.sp_find_code)).getSelectedItemPosition()]);
		ActivityUtil.gotoActivity(this, OpacSearchResultActivity.class, param);
	}

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_simple_opac_search;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
