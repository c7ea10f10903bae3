/*
 * Tab adapter over a fixed string array. getView recognises three labels and gives the cell at
 * curretnposition the tab32a background and every other recognised cell tab32. Any other string
 * leaves the cell's text and background as inflated, or as a reused view last had them.
 */
package com.cyrivia.nlcreader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

@SuppressLint({ "ResourceAsColor", "ResourceAsColor" })
public class GvAdapter extends ArrayAdapter<String> {
	private Context context;
	private String[] strarry;
	private int ResId;
	// -1 matches no position, so no tab is highlighted until getcurrentPosition sets an index.
	private int curretnposition = -1;

	public GvAdapter(Context context, int ResId, String[] strarry) {
		super(context, ResId, strarry);
		this.strarry = strarry;
		this.context = context;
		this.ResId = ResId;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResId, parent, false);
		}

		TextView btn = (TextView) convertView.findViewById(R.id.tvTital);
		String str1 = getItem(position);
		// Each branch sets both backgrounds so that a recycled cell drops a highlight left from
		// another position.
		if (str1.equals("经典图书")) {
			btn.setText("经典图书");
			if (position == curretnposition) {
				btn.setBackgroundResource(R.drawable.tab32a);
			} else {
				btn.setBackgroundResource(R.drawable.tab32);
			}
		} else if (str1.equals("在线期刊")) {
			btn.setText("在线期刊");
			if (position == curretnposition) {
				btn.setBackgroundResource(R.drawable.tab32a);
			} else {
				btn.setBackgroundResource(R.drawable.tab32);
			}

		} else if (str1.equals("我的书架")) {
			// The label shown differs from the item string "我的书架", so callers matching on items
			// must use the array value.
			btn.setText("书刊收藏");
			if (position == curretnposition) {
				btn.setBackgroundResource(R.drawable.tab32a);
			} else {
				btn.setBackgroundResource(R.drawable.tab32);
			}
		}
		return convertView;
	}

	// Stores the index that getView highlights; the grid shows it only when its cells are next
	// bound.
	public void getcurrentPosition(int curretnposition) {
		this.curretnposition = curretnposition;
	}
}
