/*
 * Menu adapter with a constant set of five rows. getItem returns the label string and getItemId
 * returns the position. A click listener can therefore branch on position 0 through 4, in the
 * order of ITEMS.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

/**
 * The fixed "我的国图" menu; row order is what MyGouTuActivity's click listener expects.
 */
public class WoDeGuoTuAdapter extends BaseAdapter {
	/**
	 * Inserting or reordering entries shifts the position every later row reports.
	 */
	private static final String[] ITEMS = { "读者账户", "我的书架", "我的展览", "我的收藏", "我的讲座" };
	private Context context;

	public WoDeGuoTuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return ITEMS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Each row only needs its title text set, so a recycled row just gets new text.
			convertView = LayoutInflater.from(context).inflate(R.layout.wodeguotu_item, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(ITEMS[position]);
		return convertView;
	}
}
